/*
 * Adds executeA, which from Honeycomb on runs the task on the shared THREAD_POOL_EXECUTOR, so
 * tasks run in parallel, and calls plain execute on older systems; it returns the task itself.
 */
package com.solralix.gd.http;

import android.annotation.SuppressLint;
import android.os.Build;

@SuppressLint("NewApi")
public abstract class AsyncTask<A, B, C> extends android.os.AsyncTask<A, B, C> {

	public android.os.AsyncTask executeA(A...params) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            execute(params);
        } else {
            executeOnExecutor(THREAD_POOL_EXECUTOR, params);
        }
		return this;
	}
}
