package com.ralneza.waller.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import backend.BackendServer;

import com.google.gson.JsonObject;
import com.ralneza.waller.R;
import com.ralneza.waller.bean.OnlineUserInfo;
import com.ralneza.waller.network.LoginSimpleRequest;
import com.ralneza.waller.network.ModifyUserInfoRequest;
import com.ralneza.waller.network.SimpleRegisterRequest;
import com.ralneza.waller.network.UserOnlineInfoRequest;
import com.ralneza.waller.pay.b.BuyShopRequest;
import com.ralneza.waller.pay.b.CreateTradeRequest;
import com.ralneza.waller.pay.bean.TradeInfo;
import com.ralneza.waller.utils.AppPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The app's HTTP client and its account requests against the backend stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BackendAccountTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    private BackendServer server;
    private Application context;
    private String base;
    private final List<Message> messages = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Message copy = new Message();
            copy.copyFrom(msg);
            messages.add(copy);
        }
    };

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start(0, data.getRoot());
        base = "http://127.0.0.1:" + server.getPort() + "/";
        context = RuntimeEnvironment.getApplication();
        AppPreferences.setUrlHost(context, base);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Message lastMessage() {
        shadowOf(Looper.getMainLooper()).idle();
        return messages.get(messages.size() - 1);
    }

    @Test
    public void httpClientReturnsBodyAndEmptyOnFailure() throws Exception {
        JSONObject registered = new JSONObject(HttpClient.post(base + "userserver/anoymousregister", "{}"));
        assertEquals(0, registered.getInt("ret"));
        String token = registered.getString("token");
        assertTrue(server.table("tokens").has(token));
        // GET with a raw, unencoded query as the app builds it; the log keeps the event
        HttpClient.get(base + "logserver/log?token=" + token + "&type=3&fa=魔 指");
        assertTrue(new String(java.nio.file.Files.readAllBytes(new java.io.File(data.getRoot(), "state/log.txt").toPath()), "UTF-8")
                .contains("魔 指"));
        assertEquals("", HttpClient.get(base + "no/such/path"));
        server.stop();
        assertEquals("", HttpClient.postJson(base + "userserver/loginsimple", "{}"));
        server = BackendServer.start(0, data.getRoot());
    }

    @Test
    public void simpleRegisterLoginReadAndModifyProfile() {
        new SimpleRegisterRequest(context, handler, 1).registerSimple(context, "bob", "secret");
        assertEquals(0, lastMessage().arg1);

        new LoginSimpleRequest(context, handler, 2).loginWithPassword(context, "bob", "secret");
        assertEquals(0, lastMessage().arg1);
        String uid = AppPreferences.getUserId(context);
        assertEquals("bob", server.table("users").getAsJsonObject(uid).get("username").getAsString());
        assertTrue(server.table("tokens").has(AppPreferences.getUserToken(context)));

        OnlineUserInfo info = new UserOnlineInfoRequest(context).fetchSelfInfo(context);
        assertNotNull(info);
        assertEquals(uid, info.uid);
        info.nick = "Bobby";
        new ModifyUserInfoRequest(context, handler, R.id.user_center_username_layout, 3).submitUserInfo(context, info);
        Message modified = lastMessage();
        assertEquals(0, modified.arg1);
        assertEquals(R.id.user_center_username_layout, modified.arg2);

        JsonObject stored = server.table("users").getAsJsonObject(uid);
        assertEquals("Bobby", stored.get("nick").getAsString());
        assertEquals("Bobby", new UserOnlineInfoRequest(context).fetchInfoByUid(context, uid).nick);
    }

    @Test
    public void wrongPasswordIsRefusedWithMessage() {
        new SimpleRegisterRequest(context, handler, 1).registerSimple(context, "carol", "right");
        String tokenBefore = AppPreferences.getUserToken(context);

        new LoginSimpleRequest(context, handler, 2).loginWithPassword(context, "carol", "wrong");
        Message refused = lastMessage();
        assertTrue(refused.arg1 != 0);
        assertEquals("wrong username or password", refused.obj);
        assertEquals(tokenBefore, AppPreferences.getUserToken(context));
    }

    @Test
    public void paidItemIsDeliveredOnlyForATradeMarkedPaid() throws Exception {
        java.nio.file.Files.write(new java.io.File(data.getRoot(), "shop.json").toPath(),
                "[{\"shopid\":7,\"category\":1,\"apkurl\":\"{host}files/p.zip\",\"ispay\":true,\"price\":2.5}]".getBytes("UTF-8"));
        new SimpleRegisterRequest(context, handler, 1).registerSimple(context, "dave", "pw");

        TradeInfo trade = new CreateTradeRequest(context).requestTrade(context, 7, 1);
        assertEquals(2.5, trade.money, 0);
        assertNull(new BuyShopRequest(context).requestPurchase(context, 7));

        // only test code marks a trade paid
        server.table("trades").getAsJsonObject(trade.tradeNo).addProperty("paid", true);
        assertEquals(base + "files/p.zip", new BuyShopRequest(context).requestPurchase(context, 7).downloadUrl);
    }
}
