/*
 * Runs the start sequence on the thread pool. With a network it refreshes addresses, fetches the
 * global config, then registers with the given identity, wrapping the user's callback in
 * StartCallBack so it fires after registration. Without a network the user's callback gets
 * CODE_UNKNOWN at once.
 */
package com.brinomex.privates.push.oth.ma.api;

import com.brinomex.privates.common.utils.SystemUtil;
import com.brinomex.privates.push.oth.analytics.Logger2;
import com.brinomex.privates.push.oth.analytics.MaAddressFetcher;
import com.brinomex.privates.push.oth.analytics.MaHttpUtil;

public class StartTask implements Runnable {
    public final CallBack callBack;
    public final UserIdentity identity;

    public StartTask(MTMAApi mtmaApi, CallBack callBack, UserIdentity identity) {
        this.callBack = callBack;
        this.identity = identity;
    }

    @Override
    public void run() {
        if (SystemUtil.isNetworkConnecting(MTMAApi.mContext)) {
            MaAddressFetcher.refreshAddresses(MTMAApi.mContext);
            MaHttpUtil.fetchGlobalConfig(MTMAApi.mContext);
            StartCallBack startCallBack = new StartCallBack(this);
            MaHttpUtil.register(MTMAApi.mContext, identity, startCallBack);
            return;
        }
        Logger2.debug("MTMAApi", "can't network 1");
        MTMAApi.callBackToUser(this.callBack, CallBack.CODE_UNKNOWN, "can't network");
    }
}
