/*
 * Tests the user calls of MTMAApi against the fake server: setting an identity, a contact and user
 * properties, and what getEvent stores and sends back. Each test starts MA through MaHarness and
 * then runs each call through call(), which returns the answer as the code, a space and the
 * message. The server's stored state and the app key's preferences are both checked, so every test
 * shows the client and the server agreeing on the outcome.
 */
package com.brinomex.privates.push.oth.ma.api;

import static com.brinomex.privates.push.oth.MaHarness.call;
import static org.junit.Assert.assertEquals;

import com.brinomex.privates.push.oth.MaHarness;
import com.brinomex.privates.push.oth.analytics.AddressStore;

import java.util.Map;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserTest {

    @Test
    public void setUserIdentity() throws Exception {
        MaHarness ma = new MaHarness();
        MTMAApi api = ma.start();
        UserIdentity bob = new UserIdentity();
        bob.setUserId("bob");
        // A successful setUserIdentity answers 0 with the identity as JSON, and the euid stays the
        // same while the user is unknown to the server.
        assertEquals("0 {\"user_id\":\"bob\"}", call(c -> api.setUserIdentity(bob, c)));
        assertEquals("eu1", api.getEuid());
        assertEquals(CallBack.CODE_UNKNOWN + " setUserIdentity userIdentity Cannot be null", call(c -> api.setUserIdentity(null, c)));

        // carol is another user on the server: her euid replaces this one, and her data is fetched.
        assertEquals("0 ", call(c -> api.propertySet("level", 1, c)));
        // These four entries make carol an existing server user, with euid eu9, its password, the
        // properties {tier: gold} and user version 4.
        ma.server.euidsByUserId.put("carol", "eu9");
        ma.server.euidPwds.put("eu9", "pw9");
        ma.server.userProperties.put("eu9", new JSONObject().put("tier", "gold"));
        ma.server.userVersions.put("eu9", 4L);
        UserIdentity carol = new UserIdentity();
        carol.setUserId("carol");
        assertEquals("0 {\"user_id\":\"carol\"}", call(c -> api.setUserIdentity(carol, c)));
        assertEquals("eu9", api.getEuid());
        // Carol's properties are fetched in the background, so the test waits until the stored
        // u_pr and the user version match hers.
        MaHarness.await(() -> ma.stored("u_pr").equals("{\"tier\":\"gold\"}") && AddressStore.getUserVersion(ma.context) == 4);
    }

    @Test
    public void setUserContact() throws Exception {
        MaHarness ma = new MaHarness();
        MTMAApi api = ma.start();
        assertEquals("0 ", call(c -> api.setUserContact(new JSONObject().put("phone", "+853 1234"), c)));
        // The server keeps the contact under the current euid, eu1.
        assertEquals("{\"phone\":\"+853 1234\"}", ma.server.contacts.get("eu1").toString());
        assertEquals(CallBack.CODE_VALID + " setUserContact not valid",
                call(c -> api.setUserContact(new JSONObject().put("2phone", "1"), c)));
    }

    @Test
    public void userPropertiesAreAppliedByTheServerAndKept() throws Exception {
        MaHarness ma = new MaHarness();
        MTMAApi api = ma.start();
        // Worked trace: level 1 and city Macau, then vip true, then city removed, tags [a], then
        // [a, b], then [b], then level 1+2=3, then 3+3=6. That gives the expected object below.
        assertEquals("0 ", call(c -> api.propertySet(new JSONObject().put("level", 1).put("city", "Macau"), c)));
        assertEquals("0 ", call(c -> api.propertySet("vip", true, c)));
        assertEquals("0 ", call(c -> api.propertyDelete("city", c)));
        assertEquals("0 ", call(c -> api.propertyAdd("tags", "a", c)));
        assertEquals("0 ", call(c -> api.propertyAdd("tags", Set.of("b"), c)));
        assertEquals("0 ", call(c -> api.propertyRemove("tags", "a", c)));
        assertEquals("0 ", call(c -> api.propertyIncrease("level", 2, c)));
        assertEquals("0 ", call(c -> api.propertyIncrease(Map.of("level", 3), c)));
        String expected = "{\"level\":6,\"vip\":true,\"tags\":[\"b\"]}";
        assertEquals(expected, ma.server.userProperties.get("eu1").toString());
        assertEquals(expected, ma.stored("u_pr"));
        // Eight successful property calls leave the stored user version at 8.
        assertEquals(8, AddressStore.getUserVersion(ma.context));

        // Rejected calls answer CODE_VALID and never reach the server, which the unchanged count
        // of 8 confirms.
        assertEquals(CallBack.CODE_VALID + " property not valid", call(c -> api.propertySet("el_level", 1, c)));
        assertEquals(CallBack.CODE_VALID + " property not valid", call(c -> api.propertyAdd("Tags", "x", c)));
        assertEquals(CallBack.CODE_VALID + " propertyIncrease value not , key:level",
                call(c -> api.propertyIncrease("level", null, c)));
        assertEquals(8, ma.server.count("set-user-property"));

        // Without a callback, a change is still sent once.
        api.propertyIncrease("level", 1, null);
        // Without a callback the test can only wait for the ninth server request. The pause that
        // follows leaves time for a second send to show, and the result level 7, not 8, proves the
        // increase was applied once.
        MaHarness.await(() -> ma.server.count("set-user-property") == 9);
        Thread.sleep(300);
        assertEquals("{\"level\":7,\"vip\":true,\"tags\":[\"b\"]}", ma.server.userProperties.get("eu1").toString());
    }

    @Test
    public void getEventKeepsPropertiesAndTagsAndSendsTheirVersions() throws Exception {
        MaHarness ma = new MaHarness();
        // Before the first start the server holds the tags vip and new, the properties {level: 7}
        // and user version 3.
        ma.server.setTags("eu1", "vip", "new");
        ma.server.userProperties.put("eu1", new JSONObject().put("level", 7));
        ma.server.userVersions.put("eu1", 3L);
        ma.start();
        // The getEvent answer is stored in the background, so the test waits for the tags, the tag
        // version 1 and the user version 3 together.
        MaHarness.await(() -> ma.stored("u_tg").equals("[\"vip\",\"new\"]") && AddressStore.getUnEventVersion(ma.context) == 1
                && AddressStore.getUserVersion(ma.context) == 3);
        assertEquals("{\"level\":7}", ma.stored("u_pr"));
        int before = ma.server.count("getEvent");
        ma.start();
        MaHarness.await(() -> ma.server.count("getEvent") > before);
        // Each received entry is the request name, a space and the JSON body. The reduce keeps
        // only the last getEvent entry, which is the one the second start sent.
        String last = ma.server.received.stream().filter(r -> r.startsWith("getEvent ")).reduce((a, b) -> b).get();
        JSONObject request = new JSONObject(last.substring("getEvent ".length()));
        assertEquals(3, request.getLong("userVersion"));
        assertEquals(1, request.getLong("unEventVersion"));
    }
}
