/*
 * Robolectric tests of the YFDataAgent analytics agent against a local CollectionServer. Before
 * each test, the agent's static state is cleared and it is initialised with app id app1. The test
 * then waits for the agent's pool and its clock calibration, and points the event and user upload
 * URLs at the server. A class-wide ProxySelector keeps every non-loopback host off the network and
 * serves a fixed time. With the timers nulled, uploads happen only when a test calls
 * DBManager.sendEventData or sendUserData. Tests read the two SQLite tables directly through
 * rows() and poll with await(), because sends run on the agent's pool.
 */
package com.zenratra.sdk.dataacqu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;

import com.ixtafen.lib.core.IxtafenSdk2;
import com.ixtafen.lib.event.EventManager;
import com.sun.net.httpserver.HttpServer;
import com.zenratra.sdk.dataacqu.listener.AcquInitCallBack;
import com.zenratra.sdk.dataacqu.manager.EventDataManager;
import com.zenratra.sdk.dataacqu.sqlite.DBManager;
import com.zenratra.sdk.dataacqu.utils.ThreadPoolsUtils;
import com.zenratra.sdk.dataacqu.utils.TimeCalibrationUtil;
import com.zenratra.server.CollectionServer;
import com.zenratra.utils.CacheUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class YFDataAgentTest {

    /**
     * This is the whole body sent for /getTime. clockIsCalibratedFromTheTimeService parses it in
     * the default time zone to get the expected millis.
     */
    private static final String TIME = "2030-01-02 03:04:05";

    /**
     * Gets one entry per init callback: "success" or the error text. A second init therefore shows
     * up as a second entry.
     */
    private final List<String> initResults = new ArrayList<>();
    private final AcquInitCallBack callBack = new AcquInitCallBack() {
        @Override
        public void onInitSuccess() {
            initResults.add("success");
        }

        @Override
        public void onInitFailed(String error) {
            initResults.add(error);
        }
    };
    private CollectionServer server;
    private Application app;

    /**
     * Stands in for the time service in the tests: answers the agent's time request with TIME.
     */
    private static HttpServer timeService;
    private static ProxySelector defaultSelector;

    /**
     * The hosts that the agent names are never called: a plain HTTP request for any host but
     * loopback goes to the time service (through it as a proxy), an HTTPS one (config, login, geo)
     * to a closed loopback port, where it fails.
     */
    @BeforeClass
    public static void keepNamedHostsOff() throws IOException {
        // Port 0 lets the system choose a free loopback port; the proxy below reads the real one
        // through getAddress.
        timeService = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        timeService.createContext("/getTime", exchange -> {
            byte[] body = TIME.getBytes(StandardCharsets.UTF_8);
            // A known length is passed, so the body goes out with that fixed Content-Length.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        timeService.start();
        int closedPort;
        // The socket is bound and closed at once, so nothing listens on that port and connections
        // through the nowhere proxy are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        Proxy http = new Proxy(Proxy.Type.HTTP, timeService.getAddress());
        Proxy nowhere = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", closedPort));
        // Kept so that stopTimeService can restore the JVM-wide selector for later test classes.
        defaultSelector = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return Collections.singletonList("127.0.0.1".equals(uri.getHost()) ? Proxy.NO_PROXY
                        : "http".equals(uri.getScheme()) ? http : nowhere);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
    }

    @AfterClass
    public static void stopTimeService() {
        ProxySelector.setDefault(defaultSelector);
        timeService.stop(0);
    }

    @Before
    public void startAgent() throws Exception {
        // the agent's statics still hold the last test's app and clock
        for (String[] field : new String[][]{{"YFDataAgent", "analyticsSDK"}, {"sqlite.DBManager", "mEventDataDBHelper"},
                {"sqlite.DBManager", "mUserDataDBHelper"}}) {
            // Each is a static field, so set takes a null instance. It is cleared so nothing built
            // on the previous test's Application is reused.
            Field f = Class.forName("com.zenratra.sdk.dataacqu." + field[0]).getDeclaredField(field[1]);
            f.setAccessible(true);
            f.set(null, null);
        }
        TimeCalibrationUtil.mCalibrationSystemElapsedRealtime = 0;
        // the tests send by hand, in place of the timers
        DBManager.mUserTimer = null;
        DBManager.mEventTimer = null;
        server = new CollectionServer();
        app = RuntimeEnvironment.getApplication();
        // Stored before init; the launch row later carries it as __appid.
        CacheUtils.get(app).putString("EAS_APP_ID", "app1");
        YFDataAgent.init(app, callBack);
        // init hands its work to the agent's pool. This waits for a task queued afterwards on the
        // same pool to run.
        awaitAgentThread();
        // Then waits, up to about 5 s, for the agent to record that the clock was calibrated.
        await(() -> EventDataManager.cacheUtils.getBoolean("is_calibration_time"));
        // what the login server would give
        EventDataManager.cacheUtils.putString("__fid", "fid1");
        // These are set only after init, so every send in the test body goes to this test's
        // server.
        EventDataManager.eventUrl = server.url(CollectionServer.EVENT_PATH);
        EventDataManager.userUrl = server.url(CollectionServer.USER_PATH);
    }

    @After
    public void stopServer() {
        // mountNum is static. Tests that raise the batch size put 1 back, and with 1 each row goes
        // in its own batch.
        EventDataManager.mountNum = 1;
        server.stop();
    }

    @Test
    public void initStoresLaunchAndFirstStartRows() throws Exception {
        assertEquals(Collections.singletonList("success"), initResults);
        // After a fresh init, the event table holds just the launch row. The user table holds a
        // user_setonce row followed by user_add.
        List<JSONObject> events = rows("easpro_android.db", "easpro_android");
        assertEquals(1, events.size());
        assertEquals("launch", events.get(0).getString("__event_name"));
        assertEquals("app1", events.get(0).getString("__appid"));
        assertEquals(CacheUtils.get(app).getString("_did"), events.get(0).getString("__did"));
        List<JSONObject> users = rows("easpro_user_android", "easpro_user_android");
        assertEquals("user_setonce", users.get(0).getString("__data_type"));
        assertEquals("user_add", users.get(1).getString("__data_type"));
    }

    @Test
    public void clockIsCalibratedFromTheTimeService() throws Exception {
        long served = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(TIME).getTime();
        // Robolectric's SystemClock does not move with real time, so the calibrated time at the
        // current elapsed realtime equals the served millis exactly.
        assertEquals(served, TimeCalibrationUtil.getTime(SystemClock.elapsedRealtime()));
        YFDataAgent.trackEvents("e", Collections.singletonMap("k", "v"));
        // Row 0 is launch, so the tracked event is row 1. __event_time holds seconds, hence the
        // division by 1000.
        assertEquals(served / 1000, rows("easpro_android.db", "easpro_android").get(1).getLong("__event_time"));
        assertEquals(1, EventDataManager.cacheUtils.getInt("__activite_days_count"));
    }

    @Test
    public void trackedEventReachesServerInBatchAndLeavesTable() throws Exception {
        YFDataAgent.trackEvents("level_up", Collections.singletonMap("Level", 3));
        // The key was passed as Level and reads back as level.
        assertEquals(3, rows("easpro_android.db", "easpro_android").get(1).getJSONObject("props").getInt("level"));

        DBManager.sendEventData();

        // Two batches are expected because mountNum is 1: launch goes first and level_up second.
        // The table empties once both are accepted.
        await(() -> server.eventBatches.size() == 2 && rows("easpro_android.db", "easpro_android").isEmpty());
        JSONObject sent = server.eventBatches.get(1).getJSONObject(0);
        assertEquals("level_up", sent.getString("__event_name"));
        assertEquals(3, sent.getJSONObject("props").getInt("level"));
        assertEquals("fid1", sent.getString("__fid"));
    }

    @Test
    public void userPropertySetOnceIsNotOverwritten() throws Exception {
        // The yfEvent plugin flag is on only around the two setUserPropertyOnce calls. The second
        // call, with b, must not replace a.
        IxtafenSdk2.getLocalConfig().getPluginConfig().setYfEvent(true);
        EventManager.setUserPropertyOnce("first_channel", "a");
        EventManager.setUserPropertyOnce("first_channel", "b");
        IxtafenSdk2.getLocalConfig().getPluginConfig().setYfEvent(false);
        YFDataAgent.trackUserSet(Collections.singletonMap("latest_channel", "b"));

        DBManager.sendUserData();

        await(() -> rows("easpro_user_android", "easpro_user_android").isEmpty());
        // The server keeps profiles by the device id the agent stores as _did in the cache.
        JSONObject profile = server.profiles.get(CacheUtils.get(app).getString("_did"));
        assertEquals("a", profile.getString("first_channel"));
        assertEquals("b", profile.getString("latest_channel"));
    }

    @Test
    public void eventsGoInBatchesOfTheMount() throws Exception {
        // With mountNum 3 there are four rows, launch plus e0 to e2. The first batch holds launch,
        // e0 and e1, and the second holds only e2.
        EventDataManager.mountNum = 3;
        for (int i = 0; i < 3; i++) {
            YFDataAgent.trackEvents("e" + i, Collections.singletonMap("i", i));
        }

        DBManager.sendEventData();

        await(() -> rows("easpro_android.db", "easpro_android").isEmpty());
        assertEquals(2, server.eventBatches.size());
        assertEquals(3, server.eventBatches.get(0).length());
        assertEquals("e2", server.eventBatches.get(1).getJSONObject(0).getString("__event_name"));
    }

    @Test
    public void failedUploadKeepsRowsForTheNextSend() throws Exception {
        // A path the server does not serve, so the upload fails; the assertion below expects 404.
        String missing = server.url("/missing/");
        EventDataManager.eventUrl = missing;

        DBManager.sendEventData();

        // The failure is recorded under send_url_code as a map from URL to response code, stored
        // as a string.
        await(() -> EventDataManager.cacheUtils.getObject("send_url_code") != null);
        assertEquals("404", ((Map<?, ?>) EventDataManager.cacheUtils.getObject("send_url_code")).get(missing));
        // The launch row is still in the table after the failure, and it goes on the next send to
        // the right URL.
        assertEquals(1, rows("easpro_android.db", "easpro_android").size());

        EventDataManager.eventUrl = server.url(CollectionServer.EVENT_PATH);
        DBManager.sendEventData();

        await(() -> rows("easpro_android.db", "easpro_android").isEmpty());
        assertEquals("launch", server.eventBatches.get(0).getJSONObject(0).getString("__event_name"));
    }

    @Test
    public void sessionRestartsAfterDestroyWhileLifetimeCounts() throws Exception {
        YFDataAgent.onResume();
        YFDataAgent.onPause();
        YFDataAgent.onDestroy();
        YFDataAgent.trackEvents("after", Collections.singletonMap("k", "v"));

        List<JSONObject> events = rows("easpro_android.db", "easpro_android");
        assertEquals("eas_app_end", events.get(1).getString("__event_name"));
        assertTrue(events.get(1).getJSONObject("props").has("__play_time"));
        // Expected (session, lifetime) pairs per row: launch (1,1), eas_app_end (2,2), after
        // (1,3). onResume opens session 2, and after onDestroy the session id starts again at 1
        // while the lifetime id keeps rising.
        long[][] sessionAndLifetime = {{1, 1}, {2, 2}, {1, 3}};
        for (int i = 0; i < 3; i++) {
            assertEquals(sessionAndLifetime[i][0], events.get(i).getLong("__session_id"));
            assertEquals(sessionAndLifetime[i][1], events.get(i).getLong("__lifetime_session_id"));
        }
    }

    @Test
    public void secondInitStartsNothingAgain() throws Exception {
        YFDataAgent.init(app, callBack);
        awaitAgentThread();

        // The second init still calls back success, but no second launch row is written.
        assertEquals(2, initResults.size());
        assertEquals("success", initResults.get(1));
        assertEquals(1, rows("easpro_android.db", "easpro_android").size());
    }

    @Test
    public void newYearCountsAsANewDay() {
        // last active on 31 December; the served clock says 2 January
        EventDataManager.cacheUtils.putInt("__activite_days", 365);
        EventDataManager.cacheUtils.putInt("__activite_days_count", 5);
        EventDataManager.cacheUtils.putInt("__isFirstTimeEveryDay", 365);

        assertEquals(6, EventDataUtils.activiteDays());
        assertTrue(EventDataUtils.isFirstTimeEveryDay());
    }

    @Test
    public void unreadableRowLeavesNoGapInTheBatch() throws Exception {
        EventDataManager.mountNum = 3;
        // A row that is not JSON sits between launch and e. With mountNum 3, the first batch
        // carries just launch and e, two entries, with no empty slot for the broken row.
        DBManager.saveEventData("broken", "not json");
        YFDataAgent.trackEvents("e", Collections.singletonMap("k", "v"));

        DBManager.sendEventData();

        await(() -> !server.eventBatches.isEmpty());
        assertEquals(2, server.eventBatches.get(0).length());
        assertEquals("e", server.eventBatches.get(0).getJSONObject(1).getString("__event_name"));
    }

    @Test
    public void dailyUserAddIsSentAfterAFailedPost() throws Exception {
        // the first-start user_setonce (id 1) goes, so the day's user_add is the next row
        DBManager.deleteUserData("1");
        // The failed post sets send_url_code. The later send to the right URL must still carry the
        // day's user_add row.
        EventDataManager.userUrl = server.url("/missing/");
        DBManager.sendUserData();
        await(() -> EventDataManager.cacheUtils.getObject("send_url_code") != null);

        EventDataManager.userUrl = server.url(CollectionServer.USER_PATH);
        DBManager.sendUserData();

        await(() -> rows("easpro_user_android", "easpro_user_android").isEmpty());
        assertEquals("user_add", server.userRows.get(0).getString("__data_type"));
    }

    private List<JSONObject> rows(String database, String table) {
        List<JSONObject> rows = new ArrayList<>();
        // Opens the agent's database file read-only from the app's database folder, ordered by id
        // so index 0 is the oldest row. Each event_values cell is parsed as JSON.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath(database).getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor cursor = db.rawQuery("SELECT event_values FROM " + table + " ORDER BY id", null)) {
            while (cursor.moveToNext()) {
                rows.add(new JSONObject(cursor.getString(0)));
            }
        } catch (Exception e) {
            // Any failure here, such as a missing database or a row that is not JSON, fails the
            // test.
            throw new AssertionError(e);
        }
        return rows;
    }

    private static void awaitAgentThread() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // The latch is counted down when the pool reaches this task. The test fails if that takes
        // longer than 10 s.
        ThreadPoolsUtils.getInstance().execute(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls every 25 ms, up to 200 times (about 5 s), then checks once more so that a
        // condition never met fails the test.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
        }
        assertTrue(condition.getAsBoolean());
    }
}
