package com.utils;

import android.os.AsyncTask;

/**
 * A background task with the API of {@link AsyncTask}: doInBackground runs on a
 * worker thread, onPostExecute on the UI thread with its result. The work is
 * handed to an AsyncTask held inside, so that execute can return this task.
 */
public abstract class UserTask<Params, Progress, Result> {

	/**
	 * State of a task: not started, started, or done (onPostExecute has run or
	 * the task was cancelled).
	 */
	public static enum Status {
		PENDING, RUNNING, FINISHED
	}

	private final AsyncTask<Params, Progress, Result> mTask;

	public UserTask() {
		mTask = new AsyncTask<Params, Progress, Result>() {
			@Override
			protected Result doInBackground(Params... params) {
				return UserTask.this.doInBackground(params);
			}

			@Override
			protected void onPostExecute(Result result) {
				UserTask.this.onPostExecute(result);
			}
		};
	}

	/**
	 * Runs on a worker thread; the result is passed to onPostExecute.
	 */
	protected abstract Result doInBackground(Params... params);

	/**
	 * Runs on the UI thread with the result of doInBackground, unless the task
	 * was cancelled.
	 */
	protected void onPostExecute(Result result) {
	}

	/**
	 * Starts the task with the given parameters and returns it. A task runs only
	 * once: a second call throws IllegalStateException.
	 */
	public final UserTask<Params, Progress, Result> execute(Params... params) {
		mTask.execute(params);
		return this;
	}

	public final boolean cancel(boolean mayInterruptIfRunning) {
		return mTask.cancel(mayInterruptIfRunning);
	}

	public final Status getStatus() {
		return Status.valueOf(mTask.getStatus().name());
	}
}
