/*
 * Builds process descriptions in the Crashlytics session-event model, either from explicit values
 * or from the ActivityManager's list of running processes. getCurrentProcess looks for this
 * process's pid among the same-uid entries from getSameUidProcesses. Only when no entry matches
 * does it build a fallback from the platform's own process name, and that fallback has zero
 * importance and is not marked as the default process.
 */
package process

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Process
import com.google.firebase.crashlytics.internal.model.CrashlyticsReport.Session.Event.Application.ProcessDetails

object ProcessHelper {

    fun createProcessInfo(processName: String, pid: Int, importance: Int): ProcessDetails {
        // Fixes isDefaultProcess to false and passes pid and importance through, so the defaults
        // of buildProcessInfo are not used here.
        return buildProcessInfo(processName, pid, importance, false)
    }

    fun buildProcessInfo(
        processName: String,
        pid: Int = 0,
        importance: Int = 0,
        isDefaultProcess: Boolean = false,
    ): ProcessDetails {
        return ProcessDetails.builder().setProcessName(processName).setPid(pid).setImportance(importance).setDefaultProcess(isDefaultProcess).build()
    }

    fun getSameUidProcesses(context: Context): List<ProcessDetails> {
        val currentUid = context.applicationInfo.uid
        val defaultProcessName = context.applicationInfo.processName
        // A missing service, or one that is not an ActivityManager, gives an empty list, so the
        // result is empty instead of a crash.
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
        val runningProcessInfos = am?.runningAppProcesses ?: emptyList()
        // Keeps only processes with this app's uid and marks as default the one whose name equals
        // the application's process name.
        return runningProcessInfos.filterNotNull().filter {
            it.uid == currentUid
        }
            .map { processInfo ->
                ProcessDetails.builder()
                    .setProcessName(processInfo.processName)
                    .setPid(processInfo.pid)
                    .setImportance(processInfo.importance)
                    .setDefaultProcess(processInfo.processName == defaultProcessName)
                    .build()
            }
    }

    fun getCurrentProcess(context: Context): ProcessDetails {
        val pid = Process.myPid()
        return getSameUidProcesses(context).find { it.pid == pid }
            ?: buildProcessInfo(
                processName = currentProcessName(),
                pid = pid
            )
    }

    private fun currentProcessName(): String {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Process.myProcessName()
        } else {
            Application.getProcessName() ?: ""
        }
    }
}
