/*
 * Sets up each test as a fresh process would meet the analytics package. The constructor wipes the
 * package's static state, starts a MaServer for a new app key and points the push core's system
 * properties at it. start, await and call then let a test drive the asynchronous API and wait on
 * its callbacks. await drains the Robolectric main looper on each pass, so callbacks posted to the
 * main thread run while a test waits. Each new harness stops the previous one's server, so one
 * server runs at a time.
 */
package com.brinomex.privates.push.oth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.brinomex.privates.common.api.MTCommonPrivatesApi;
import com.brinomex.privates.ma.server.MaServer;
import com.brinomex.privates.push.oth.analytics.ActionHandler;
import com.brinomex.privates.push.oth.analytics.AddressStore;
import com.brinomex.privates.push.oth.analytics.Bootstrap;
import com.brinomex.privates.push.oth.analytics.CacheStore;
import com.brinomex.privates.push.oth.analytics.CollectControlManager;
import com.brinomex.privates.push.oth.analytics.MessageEventCache;
import com.brinomex.privates.push.oth.analytics.MessageRouter;
import com.brinomex.privates.push.oth.analytics.OTHMa;
import com.brinomex.privates.push.oth.analytics.SuperPropertiesHolder;
import com.brinomex.privates.push.oth.ma.api.CallBack;
import com.brinomex.privates.push.oth.ma.api.MTMAApi;
import com.brinomex.privates.push.oth.ma.api.MTMACollectControl;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/**
 * What a process gives the analytics package, once per test: a fresh process state (the package
 * keeps its state in statics), an MA server stand-in that knows a new app key, the push core's
 * settings pointing at it, and OTHMa given to the core.
 */
public class MaHarness {
    /**
     * Counts harnesses so that each gets its own app key (appkey1, appkey2, ...), which keeps
     * key-named preferences apart between tests.
     */
    private static int keys;
    /**
     * Created and handed to the core once, then kept for all later harnesses, since nothing here
     * removes it.
     */
    private static OTHMa observer;
    private static MaServer lastServer;

    public final Context context = RuntimeEnvironment.getApplication();
    public final String appKey = "appkey" + (++keys);
    public final MaServer server;

    public MaHarness() throws Exception {
        // Clears MTMAApi's private static instance by reflection, so the next getInstance call
        // builds it again for this test.
        Field api = MTMAApi.class.getDeclaredField("instance");
        api.setAccessible(true);
        api.set(null, null);
        AddressStore.prefsCache.clear();
        MessageEventCache.instance = null;
        MessageRouter.instance = null;
        // Limits an earlier test changed through setMaxEventCacheCount or setReportInterval are
        // put back to 20 events and 10 seconds.
        MessageRouter.EventCache.maxCount = 20;
        MessageRouter.ReportInterval.seconds = 10;
        MessageRouter.UtmConfig.UtmHolder.properties = null;
        SuperPropertiesHolder.instance = null;
        CacheStore.instance = null;
        Bootstrap.initialized = false;
        ActionHandler.notificationState = null;
        ActionHandler.SessionManager.currentSession = null;
        ActionHandler.SessionManager.lastSession = null;
        ActionHandler.SessionManager.sessionHandler = null;
        // Thirty minutes in milliseconds: 30 * 60 * 1000 = 1,800,000.
        ActionHandler.SessionManager.timeoutMillis = 30 * 60 * 1000;
        ActionHandler.FlagCache.flags.clear();
        ActionHandler.DailyFlag.dayFlag = null;
        ActionHandler.TimedFlag.firstLaunch = null;
        ActionHandler.BackgroundState.background = true;
        CollectControlManager.getInstance().setCollectControl(new MTMACollectControl());
        MTCommonPrivatesApi.MAIN_PROCESS_MESSAGES.clear();
        if (observer == null) {
            observer = new OTHMa();
            MTCommonPrivatesApi.addObserver(observer);
        }

        // Stops the previous test's server before a new one is started for this key.
        if (lastServer != null) {
            lastServer.stop();
        }
        server = MaServer.start(appKey);
        lastServer = server;
        System.setProperty("mt.base_url", server.addressUrl());
        System.setProperty("mt.appkey", appKey);
        // The registration id is rid- plus the key, for example rid-appkey3, so it differs in
        // every test.
        System.setProperty("mt.registration_id", "rid-" + appKey);
    }

    /** The app's start, awaited: registered, and the first fetches after it done. */
    public MTMAApi start() {
        MTMAApi api = MTMAApi.getInstance(context);
        Answers answers = new Answers();
        api.start(answers);
        // Success comes with an empty message, which Answers records as the code followed by a
        // trailing space.
        assertEquals(CallBack.CODE_SUCCEED + " ", answers.await());
        // The count is cumulative on this server, so when a test calls start a second time the
        // condition already holds and the wait returns at once.
        await(() -> server.count("getEvent") >= 2);
        return api;
    }

    /** The local preferences value that a store keeps under this key. */
    public String stored(String key) {
        // Yields "" for an absent key, so a missing value and an empty one look the same.
        return AddressStore.getPrefs(context).getString(key, "");
    }

    /** Waits for a condition, running the main thread's callbacks meanwhile. */
    public static void await(BooleanSupplier condition) {
        // The deadline is 10 seconds ahead, written as 10_000_000_000 nanoseconds.
        long end = System.nanoTime() + 10_000_000_000L;
        while (true) {
            // Runs whatever is queued on the paused main looper; without this, main-thread
            // callbacks would never run and a condition waiting on them could not turn true.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The condition is checked before the deadline, so a condition that becomes true on
            // the last pass still passes.
            assertTrue("timed out", System.nanoTime() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public interface Call {
        void run(CallBack callBack) throws Exception;
    }

    /** Makes a call and waits for its callback's "code message". */
    public static String call(Call call) throws Exception {
        Answers answers = new Answers();
        call.run(answers);
        return answers.await();
    }

    /** Records each callback as "code message". */
    public static class Answers extends CallBack {
        public final List<String> list = new ArrayList<>();

        /**
         * Synchronized because callbacks may arrive from several threads, and ArrayList is not
         * thread-safe.
         */
        @Override
        public synchronized void onCallBack(int code, String message) {
            list.add(code + " " + message);
        }

        public String await() {
            MaHarness.await(() -> !list.isEmpty());
            // Only the first answer is returned; any later callbacks stay in list.
            return list.get(0);
        }
    }
}
