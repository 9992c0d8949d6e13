package jbnc.util;

public class Timer {

	/**
	 * A tStop of -1 marks a running timer, and getTimeMillis then measures up to the current time.
	 */
	protected long tStart=-1; // time of last call to restart in ms
	protected long tStop=-1; // time of call to stop
	
	/**
	 * Creates a new Timer started at the present time.
	 */
	public Timer() {
		restart();
	}

	/**
	 * Return the time since the timer was restarted.
	 * If stop was called, that time is returned.
	 * @return Elapsed time in milliseconds
	 */
	public long getTimeMillis() {
		long t = (tStop==-1)?System.currentTimeMillis():tStop;
		return t - tStart;
	}
	
	/**
	 * Reset the timer to the present time (without stop).
	 */
	public void restart() {
		tStart = System.currentTimeMillis();
		tStop = -1;
	}
	
	/**
	 * Fix the timer time to the present time (i.e., stop time).
	 */
	public void stop() {
		tStop = System.currentTimeMillis();
	}
	
	/**
	 * Print timing information (with the given prefix) to standard output
	 * 
	 * @param prefix Prefix string to print before numerical times
	 */
	public void println(String prefix) {
		long t = getTimeMillis();
		// Splits the elapsed time without zero padding, so 3725042 ms prints as 1:2:5.42.
		long ms = t%1000;
		t/=1000;
		long s = t%60;
		t/=60;
		long m = t%60;
		long h = t/60;
		
		System.out.println(prefix + getTimeMillis() + "ms." + " [" + h + ":" + m + ":" + s +"." + ms + "]");
	}

}
