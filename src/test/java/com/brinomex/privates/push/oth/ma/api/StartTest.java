package com.brinomex.privates.push.oth.ma.api;

import static org.junit.Assert.assertEquals;

import com.brinomex.privates.push.oth.MaHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startRegistersAndGivesTheServersEuid() throws Exception {
        MaHarness ma = new MaHarness();
        MTMAApi api = MTMAApi.getInstance(ma.context);
        MaHarness.Answers answers = new MaHarness.Answers();
        api.start(answers);
        assertEquals(CallBack.CODE_SUCCEED + " ", answers.await());
        assertEquals("eu1", api.getEuid());
        System.out.println(ma.server.received);
    }
}
