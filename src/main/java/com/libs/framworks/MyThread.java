/*
 * Thread with a volatile running flag that other threads can clear to interrupt it and set again
 * to resume.
 */
package com.libs.framworks;

public class MyThread extends Thread {

	public volatile boolean isRunning = true;

	public MyThread(Runnable runnable) {
		super(runnable);

	}

	public boolean checkStatus() {
		if (isRunning == false) {
			stopThread();
		}

		return isRunning;
	}

	public void resumeThread() {
		isRunning = true;
	}

	public void stopThread() {
		isRunning = false;
		interrupt();
	}

}
