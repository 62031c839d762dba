/*
 * Runs queued upload tasks one at a time on a single worker thread started in onCreate; bound
 * clients reach the service through LocalBinder and add tasks with submitOne. Tasks are kept in a
 * list ordered by their retry delay. A task whose call returns false or throws gets a 30-second
 * delay and is requeued, and the worker waits that long before taking it unless notified. The list
 * is both the lock and the wait/notify monitor shared by the worker, submitOne and onDestroy.
 */
package com.solralix.gd.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.Callable;

public class UploadDeamonService extends Service {
	private final IBinder mBinder = new LocalBinder();
	private boolean run = true;

	public class LocalBinder extends Binder {
		public UploadDeamonService getService() {
			return UploadDeamonService.this;
		}
	}

	private ArrayList<UploadCallable> callables = new ArrayList<UploadCallable>();

	private Thread thread = new Thread() {
		public void run() {
			super.run();
			int delay = 0;
			while (run) {
				// The lock guards the wait step and every change to the queue below; the task
				// itself runs without it.
				synchronized (callables) {
					if (callables.size() == 0) {
						try {
							callables.wait();
						} catch (InterruptedException e) {
						}
					} else {
						// Collections.sort is stable, so tasks with equal delay keep their
						// submission order.
						Collections.sort(callables);
						UploadCallable callable = callables.get(0);
						if (callable.getDelay() > 0) {
							try {
								// Waits for the head task's own retry delay, or until notified.
								callables.wait(callable.getDelay());
							} catch (InterruptedException e) {
							}
						}
					}
				}
				UploadCallable callable = null;
				// Index 0 is taken without sorting again, so after a wait it is still the head the
				// wait was for, even if submitOne placed a task behind it.
				synchronized (callables) {
					if (callables.size() > 0) {
						callable = callables.remove(0);
					}
				}
				if (callable != null) {
					// Succeeding resets the shared delay to 0. A callable's own delay is never
					// reset, so once it has failed it keeps sorting behind new tasks.
					boolean succ = true;
					try {
						succ = callable.call();
						if (succ) {
							delay = 0;
						} else {
							delay = 30000;
							callable.setDelay(delay);
							synchronized (callables) {
								callables.add(callable);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						delay = 30000;
						callable.setDelay(delay);
						synchronized (callables) {
							callables.add(callable);
						}
					}
				}

			}
		};
	};

	public static abstract class UploadCallable implements Callable<Boolean>,
			Comparable<UploadCallable> {
		private long delay;

		public long getDelay() {
			return delay;
		}

		public void setDelay(long delay) {
			this.delay = delay;
		}

		@Override
		public int compareTo(UploadCallable another) {
			// Orders by delay ascending, so tasks that never failed (delay 0) come first.
			return delay > another.delay ? 1 : delay == another.delay ? 0 : -1;
		}

	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onCreate() {

		run = true;
		thread.start();
		Log.d("service", "service create");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// START_STICKY asks the system to recreate the service after it is killed.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {

		// The worker finishes its current pass, which can still run the head task once, before the
		// loop reads run as false and ends.
		run = false;
		synchronized (callables) {
			callables.notifyAll();
		}
		Log.d("service", "service destory");
	}

	public boolean submitOne(UploadCallable callableOne) {

		synchronized (callables) {
			// After sorting, a head with a delay above 0 means every queued task has failed
			// before. The new task goes at index 1, behind that head; notifyAll ends the worker's
			// timed wait early, the worker runs the delayed head at once, and the next sort brings
			// the zero-delay task to the front.
			if (callables.size() > 0) {
				Collections.sort(callables);
				UploadCallable callable = callables.get(0);
				if (callable.getDelay() > 0) {
					callables.add(1, callableOne);
				} else {
					callables.add(callableOne);
				}
			} else {
				callables.add(callableOne);
			}
			callables.notifyAll();
		}
		// Always returns true.
		return true;
	}

}
