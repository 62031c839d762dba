/*
 * A Handler that, between pause and resume, keeps copies of the messages its subclass chooses to
 * store and drops the rest. resume re-sends the kept messages in arrival order.
 */
package com.solralix.gd.utils;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

/**
 * Queues the messages that storeMessage accepts while paused and handles them on resume.
 */
public abstract class PauseHandler extends Handler {

	private final ArrayList<Message> buffer = new ArrayList<Message>();
	private boolean paused;

	public void pause() {
		paused = true;
	}

	public void resume() {
		paused = false;
		while (!buffer.isEmpty()) {
			sendMessage(buffer.remove(0));
		}
	}

	protected abstract boolean storeMessage(Message message);

	protected abstract void processMessage(Message msg);

	@Override
	public void handleMessage(Message msg) {
		if (!paused) {
			processMessage(msg);
		} else if (storeMessage(msg)) {
			// A copy is kept because the looper recycles msg once handleMessage returns.
			Message copy = new Message();
			copy.copyFrom(msg);
			buffer.add(copy);
		}
	}
}
