/*
 * Tests PayModule.processOctopusPayment: with an Activity as context it answers success and starts
 * YxpayfusionActivity for a result, and the test then launches that activity with the same intent
 * to see how it reads the options through its toast and its log; with another context it answers
 * an error.
 */
package com.symevio.yxpayfusion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.UniSDKInstance;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PayModuleTest {
    final List<Object> answers = new ArrayList<>();

    /**
     * Each call builds a fresh Activity and returns the intent the module started for a result,
     * which the test then feeds to YxpayfusionActivity.
     */
    Intent pay(String options) {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        PayModule module = new PayModule();
        module.mUniSDKInstance = new UniSDKInstance(page);
        module.processOctopusPayment(JSONObject.parseObject(options), answers::add);
        return shadowOf(page).getNextStartedActivityForResult().intent;
    }

    @Test
    public void paymentStartsActivityThatAsksMpay() {
        Intent intent = pay("{\"url\":\"https://pay.test/\",\"params\":{\"amt\":\"12.345\",\"ordernum\":\"N1\",\"merchantid\":\"M9\"}}");
        assertEquals("success", ((JSONObject) answers.get(0)).getString("code"));
        assertEquals(YxpayfusionActivity.class.getName(), intent.getComponent().getClassName());

        YxpayfusionActivity activity = Robolectric.buildActivity(YxpayfusionActivity.class, intent).setup().get();
        // The amount is kept to two decimals: "12.345" becomes "12.35".
        assertEquals("12.35", activity.amt);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast()
                .startsWith("on response, rspcode=101, ordernum=N1, amt=12.35"));
        // version and merchant_tid are absent from the params, so they are logged as null.
        assertTrue(ShadowLog.getLogsForTag("YxpayfusionActivity").stream()
                .anyMatch(log -> log.msg.contains("version=null, merchantid=M9, merchant_tid=null, ordernum=N1")));
    }

    @Test
    public void optionsWithoutParamsShowTheError() {
        // Without params the module still starts the activity, and the error appears as a toast
        // from the activity's onCreate.
        Intent intent = pay("{\"url\":\"https://pay.test/\"}");
        Robolectric.buildActivity(YxpayfusionActivity.class, intent).setup();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error in onCreate: "));
    }

    @Test
    public void contextThatIsNoActivityAnswersError() {
        PayModule module = new PayModule();
        module.mUniSDKInstance = new UniSDKInstance(RuntimeEnvironment.getApplication());
        // With empty options the answer is still the context error.
        module.processOctopusPayment(new JSONObject(), answers::add);
        JSONObject answer = (JSONObject) answers.get(0);
        assertEquals("error", answer.getString("code"));
        assertEquals("Context is not an instance of Activity", answer.getString("message"));
    }
}
