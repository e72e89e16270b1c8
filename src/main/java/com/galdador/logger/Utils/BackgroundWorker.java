package com.galdador.logger.Utils;

import com.galdador.interfaces.I_Excutable;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * One background thread that calls excute() on each registered job every second; each job decides
 * itself whether its time has come. The thread runs while jobs are registered.
 */
public class BackgroundWorker {
	static final long PERIOD_MS = 1000;
	static BackgroundWorker sharedInstance;
	final List<I_Excutable> jobs = new ArrayList<I_Excutable>();
	Timer timer;

	public static synchronized BackgroundWorker getSharedInstance() {
		if (sharedInstance == null)
			sharedInstance = new BackgroundWorker();
		return sharedInstance;
	}

	public synchronized void registerJob(I_Excutable job) {
		if (!jobs.contains(job))
			jobs.add(job);
		if (timer == null) {
			timer = new Timer("BackgroundWorker", true);
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					runJobs();
				}
			}, 0, PERIOD_MS);
		}
	}

	public synchronized void unregisterJob(I_Excutable job) {
		jobs.remove(job);
		if (jobs.isEmpty() && timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	void runJobs() {
		List<I_Excutable> snapshot;
		synchronized (this) {
			snapshot = new ArrayList<I_Excutable>(jobs);
		}
		for (I_Excutable job : snapshot) {
			try {
				job.excute();
			} catch (Exception e) {
				ROLogger.addLog("BackgroundWorker", e, new java.util.Date());
			}
		}
	}
}
