/*
 * Thread base class that can park itself for a bounded time on its own monitor.
 */
package com.dalnolor.zentaza.wallpaper;

public abstract  class WorkerBase extends Thread
{
    /**
     * Synchronized because wait requires this object's monitor; it returns on notify, timeout or
     * interrupt, and a timeout of 0 waits until notified.
     */
    public synchronized void waitFor(final long pTimeout)
    {
        try
        {
            this.wait(pTimeout);
        }
        catch (final InterruptedException e)
        {
            // Restores the interrupt flag cleared by the exception so code that calls this method
            // can still see the interrupt.
            Thread.currentThread().interrupt();
        }
    }
}
