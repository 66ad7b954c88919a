/*
 * Runs when registration completes: fetches events through MaHttpUtil, then forwards the same code
 * and message to the caller's start callback through MTMAApi.callBackToUser.
 */
package com.brinomex.privates.push.oth.ma.api;

import com.brinomex.privates.push.oth.analytics.MaHttpUtil;

public class StartCallBack extends CallBack {
    public final StartTask starter;

    public StartCallBack(StartTask startTask) {
        this.starter = startTask;
    }

    @Override
    public void onCallBack(int code, final String msg) {
        MaHttpUtil.fetchEvent(MTMAApi.mContext);
        MTMAApi.callBackToUser(this.starter.callBack, code, msg);
    }
}
