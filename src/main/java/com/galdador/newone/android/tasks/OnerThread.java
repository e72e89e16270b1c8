/*
 * Runs named tasks one at a time through the holder's thread registry. run checks the registry
 * under the holder's lock. If no thread is registered under the name, it registers the current
 * thread and runs runTask at once. Otherwise it waits for that thread and then runs. Exceptions
 * from runTask are printed, and postRun is called after every run.
 */
package com.galdador.newone.android.tasks;

import app.text.CommonHelpers;

import com.galdador.util.ImplemetationHolder;

public abstract class OnerThread implements Runnable {
	protected final String className;

	protected ImplemetationHolder holder;
	protected String taskName;

	public OnerThread(String taskName, ImplemetationHolder implHolder) {
		className = getClass().getName();

		this.holder = implHolder;
		this.taskName = taskName;
	}

	@Override
	public void run() {
		
		CommonHelpers.newBuilderFromString("run thread: ").append(taskName).toString();

		boolean first;
		// The lock makes the check and the registration one step, so two threads cannot both see
		// the name as free.
		synchronized (this.holder) {
			first = this.holder.getThread(taskName) == null;
			if (first) {
				this.holder.addThread(taskName, Thread.currentThread());
			}
		}

		if (first) {
			try {
				runTask();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// another thread with this name is running: wait for it, then run
			try {

				this.holder.waitThreadToComplete(taskName);

				runTask();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		postRun();
	}

	protected abstract void runTask();

	protected abstract void postRun();
}
