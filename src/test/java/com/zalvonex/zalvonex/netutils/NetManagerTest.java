/*
 * Runs NetManager's blocking calls against the server at TestSupport.backendUrl() in a fixed
 * order. A session id comes first, and register, login, user info, password change and reset and
 * the two social logins all use it. Each returned body is parsed as JSON. An unknown path and an
 * unreachable base URL then show that a call that does not get a 200 yields null.
 */
package com.zalvonex.zalvonex.netutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zalvonex.zalvonex.TestSupport;
import com.zalvonex.zalvonex.utils.WebAPI;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.UUID;

/** Job 21: the blocking NetManager / HttpUtil calls against the back-end stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NetManagerTest {

    private static JSONObject json(String body) throws Exception {
        return new JSONObject(body);
    }

    @Test
    public void callsReturnTheBodyOn200AndNullOtherwise() throws Exception {
        // WebAPI.BASE_URL is a shared static, so it is set before any call here and pointed at a
        // dead server at the end.
        WebAPI.BASE_URL = TestSupport.backendUrl();
        String id = json(NetManager.getSessionId()).getString("data");
        assertNull(NetManager.getUserInfo(id)); // 401: not signed in yet

        // A random address keeps registration from clashing with an account left by an earlier
        // run.
        String email = "net-" + UUID.randomUUID() + "@example.com";
        assertTrue(json(NetManager.register("Zoë", "Hall", email, "pw-1", id)).getBoolean("success"));
        JSONObject login = json(NetManager.login(email, "pw-1", id));
        // The login's data field is itself a JSON string, so it is parsed a second time.
        assertEquals(email, json(login.getString("data")).getString("email"));
        assertEquals("Zoë", json(NetManager.getUserInfo(id)).getJSONObject("data").getString("firstName"));
        assertTrue(json(NetManager.changePassword("pw-1", "pw-2", id)).getBoolean("success"));
        assertTrue(json(NetManager.resetPassword(email)).getBoolean("success"));
        JSONObject facebook = json(NetManager.facebookLogin("fb-token-alice", id));
        assertEquals("alice@example.com", json(facebook.getString("data")).getString("email"));
        JSONObject google = json(NetManager.googleLogin("google-code-alice", id));
        assertEquals("alice@example.com", json(google.getString("data")).getString("email"));

        assertNull(HttpUtil.requestPost(WebAPI.BASE_URL + "/no/such/path", new HashMap<>(), new HashMap<>()));
        WebAPI.BASE_URL = TestSupport.deadUrl();
        assertNull(NetManager.getSessionId());
    }
}
