package com.dalnolor.zentaza.wallpaper;

public class ExceptionHandler implements Thread.UncaughtExceptionHandler {

    static Thread.UncaughtExceptionHandler defaultHandler = null;

    @Override
    public void uncaughtException(Thread thr, Throwable ex) {
        ex.printStackTrace();
        // Pass the exception on to the default handler.
        defaultHandler.uncaughtException(thr, ex);
    }
}
