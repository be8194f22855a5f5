/*
 * Runs an ILogger repeatedly by reposting itself on a Handler after each pass, waiting the
 * logger's delay in between. It keeps going only while usage-stats access is granted.
 */
package com.dalnolor.zentaza.reporting.logger;

import android.os.Handler;
import android.os.Process;

import com.dalnolor.zentaza.KidsLauncher;
import com.dalnolor.zentaza.Utility;

public class LoggerLoopExecutor implements Runnable 
{
    private Handler handler;

    private boolean stopped;
    private ILogger logger;

    public LoggerLoopExecutor(Handler handler, ILogger logger) {
        this.handler = handler;
        this.logger = logger;
    }

	@Override
	public void run()
	{
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);


        // Without usage access the loop ends here and is not rescheduled; it must be posted again
        // to resume.
        int usageaccessPermission = Utility.hasUsageStatsAccess(KidsLauncher.getInstance().getBaseContext()) ? 1 : 0;
        if(usageaccessPermission<=0)
            return;


        if (logger != null && !stopped)
        {

            logger.log();

            // keep looping while not stopped and a delay is given
            if (!stopped && handler!= null && logger.getDelay()>=0) {
                // A negative delay ends the loop after this pass, and a delay of zero reposts at
                // once.
                handler.postDelayed(this, logger.getDelay());
            }
            return;
        }

	}

}
