package app.concurrent;

public abstract class PausableThread extends Thread {
	
	/**
	 * Must be synchronized because wait needs this monitor. It returns on timeout, notify or
	 * interrupt. A time of 0 waits until notified.
	 */
	public synchronized void pauseFor(long time) {
		try {
			this.wait(time);
		} catch (InterruptedException e) {
			// an interrupt only ends the wait early
		}
	}

}
