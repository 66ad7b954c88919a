package com.brinomex.privates.push.oth.analytics;

import android.content.Context;

/**
 * Starts the package's background work: once per process before the first core message, again
 * each time the app comes to the foreground, and a refresh once a new global config is stored.
 */
public class Bootstrap {
    public static boolean initialized;

    /** Once per process: the first launch flags are read and the work is started. */
    public static synchronized void init(Context context) {
        if (initialized) {
            return;
        }
        initialized = true;
        ActionHandler.TimedFlag.initIfNeeded(context);
    }

    /** Refreshes the MA addresses and the global config when they are due, then fetches events. */
    public static void start(final Context context) {
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                MaAddressFetcher.refreshAddresses(context);
                MaHttpUtil.fetchGlobalConfig(context);
                MaHttpUtil.fetchEvent(context);
            }
        });
    }

    /** New report endpoints: the batches kept on disk are sent again. */
    public static void refresh(final Context context) {
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                MessageRouter.getInstance().sendStoredReports(context);
            }
        });
    }
}
