/*
 * Receives the message codes accepted by isSupport and queues each one to its own named thread
 * through MTCommonPrivatesApi. On that thread, handleMessage first runs Bootstrap.init, then
 * routes the code to a push, address-fetch, environment or SDK-event handler. Any error during
 * that handling is logged at debug level and not thrown back to the caller.
 */
package com.brinomex.privates.push.oth.analytics;

import android.content.Context;
import android.os.Bundle;

import com.brinomex.privates.common.api.MTCommonPrivatesApi;
import com.brinomex.privates.common.constants.MTCommonConstants;
import com.brinomex.privates.common.observer.MTObserver;

public class OTHMa extends MTObserver {

    /**
     * The same name is used to queue messages and is returned from getThreadName, so queued
     * messages run on the thread this observer declares.
     */
    public static final String THREAD_OTH_MA = MTCommonConstants.getLogTag() + "OTH-MA";

    private static final String TAG = "OTHMa";

    @Override
    public void dispatchMessage(Context context, int what, Bundle data) {
        MTCommonPrivatesApi.sendMessage(context, THREAD_OTH_MA, what, data);
    }

    @Override
    public String[] getThreadName() {
        return new String[]{THREAD_OTH_MA};
    }

    @Override
    public boolean isSupport(int what) {
        // Each code accepted here has a matching case in handleMessage; a code added here without
        // a case would only run Bootstrap.init.
        return what == 1005 ||
                what == 1006 ||
                what == 1008 ||
                what == 1016 ||
                what == 2001 ||
                what == 2101 ||
                what == 3003 ||
                what == 3006 ||
                what == 4008;
    }

    @Override
    public void handleMessage(Context context, int what, Bundle data) {
        try {
            Logger2.debug(TAG, "w:" + what);
            // Runs for every message, before the switch, so each handler can rely on
            // initialization having been attempted.
            Bootstrap.init(context);

            switch (what) {
                case 1008:
                    ActionHandler.onPushMessageExtra(context, data);
                    break;
                case 1016:
                    ActionHandler.onPushMessageV2(context, data);
                    break;
                case 1006:
                    ActionHandler.onPushMessage(context, data);
                    break;
                case 2001:
                // Both codes start the same address fetch.
                case 2101:
                    MaAddressFetcher.fetch(context);
                    break;
                case 1005:
                    ActionHandler.onPushAction(context, data);
                    break;
                case 3006:
                    ActionHandler.onEnvChange(context, data);
                    break;
                case 3003:
                    MessageEventHelper.onSdkEvent(context, data);
                    break;
                case 4008:
                    MessageEventHelper.onSdkCallback(context, data);
                    break;
            }
        } catch (Throwable e) {
            // Catching Throwable keeps an error in Bootstrap.init or any handler inside this
            // method.
            Logger2.debug(TAG, "e:", e);
        }
    }
}
