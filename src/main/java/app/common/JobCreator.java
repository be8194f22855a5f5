/*
 * Maps the "back_job" tag to a fresh BackJob on each call; every other tag yields null.
 */
package app.common;

import com.evernote.android.job.Job;

public class JobCreator implements com.evernote.android.job.JobCreator {
    @Override
    public Job create(String tag) {
        switch (tag) {
            case "back_job":
                return new BackJob();
            default:
                return null;
        }
    }
}
