package com.brinomex.privates.push.oth.analytics;

import android.content.ComponentName;
import android.os.IBinder;

/* A BinderServiceConnection that flags a second connection while a binder is still waiting. */
public class GoogleServiceConnection extends BinderServiceConnection {
    public volatile boolean repeatBind;

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        if (!binderQueue.isEmpty()) {
            repeatBind = true;
            return;
        }
        super.onServiceConnected(name, service);
    }
}
