package com.solralix.widget.pulltorefresh.library.internal;

import android.view.View;

/**
 * Exposes both the public and the internal empty-view setter, so implementers must provide each.
 */
public interface EmptyViewMethodAccessor {

    /**
     * Sets an internal empty view.
     */
    public void setEmptyViewInternal(View emptyView);

    /**
     * Sets the empty view.
     */
    public void setEmptyView(View emptyView);

}
