package com.utils;

import com.utils.map.LinkedHashMap;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

/**
 * This class defines an object that allows to run a set of tasks (represented
 * by some {@link Runnable}) in a background thread.<br>
 * A bounded number of task can be submitted and may be queued if the executor
 * is busy (that is if it has not finished to process the currently running task
 * yet). When this maximum is reached, a previously submitted task that has not
 * started running is removed from the queue (allowing to bound pending tasks is
 * usually usefull, typically when tasks are rare and do not need to be
 * processed if they stay a too long time in the queue). <br>
 * The priority of tasks is tuned by means of a user-defined priority range.
 * Entries belonging to different priority levels are queued in separate lists,
 * and different lists are processed depending of their priority. Newly
 * submitted tasks always takes LRU priority against same-priority entries.
 * Also, when a bounded number of pending tasks is used, pending tasks are
 * removed from the lowest-priority level in the first place.
 */
public class LRUExecutor<E extends Runnable> {
	private Thread mThread;
	private E mRunningTask;
	private ArrayList<LinkedHashMap<E, E>> mTasks;
	int mPriorityLevels;
	private String mName;
	private int mMaxPendingTasks;

	private int cptth = 0;
	private Thread thtask;

	private boolean blocked = false;

	/**
	 * Defines an object for determining what {@link Runnable}'s submitted to an
	 * {@link LRUExecutor} to cancel (not to be confused to
	 * {@link RunnableFuture}'s cancellation, which you would use by keeping a
	 * reference to the {@link RunnableFuture}). This is a feature occasionally
	 * needed in order to remove pending if they are no longer needed, e.g. a
	 * UI that no longer uses the results of those downloads.
	 * 
	 */
	public interface TaskCanceller<E extends Runnable> {
		public boolean mustCancel(E task);
	}

	/**
	 * Constructs a new {@link LRUExecutor} using the specified parameters.
	 * 
	 * @param name
	 *            Name of the background thread used by this instance.
	 * @param priorityLevels
	 *            The number of priority levels that must be used (must be > 0).
	 * @param maxPendingTasks
	 *            The maximum number of pending tasks, or a value <=0 if
	 *            unbounded.
	 */
	public LRUExecutor(String name, int priorityLevels, int maxPendingTasks) {
		if (priorityLevels <= 0)
			throw new IllegalArgumentException(
					"priorityLevels must positive non null");

		mPriorityLevels = priorityLevels;
		// Index 0 is the highest priority: the runner scans levels from 0 upward, while eviction
		// scans from the last level down. The maps are built with the same arguments as an
		// access-ordered java.util.LinkedHashMap.
		mTasks = new ArrayList<LinkedHashMap<E, E>>(priorityLevels);
		for (int i = 0; i < priorityLevels; ++i)
			mTasks.add(new LinkedHashMap<E, E>(16, 0.75f, true));

		mName = name;
		mMaxPendingTasks = maxPendingTasks;
	}

	/**
	 * Starts this {@link LRUExecutor}. Lets it does nothing if it has already
	 * been started.
	 */
	public void start() {
		// All queue state, mRunningTask and mThread are guarded by the mTasks monitor, which is
		// also the wait/notify object.
		synchronized (mTasks) {
			if (mThread == null) {
				mThread = new Thread(mName) {
					@Override
					public void run() {
						
						while (true) {
							synchronized (mTasks) {
								while (true) {

									// stop() nulls mThread and interrupts; a runner that is no
									// longer the current mThread exits at its next check.
									if (mThread != this)
										return;

									// Wait for next queued task.
									if (mRunningTask == null) {
										// Find highest priority task.
										for (LinkedHashMap<E, E> tasks : mTasks) {
											if (!tasks.isEmpty()) {
												// The last key is the most recently submitted task
												// of that level, so within one level the newest runs
												// first.
												mRunningTask = tasks.remove(tasks
														.lastKey());
												break;
											}
										}

										// Nothing pending: wait until submit notifies.
										if (mRunningTask == null) {
											try {
												mTasks.wait();
											} catch (InterruptedException e) {
												if (mThread != this)
													return;
											}
										}

									} else {
										// Too many task threads: wait until one finishes.
										try {
											// Reached when a task was picked but all slots were
											// busy; blocked tells notifydownloadfinish to wake
											// this thread.
											if (cptth >= 3) {
												blocked = true;
												mTasks.wait();
											}
										} catch (InterruptedException e) {
											if (mThread != this)
												return;
										}
									}

									if (mRunningTask == null)
										continue;

									if (mThread != this)
										return;

									break;
								}
							}
							
							// Execute task without synchronization in order to
							// allow not-so-short-wait submission.

							if (cptth < 3) {
								// At most three task threads run at once. cptth is decremented
								// only by notifydownloadfinish, so every task must call it when
								// done or its slot is never freed. Errors and exceptions thrown by
								// the task are swallowed and just end its thread.
								thtask = new Thread(mRunningTask, cptth + "") {
									public void run() {
										try {
											super.run();
										} catch (OutOfMemoryError e) {
										} catch (Exception e) {
										}
									}
								};

								synchronized (mTasks) {
									cptth++;
									Log.i("taglruexecutor", mRunningTask
											+ "");
									// Clearing under the lock lets the runner pick the next task,
									// and stops submit and cancel from matching this task.
									mRunningTask = null;
									Log.i("taglruexecutor", mRunningTask
											+ "");
								}
								// Started after releasing the lock, so submissions are not held up
								// while the task runs.
								thtask.start();
							}

						}
					}
				};

				mThread.start();
			}
		}
	}

