/*
 * Runs one thread that calls run() on each registered Runnable in turn, one pass roughly every 200
 * ms, holding lock throughout. The first addThread starts the thread. removeThread only queues a
 * removal, applied after the pass, so a Runnable can unregister itself from its own run() through
 * the reentrant lock. destory ends the loop, followed by one last pass.
 */
package com.solralix.gifview;

import com.solralix.gd.entity.ArrayList;

public class GifViewThreads extends Thread {
	private ArrayList<Runnable> runnables = new ArrayList<Runnable>();
	private Object lock = new Object();
	private boolean isrun = false;
	
	private long time = 0;
	private final int DURATION = 200;

	public void addThread(Runnable thread){
		synchronized (lock) {
			runnables.add(thread);
			lock.notifyAll();
		}

		if (!isrun) {
			isrun = true;
			start();
		}

	}
	
	private ArrayList<Runnable> removes = new ArrayList<Runnable>();
	public boolean removeThread(Runnable tRunnable){
		synchronized (lock) {
			return removes.add(tRunnable);
		}
	}

	@Override
	public void run() {
		while (isrun) {
			synchronized (lock) {
				if (System.currentTimeMillis()-time<=DURATION) {
					try {
						// Waits out the rest of the 200 ms since the last pass; a pass at 1000 and
						// now 1050 waits 150. addThread's notifyAll wakes it early, and because
						// time starts at 0 the first pass does not wait.
						lock.wait(time+DURATION-System.currentTimeMillis());
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				for (Runnable run : runnables) {
					run.run();
				}
				for (Runnable rm : removes) {
					runnables.remove(rm);
				}
				removes.clear();
				time = System.currentTimeMillis();
			}

		}
		
		/**
		 * 收尾工作
		 */
		for (Runnable run : runnables) {
			run.run();
		}
		for (Runnable rm : removes) {
			runnables.remove(rm);
		}
		removes.clear();
		runnables.clear();
		runnables = null;
	}

	public void destory(){
		isrun = false;
		synchronized (lock) {
			lock.notifyAll();
		}
	}
}
