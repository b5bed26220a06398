/*
 * Checks the shared layer under the game's features against the local server: loading a component
 * by class name, the session keys BaseModel writes to DataCacheHelper, the common form fields
 * HttpHelper's Retrofit services add, their main-thread callbacks, and GameConfig reading the
 * settings file. Each test runs inside AppHarness, so the cache is cleared before it and requests
 * in flight are drained after it.
 */
package com.dalmero.comment;

import android.os.Build;
import android.os.Looper;

import com.dalmero.base.bean.ConfigResult;
import com.dalmero.base.model.ApiService;
import com.dalmero.comment.component.ComponentRouter;
import com.dalmero.comment.mvp.BaseModel;
import com.dalmero.game.AppHarness;
import com.dalmero.game.basic.cache.DataCacheHelper;
import com.dalmero.game.basic.net.HttpHelper;
import com.dalmero.game.statistics.StatisticsServiceImpl;

import org.junit.Test;

import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class CommonLayerTest extends AppHarness {

    /** A form post to the stat server, as the SDK's own APIs make. */
    interface TrackLogApi {
        /**
         * Declares only appid, event and uid; any other field the server logs for this post must
         * come from HttpHelper's client.
         */
        @FormUrlEncoded
        @POST("track/log")
        Call<ResponseBody> log(@Field("appid") String appId, @Field("event") int event, @Field("uid") String uid);
    }

    @Test
    public void registerComponentLoadsByClassNameAndServesByInterfaceName() {
        // Removing the service first makes the null check below meaningful even if an earlier test
        // registered it.
        ComponentRouter.getInstance().removeService("IStatisticsService");

        // An unknown class name must register nothing and must not throw.
        ComponentRouter.registerComponent("com.dalmero.game.statistics.NoSuchComponent");
        assertNull(ComponentRouter.getInstance().getService("IStatisticsService"));

        // The component is loaded by class name but must publish the statistics singleton under
        // the interface's simple name.
        ComponentRouter.registerComponent("com.dalmero.game.statistics.ComponentLifeCycleImpl");
        assertSame(StatisticsServiceImpl.getInstance(), ComponentRouter.getInstance().getService("IStatisticsService"));
    }

    @Test
    public void baseModelKeepsTheSessionUnderTheKeysOtherCodeReads() {
        DataCacheHelper cache = DataCacheHelper.getInstance();
        // AppHarness cleared the cache before this test, so no user id is stored yet.
        assertNull(cache.getData("KEY_USER_ID", null, Long.class));
        // The anonymous subclass's initializer runs both saves at construction, before any
        // assertion reads the cache.
        BaseModel model = new BaseModel() {
            {
                saveUserId(10001L);
                saveEmailVerified(true);
            }
        };
        assertEquals(Long.valueOf(10001L), cache.getData("KEY_USER_ID", -1L, Long.class));
        assertTrue(cache.getData("KEY_EMAIL_VERIFIED", false, Boolean.class));

        assertFalse(model.getPhoneVerified());
        model.savePhoneVerified(true);
        assertTrue(cache.getData("KEY_PHONE_VERIFIED", false, Boolean.class));

        // The answer is read from the USER_CAN_UNBIND_PHONE cache key, so saving that key on the
        // next line flips it.
        assertFalse(model.checkUserCanUnbindPhone());
        cache.saveData("USER_CAN_UNBIND_PHONE", true);
        assertTrue(model.checkUserCanUnbindPhone());

        // With no saved token the getter gives an empty string, not null.
        assertEquals("", model.getToken());
        model.saveToken("t-1", 1L);
        assertEquals("t-1", model.getToken());
    }

    @Test
    public void httpHelperAddsTheCommonFieldsToFormPostsAndMapsRepliesToBeans() throws Exception {
        TrackLogApi api = HttpHelper.createStatServiceApi(TrackLogApi.class, NetConfig.STAT_SERVER_BASE_URL);
        // The uid holds a space, '&' and non-ASCII characters, so the check below proves form
        // encoding round-trips it unchanged.
        assertTrue(api.log("2021", 3, "玩家 1&2").execute().isSuccessful());

        List<Map<String, String>> events = server.statEvents();
        // The server is shared by every test of the JVM, so only the last logged event belongs to
        // this post.
        Map<String, String> fields = events.get(events.size() - 1);
        assertEquals("玩家 1&2", fields.get("uid"));
        assertEquals("3", fields.get("event"));
        assertEquals("android", fields.get("os"));
        assertEquals(app().getPackageName(), fields.get("bundleid"));
        assertEquals("1.0", fields.get("appv"));
        assertEquals(Build.VERSION.RELEASE, fields.get("osv"));
        assertEquals(Build.MODEL, fields.get("model"));
        // Only presence is checked for these keys; the test does not fix their values.
        for (String key : new String[]{"ua", "net", "rlt", "oprt", "brand", "imei", "andid", "channel", "mac"}) {
            assertTrue(key, fields.containsKey(key));
        }

        // One-element arrays let the anonymous callback store results that the test thread reads
        // afterwards.
        final ConfigResult[] reply = new ConfigResult[1];
        final boolean[] onMainThread = new boolean[1];
        HttpHelper.createApi(ApiService.InitConfigApi.class, NetConfig.GAME_API_BASE_URL)
                .goConfig(2021, "", app().getPackageName()).enqueue(new Callback<ConfigResult>() {
                    @Override
                    public void onResponse(Call<ConfigResult> call, Response<ConfigResult> response) {
                        onMainThread[0] = Looper.myLooper() == Looper.getMainLooper();
                        reply[0] = response.body();
                    }

                    @Override
                    public void onFailure(Call<ConfigResult> call, Throwable t) {
                        throw new AssertionError(t);
                    }
                });
        // waitFor idles the main looper, where Retrofit on Android posts onResponse; without it
        // the callback would never run.
        waitFor("app/config", () -> reply[0] != null);
        assertTrue(onMainThread[0]);
        assertTrue(reply[0].isSuccess());
        assertEquals(standIn() + "game/index.html", reply[0].getResult().getUrl_android());
        assertTrue(reply[0].getResult().isIs_send_coupon());
    }

    @Test
    public void gameConfigInitReadsTheSettingsFile() {
        // Blanking the values first means the assertions can pass only if init sets them again.
        GameConfig.GAME_APIS = "";
        GameConfig.GAME_URL = "";
        NetConfig.GAME_API_BASE_URL = "";
        NetConfig.STAT_SERVER_BASE_URL = "";

        GameConfig.init(app());

        assertEquals(2021, GameConfig.getAppId());
        assertEquals(standIn(), NetConfig.GAME_API_BASE_URL);
        assertEquals(standIn() + "stat/", NetConfig.STAT_SERVER_BASE_URL);
        assertEquals(standIn() + "game/index.html", GameConfig.GAME_URL);
        for (String api : new String[]{"login", "logout", "pay"}) {
            assertTrue(api, GameConfig.GAME_APIS.contains(api));
        }
    }

    /** The stand-in server's address, which the settings file points at. */
    private static String standIn() {
        // The port comes from the server AppHarness started, which the settings file points at.
        return "http://127.0.0.1:" + server.port() + "/";
    }
}
