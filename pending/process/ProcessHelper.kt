package process

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Process
import ia.f0_2

object ProcessHelper {

    /**
     * Always builds a non-default entry; use buildProcessInfo to mark the default process.
     */
    fun createProcessInfo(processName: String, pid: Int, importance: Int): f0_2.e_2.d_2.a_2.c_2 {
        return buildProcessInfo(processName, pid, importance, false)
    }

    fun buildProcessInfo(
        processName: String,
        pid: Int = 0,
        importance: Int = 0,
        isDefaultProcess: Boolean = false,
    ): f0_2.e_2.d_2.a_2.c_2 {
        // The builder takes the name, pid, importance and default flag in that order of calls.
        return f0_2.e_2.d_2.a_2.c_2.a().e(processName).d(pid).c(importance).b(isDefaultProcess).a()
    }

    fun getSameUidProcesses(context: Context): List<f0_2.e_2.d_2.a_2.c_2> {
        val currentUid = context.applicationInfo.uid
        val defaultProcessName = context.applicationInfo.processName
        // With no ActivityManager or a null process list, the result is an empty list.
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
        val runningProcessInfos = am?.runningAppProcesses ?: emptyList()
        return runningProcessInfos.filterNotNull().filter {
            it.uid == currentUid
        }
            .map { processInfo ->
                f0_2.e_2.d_2.a_2.c_2.a()
                    .e(processInfo.processName)
                    .d(processInfo.pid)
                    .c(processInfo.importance)
                    .b(processInfo.processName == defaultProcessName)
                    .a()
            }
    }

    fun getCurrentProcess(context: Context): f0_2.e_2.d_2.a_2.c_2 {
        val pid = Process.myPid()
        // If no listed process matches this pid, the fallback has importance 0 and is never marked
        // default, even in the main process.
        return getSameUidProcesses(context).find { it.c() == pid }
            ?: buildProcessInfo(
                processName = currentProcessName(),
                pid = pid
            )
    }

    private fun currentProcessName(): String {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Process.myProcessName()
        } else {
            // A null name becomes an empty string so the result is never null.
            Application.getProcessName() ?: ""
        }
    }
}
