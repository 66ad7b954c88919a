// Stand-in for the push SDK core's message API. The core is given its observers (addObserver, as
// the real core loads its plug-ins) and delivers each message it raises to those that support it
// (deliver). sendMessage queues a message on the named thread and hands it to the observers that
// run on that thread; a message for the main process is kept in MAIN_PROCESS_MESSAGES.
package com.brinomex.privates.common.api;

import android.content.Context;
import android.os.Bundle;

import com.brinomex.privates.common.observer.MTObserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MTCommonPrivatesApi {
    /** Messages sent to the main process, as "what:bundle". */
    public static final List<String> MAIN_PROCESS_MESSAGES = new ArrayList<>();
    private static final List<MTObserver> observers = new ArrayList<>();
    private static final Map<String, ExecutorService> threads = new HashMap<>();

    public static synchronized void addObserver(MTObserver observer) {
        observers.add(observer);
    }

    /** The core raises a message: each observer that supports it gets it. */
    public static void deliver(Context context, int what, Bundle data) {
        for (MTObserver observer : observers()) {
            if (observer.isSupport(what)) {
                observer.dispatchMessage(context, what, data);
            }
        }
    }

    public static void sendMessage(Context context, String threadName, int what, Bundle data) {
        thread(threadName).execute(() -> {
            for (MTObserver observer : observers()) {
                if (Arrays.asList(observer.getThreadName()).contains(threadName)) {
                    observer.handleMessage(context, what, data);
                }
            }
        });
    }

    public static void sendMessageToMainProcess(Context context, int what, Bundle data) {
        StringBuilder text = new StringBuilder().append(what).append(':');
        for (String key : data.keySet()) {
            text.append(' ').append(key).append('=').append(data.get(key));
        }
        synchronized (MAIN_PROCESS_MESSAGES) {
            MAIN_PROCESS_MESSAGES.add(text.toString());
        }
    }

    private static synchronized List<MTObserver> observers() {
        return new ArrayList<>(observers);
    }

    private static synchronized ExecutorService thread(String name) {
        ExecutorService thread = threads.get(name);
        if (thread == null) {
            thread = Executors.newSingleThreadExecutor(r -> {
                Thread t = new Thread(r, name);
                t.setDaemon(true);
                return t;
            });
            threads.put(name, thread);
        }
        return thread;
    }
}
