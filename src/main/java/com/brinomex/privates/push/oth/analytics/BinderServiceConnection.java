/*
 * Receives the binder of a bound service when the connection is made and places it in a
 * one-element blocking queue, from which another thread can take it; a disconnection leaves the
 * queue unchanged.
 */
package com.brinomex.privates.push.oth.analytics;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.concurrent.LinkedBlockingQueue;

/* Hands the binder of a connected service over through a single-slot queue. */
public class BinderServiceConnection implements ServiceConnection {
    /**
     * With a capacity of one, put waits while an earlier binder is still in the queue.
     */
    public final LinkedBlockingQueue<IBinder> binderQueue = new LinkedBlockingQueue<IBinder>(1);
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        try {
            binderQueue.put(service);
        } catch (Throwable e) {
            Logger2.e("ZuiSericeConnection","service connect error: " + e.getMessage());
        }
    }
    @Override
    public void onServiceDisconnected(ComponentName name) {}

}
