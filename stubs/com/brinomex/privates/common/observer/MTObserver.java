// Stand-in for the push SDK core: the base class of the plug-ins (observers) the core loads. The
// core offers each message to every observer whose isSupport accepts it, through dispatchMessage.
package com.brinomex.privates.common.observer;

import android.content.Context;
import android.os.Bundle;

public abstract class MTObserver {
    public abstract void dispatchMessage(Context context, int what, Bundle data);

    public abstract String[] getThreadName();

    public abstract boolean isSupport(int what);

    public abstract void handleMessage(Context context, int what, Bundle data);
}
