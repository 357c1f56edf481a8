package com.Valvifen.Siren.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.Valvifen.Siren.TestSupport;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class RequestHelperTest {
    private ShopServer server;
    private Activity activity;

    @Before
    public void setUp() {
        server = ShopServer.startAndPoint();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private JsonNode login(String user, String password) throws Exception {
        AtomicReference<String> body = new AtomicReference<>();
        RequestHelper.login(activity, user, password, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                body.set(content);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                body.set("failed: " + error);
            }
        });
        TestSupport.idleUntil(() -> body.get() != null);
        return new ObjectMapper().readTree(body.get());
    }

    @Test
    public void loginReachesTheServerOfTheSettingAndGetsUserIdAndToken() throws Exception {
        JsonNode jn = login("13800000001", "siren123");
        assertEquals(0, jn.findValue("RetCode").asInt());
        assertEquals(1, jn.findValue("user_id").asInt());
        assertFalse(jn.findValue("user_token").asText().isEmpty());
    }

    @Test
    public void wrongPasswordIsRefusedWithTheServersMessage() throws Exception {
        JsonNode jn = login("13800000001", "wrong-password");
        assertTrue(jn.findValue("RetCode").asInt() != 0);
        assertFalse(jn.findValue("message").asText().isEmpty());
        assertTrue(jn.findValue("user_token") == null);
    }
}
