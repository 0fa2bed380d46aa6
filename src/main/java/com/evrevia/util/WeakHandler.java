/*
 * A Handler that holds its target only through a weak reference, passes each message to onMessage
 * together with the target, and drops messages once the target has been collected.
 */
package com.evrevia.util;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public abstract class WeakHandler<T> extends Handler {
    private WeakReference<T> target;

    public WeakHandler(T target)
    {
        this.target = new WeakReference<>(target);
    }

    @Override
    public void handleMessage(Message msg)
    {
        if (target.get() == null) return;
        onMessage(target.get(), msg);
    }

    protected abstract void onMessage(T object, Message msg);
}
