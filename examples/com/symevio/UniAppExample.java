/*
 * Plays the uni-app runtime for three modules. Each module is given one page's UniSDKInstance and
 * its methods are called with callbacks that print their answers. Firebase tracking is set up and
 * fed events, then the payment module's started activity is launched by hand. The review module is
 * called twice and the main looper is idled to run its posted work.
 */
package com.symevio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lorsario.orderapp.review.ReviewModule;
import com.symevio.firebase.Firebasetrack;
import com.symevio.yxpayfusion.PayModule;
import com.symevio.yxpayfusion.YxpayfusionActivity;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The uni-app runtime's part: it makes each module, gives it the page's instance and calls its
 * @UniJSMethod methods. Run: mvn -q -Pexamples test -Dtest=UniAppExample
 */
@RunWith(RobolectricTestRunner.class)
public class UniAppExample {

    static UniJSCallback print(String call) {
        // Every answer a module sends back is printed with the name of the call that produced it.
        return data -> System.out.println(call + " -> " + data);
    }

    @Test
    public void run() {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        UniSDKInstance instance = new UniSDKInstance(page);

        Firebasetrack firebase = new Firebasetrack();
        // The runtime would set this field; without it the module has no page to work with.
        firebase.mUniSDKInstance = instance;
        Firebasetrack.initFirebase(page, print("initFirebase"));
        // A second init shows how a repeated call is answered.
        Firebasetrack.initFirebase(page, print("initFirebase"));
        firebase.trackEvent(JSONObject.parseObject("{\"eventName\":\"add_to_cart\",\"paramName\":\"item\",\"paramValue\":\"milk tea\"}"), print("trackEvent"));
        // The same event without "paramValue", to show the answer when a value is missing.
        firebase.trackEvent(JSONObject.parseObject("{\"eventName\":\"add_to_cart\",\"paramName\":\"item\"}"), print("trackEvent (no value)"));
        System.out.println("Firebase Analytics received: " + FirebaseAnalytics.EVENTS);

        PayModule pay = new PayModule();
        pay.mUniSDKInstance = instance;
        pay.processOctopusPayment(JSONObject.parseObject("{\"url\":\"https://mpay.example/pay\",\"params\":{"
                + "\"version\":\"2.0\",\"merchantid\":\"8888\",\"merchant_tid\":\"01\",\"ordernum\":\"ORD-77\","
                + "\"amt\":\"99.905\",\"currency\":\"MOP\",\"paymethod\":\"OCTOPUS\",\"locale\":\"en_US\"}}"),
                print("processOctopusPayment"));
        // The payment module starts an activity for result; that intent is used next to build
        // YxpayfusionActivity, since Robolectric does not launch it.
        Intent started = shadowOf(page).getNextStartedActivityForResult().intent;
        System.out.println("started: " + started.getComponent().getClassName());
        Robolectric.buildActivity(YxpayfusionActivity.class, started).setup();
        System.out.println("MPay answered: " + ShadowToast.getTextOfLatestToast());

        ReviewModule review = new ReviewModule();
        review.mUniSDKInstance = instance;
        review.test(print("test"));
        review.showReview(print("showReview"));
        review.showReview(print("showReview (again)"));
        // Runs the work posted to the main looper by the review calls before the store review is
        // opened.
        shadowOf(Looper.getMainLooper()).idle();
        review.openStoreReview(print("openStoreReview"));
        System.out.println("started: " + shadowOf(page).getNextStartedActivity().getDataString());
    }
}
