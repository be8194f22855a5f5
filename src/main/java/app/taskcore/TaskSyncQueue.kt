package app.taskcore

import android.content.Context
import app.common.AppLog
import app.device.WebHelper
import com.dalnolor.zentaza.KidsLauncher
import org.json.simple.JSONObject
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Saves task completion requests to the server, one at a time and in order, off the main thread.
 * A request the server does not take (no server, an error answer) is logged and dropped; the
 * local approval record stays, so the PIN can still approve the task on this device.
 */
class TaskSyncQueue private constructor(private val context: Context) {
    private val executor: ExecutorService = Executors.newSingleThreadExecutor()

    fun enqueue(request: TaskSyncRequest) {
        executor.execute { send(request) }
    }

    private fun send(request: TaskSyncRequest): JSONObject? {
        return try {
            val body = JSONObject()
            body["task_id"] = request.taskId
            body["request_id"] = request.requestId
            body["device_id"] = request.deviceId
            body["user_id"] = request.userId
            body["task_name"] = request.taskName
            body["reward_type"] = request.rewardType
            body["reward_value"] = request.rewardValue
            body["reward_title"] = request.rewardTitle
            val result = WebHelper(context).postV3Api("requestTaskApproval", body.toJSONString(), AppLog.getServiceAuthToken(context))
            if ("failed" == result["result"]) {
                AppLog.logError("Task sync failed: " + result["message"], "TaskSyncQueue", null)
            }
            result
        } catch (ex: Exception) {
            AppLog.logError("Task sync", "TaskSyncQueue", ex)
            null
        }
    }

    companion object {
        @Volatile private var instance: TaskSyncQueue? = null

        @JvmStatic
        fun getInstance(): TaskSyncQueue =
            instance ?: synchronized(this) {
                instance ?: TaskSyncQueue(KidsLauncher.getInstance().applicationContext).also { instance = it }
            }
    }
}
