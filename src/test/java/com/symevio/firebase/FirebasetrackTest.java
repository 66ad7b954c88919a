/*
 * Tests Firebasetrack's static initialization and its event logging, reading the logged events
 * from FirebaseAnalytics.EVENTS and the callback answers from answers.
 */
package com.symevio.firebase;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FirebasetrackTest {
    final List<Object> answers = new ArrayList<>();
    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Before
    public void notInitialized() throws Exception {
        // The analytics instance is a static field, so before each test it is set back to null by
        // reflection and the event list is cleared; otherwise one test's initialization would make
        // the next one answer that it is already initialized.
        Field field = Firebasetrack.class.getDeclaredField("mFirebaseAnalytics");
        field.setAccessible(true);
        field.set(null, null);
        FirebaseAnalytics.EVENTS.clear();
    }

    @Test
    public void initFirebaseOnce() {
        Firebasetrack.initFirebase(activity, answers::add);
        Firebasetrack.initFirebase(activity, answers::add);
        assertEquals(List.of("success", "Firebase Already Initialized"), answers);
    }

    @Test
    public void trackEventLogsOneParameterAndDropsIncompleteEvents() {
        // A null callback is accepted here.
        Firebasetrack.initFirebase(activity, null);
        Firebasetrack module = new Firebasetrack();
        module.trackEvent(JSONObject.parseObject("{\"eventName\":\"purchase\",\"paramName\":\"item\",\"paramValue\":\"tea\"}"), answers::add);
        module.trackEvent(JSONObject.parseObject("{\"eventName\":\"purchase\",\"paramName\":\"item\",\"paramValue\":\"\"}"), answers::add);
        module.trackEvent(JSONObject.parseObject("{\"eventName\":\"purchase\",\"paramValue\":\"tea\"}"), answers::add);
        // Of the three calls only the complete event is logged: an empty paramValue or a missing
        // paramName drops the event, yet each call still answers "success".
        assertEquals(List.of("purchase {item=tea}"), FirebaseAnalytics.EVENTS);
        assertEquals(List.of("success", "success", "success"), answers);
    }
}