	/**
	 * Signals that a task thread has finished, and wakes up the executor
	 * thread if it was waiting for a free slot.
	 */
	public void notifydownloadfinish() {

		// Frees a slot, and wakes the runner only when it is waiting for one.
		synchronized (mTasks) {
			cptth--;
			if (blocked == true) {
				try {
					blocked = false;
					mTasks.notifyAll();

				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Stops this {@link LRUExecutor}. All pending tasks are removed. The
	 * {@link Runnable} currently running, if any, is let to terminate.
	 */
	public void stop() {
		// Already started task threads keep running; only pending tasks are dropped.
		synchronized (mTasks) {
			if (mThread != null) {
				cancelAll();
				mThread.interrupt();
				mThread = null;
			}
		}
	}

	/**
	 * Submits a task for execution at the specified priority level.
	 * 
	 * @param task
	 *            The task to submit for execution.
	 * @param priorityLevel
	 *            The priority level at which the given task must be executed.
	 * 
	 * @return The previously submitted instance if any, null otherwise. New
	 *         priority level are taken into account or ignored depending these
	 *         values.
	 * 
	 * @throws NullPointerException
	 *             if the given task is null.
	 * @throws IllegalStateException
	 *             if this executor is not running.
	 * @throws IllegalArgumentException
	 *             if priorityLevel is not a supported priority.
	 */
	public E submit(E task, int priorityLevel) {
		synchronized (mTasks) {
			if (mThread == null)
				throw new IllegalStateException("Executor is not running");

			if (priorityLevel < 0 || priorityLevel >= mPriorityLevels)
				throw new IllegalArgumentException(new IndexOutOfBoundsException("bad priority"));

			E previousTask;
			int oldPriorityLevel;

			// A task equal to the one picked but not yet handed to a thread is not queued again;
			// that picked instance is returned.
			if (task.equals(mRunningTask)) {
				return mRunningTask;
			}

			// Counts pending tasks over all levels and finds the highest-priority level already
			// holding an equal task; when none is found, oldPriorityLevel ends at the last level.
			int count = 0;
			previousTask = null;
			oldPriorityLevel = -1;
			for (int i = 0; i < mPriorityLevels; ++i) {
				if (i < mTasks.size()) {
					count += mTasks.get(i).size();
					if (previousTask == null) {
						oldPriorityLevel = i;
						previousTask = mTasks.get(oldPriorityLevel).get(task);
					}
				}
			}

			// Priority has decreased, do not change it.
			if (priorityLevel < mTasks.size() && previousTask != null
					&& oldPriorityLevel < priorityLevel) {
				// A larger index is a lower priority, so a task already queued higher stays where
				// it is and null is returned.
				previousTask = null;
			} else {
				// Add or change priority of notification.
				mTasks.get(priorityLevel).put(task, task);

				// Delete previous notification for older priority if any.
				if (previousTask != null && priorityLevel != oldPriorityLevel)
					mTasks.get(oldPriorityLevel).remove(task);

				// Free one pending task slot if queue is full.
				if (mMaxPendingTasks > 0 && count == mMaxPendingTasks && previousTask == null) {
					// count excludes the new task: with a maximum of 10 and 10 pending, one task
					// is dropped to keep 10. The dropped task is the least recent of the lowest
					// non-empty level, which can be the task just added.
					for (int i = mPriorityLevels - 1; i >= 0; --i) {
						LinkedHashMap<E, E> tasks = mTasks.get(i);
						if (!tasks.isEmpty()) {
							tasks.remove(tasks.firstKey());
							break;
						}
					}
				}

				// Notify executor thread if task was not pending before.
				if (previousTask == null)
					mTasks.notifyAll();
			}
	
			// Null for a new task, which is the only case that wakes the runner; a re-submitted
			// task only moves between levels.
			return previousTask;
		}
	}

	/**
	 * Removes the specified task if it is currently pending or running
	 * (dependening on whether or not a similar instance was submitted).
	 * 
	 * @return The matching task, or null if none was found.
	 */
	public E cancel(E task) {
		synchronized (mTasks) {
			// A task picked but not yet started is returned without being removed.
			if (task.equals(mRunningTask)) {
				return mRunningTask;
			}
			for (Map<E, E> tasks : mTasks) {
				E old;
				old = tasks.remove(task);
				if (old != null)
					return old;
			}
			return null;
		}
	}

	/**
	 * Removes pending tasks that match the specified predicate.
	 */
	public void cancel(TaskCanceller<E> canceller) {
		synchronized (mTasks) {
			// Only pending tasks are tested. Removal goes through the iterator so that iteration
			// stays valid.
			for (Map<E, E> tasks : mTasks) {
				Iterator<E> iter = tasks.keySet().iterator();
				while (iter.hasNext())
					if (canceller.mustCancel(iter.next()))
						iter.remove();
			}
		}
	}

	/**
	 * Removes all pending tasks.
	 */
	public void cancelAll() {
		// Does not affect a picked task or any task already running.
		synchronized (mTasks) {
			for (Map<E, E> tasks : mTasks)
				tasks.clear();
		}
	}
}
