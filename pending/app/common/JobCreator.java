package app.common;

import com.evernote.android.job.Job;
import com.evernote.android.job.c_2;

public class JobCreator implements c_2 {
    @Override
    public Job a(String tag) {
        // Only "back_job" is known. Any other tag yields null.
        switch (tag) {
            case "back_job":
                return new BackJob();
            default:
                return null;
        }
    }
}
