package tasks;

import android.os.AsyncTask;

/** Runs one Runnable on AsyncTask's background thread; its parameters are ignored. */
public class RunnableTask extends AsyncTask<Integer, Void, Void> {

    private final Runnable runnable;

    public RunnableTask(Runnable runnable) {
        this.runnable = runnable;
    }

    @Override
    protected Void doInBackground(Integer... params) {
        runnable.run();
        return null;
    }
}
