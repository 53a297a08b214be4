/*
 * Robolectric tests that reach the app's embedded NanoHTTPD dashboard server over real loopback
 * HTTP on port 9120. Pairing stores pair_token in piko_pairing, and requests send it as a Bearer
 * header or a token query parameter. GET /sync returns the active profile and today's counters
 * read from piko_usage. POST /command turns lock_now and add_time into app broadcasts. Missing
 * tokens, remote callers, bad bodies and unknown routes get 401, 403, 400 and 404.
 */
package com.ali.mykidsshield;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import app.kiosk.ProfileStore;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fi.iki.elonen.NanoHTTPD;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import model.ProfileEntry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DashboardServerTest {
    /**
     * Robolectric creates the app's own application class, and its setup starts dashboardServer.
     */
    private final PikoApplication app = (PikoApplication) RuntimeEnvironment.getApplication();

    /**
     * Stops a test early when the server did not start, for example because the port was already
     * bound, since the HTTP calls would then reach some other listener.
     */
    @Before
    public void serverStartedByThisApp() {
        assertTrue("port 9120 held elsewhere", app.dashboardServer.initialized.get());
    }

    /**
     * Uses commit rather than apply, so the token is written before the request that uses it is
     * sent.
     */
    private String pair() {
        app.getSharedPreferences("piko_pairing", Context.MODE_PRIVATE).edit().putString("pair_token", "s3cret").commit();
        return "s3cret";
    }

    /**
     * Returns the status code, a space and the body, as in "200 {...}". Bodies of codes 400 and up
     * come from the error stream, because getInputStream throws for them.
     */
    private static String call(String method, String path, String token, String body) throws IOException {
        // NO_PROXY keeps a system proxy from handling the loopback request.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:9120" + path).openConnection(java.net.Proxy.NO_PROXY);
        c.setRequestMethod(method);
        c.setReadTimeout(3000);
        c.setRequestProperty("Connection", "close");
        if (token != null) c.setRequestProperty("Authorization", "Bearer " + token);
        if (body != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(body.getBytes(UTF_8));
        }
        int code = c.getResponseCode();
        try (InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream()) {
            return code + " " + new String(in.readAllBytes(), UTF_8);
        }
    }

    /**
     * Matching the status followed by a space checks the whole code: "40" would not match a "401 "
     * reply.
     */
    private static void check(String response, String status, String text) {
        assertTrue(response, response.startsWith(status + " ") && response.contains(text));
    }

    /**
     * Runs pending main-thread work first, so a broadcast sent by way of the main looper is
     * recorded before the last one is read.
     */
    private Intent lastBroadcast() {
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }

    @Test
    public void syncReportsActiveProfileAndTodaysUsageUntilTerminate() throws IOException {
        String token = pair();
        ProfileEntry profile = new ProfileEntry();
        profile.id = "p1";
        profile.name = "Lina";
        ProfileStore profiles = new ProfileStore(app);
        // saveProfiles only serializes the list, and activateProfile reloads it into a new
        // ArrayList, so passing an immutable List.of works.
        profiles.saveProfiles(List.of(profile));
        profiles.activateProfile("p1");
        String today = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date());
        // Setting last_date to today makes the stored counters count as today's usage.
        app.getSharedPreferences("piko_usage", Context.MODE_PRIVATE).edit().putString("last_date", today)
                .putLong("today_total_ms", 5000).putLong("today_reading_ms", 2000).putInt("today_apps_count", 3).commit();

        // Here the token comes as a query parameter. The later call sends it in the Authorization
        // header instead.
        String response = call("GET", "/sync?token=" + token, null, null);
        check(response, "200", "\"connected\":true");
        // substring(4) removes the "200 " prefix that call adds.
        JsonObject json = JsonParser.parseString(response.substring(4)).getAsJsonObject();
        assertTrue(Math.abs(json.get("timestamp").getAsLong() - System.currentTimeMillis()) < 60_000);
        JsonObject child = json.getAsJsonArray("children").get(0).getAsJsonObject();
        assertEquals(1, json.getAsJsonArray("children").size());
        assertEquals("Lina", child.getAsJsonObject("profile").get("name").getAsString());
        assertEquals(5000, child.get("todayTotalMs").getAsLong());
        assertEquals(2000, child.get("todayReadingMs").getAsLong());
        assertEquals(3, child.get("todayAppsCount").getAsInt());

        // With an old last_date the counters are reported as zero. The trailing comma in the match
        // keeps a larger number that starts with 0 from passing.
        app.getSharedPreferences("piko_usage", Context.MODE_PRIVATE).edit().putString("last_date", "20000101").commit();
        check(call("GET", "/sync", token, null), "200", "\"todayTotalMs\":0,");

        // onTerminate stops the server and clears initialized. Robolectric gives each test a new
        // application, so the tests that follow are not affected.
        app.onTerminate();
        assertFalse(app.dashboardServer.initialized.get());
        assertFalse(app.dashboardServer.isAlive());
    }

    @Test
    public void commandsBroadcastLockAndBonusTime() throws IOException {
        String token = pair();
        // lock_now broadcasts TIME_LOCK and passes the reason along.
        check(call("POST", "/command", token, "{\"cmd\":\"lock_now\",\"reason\":\"bedtime\"}"), "200", "\"status\":\"ok\"");
        Intent lock = lastBroadcast();
        assertEquals("com.example.mykidsshield.TIME_LOCK", lock.getAction());
        assertEquals("bedtime", lock.getStringExtra("reason"));

        // Without a reason the broadcast carries "parent_request".
        check(call("POST", "/command", token, "{\"cmd\":\"lock_now\"}"), "200", "lock_now");
        assertEquals("parent_request", lastBroadcast().getStringExtra("reason"));

        // add_time sends BONUS_TIME_ADDED with bonus_ms as a long, limited to this app's package.
        // AppEventReceiver kind 2 reads it and adds it to the allowance.
        check(call("POST", "/command", token, "{\"cmd\":\"add_time\",\"bonus_ms\":600000}"), "200", "add_time");
        Intent bonus = lastBroadcast();
        assertEquals("com.example.mykidsshield.BONUS_TIME_ADDED", bonus.getAction());
        assertEquals(600000L, bonus.getLongExtra("bonus_ms", -1));
        assertEquals(app.getPackageName(), bonus.getPackage());
    }

    @Test
    public void refusesRemoteUnpairedAndUnauthorizedClients() throws IOException {
        // Before any pairing token is stored, every token gets "Server not configured".
        check(call("GET", "/sync", "anything", null), "401", "Server not configured");
        String token = pair();
        check(call("GET", "/sync", null, null), "401", "Invalid or missing token");
        check(call("GET", "/sync", "wrong", null), "401", "Invalid or missing token");
        check(call("GET", "/sync?token=wrong", null, null), "401", "Invalid or missing token");

        // Real connections here always come from loopback, so a proxy session with a non-local
        // address and the valid token is passed to serve() directly. Methods not listed return
        // null.
        NanoHTTPD.IHTTPSession remote = (NanoHTTPD.IHTTPSession) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {NanoHTTPD.IHTTPSession.class}, (proxy, m, args) -> switch (m.getName()) {
                    case "getUri" -> "/sync";
                    case "getMethod" -> NanoHTTPD.Method.GET;
                    case "getRemoteIpAddress" -> "192.0.2.7";
                    case "getHeaders" -> Map.of("authorization", "Bearer " + token);
                    case "getParameters" -> Collections.emptyMap();
                    default -> null;
                });
        // A valid token is not enough: a non-local caller gets 403.
        assertEquals(NanoHTTPD.Response.Status.FORBIDDEN, app.dashboardServer.serve(remote).getStatus());
    }

    @Test
    public void badCommandsGet400AndOtherRoutes404() throws IOException {
        String token = pair();
        // An empty body, truncated JSON and a JSON array each get 400, and so does a well-formed
        // command with an unknown name.
        check(call("POST", "/command", token, ""), "400", "Empty request body");
        check(call("POST", "/command", token, "{\"cmd\":"), "400", "Invalid JSON");
        check(call("POST", "/command", token, "[1]"), "400", "Invalid JSON");
        check(call("POST", "/command", token, "{\"cmd\":\"reboot\"}"), "400", "Unknown command");
        // Routes match both the method and the exact path, so a trailing slash or another method
        // gets 404.
        check(call("POST", "/sync", token, "{}"), "404", "Not Found");
        check(call("GET", "/command", token, null), "404", "Not Found");
        check(call("GET", "/sync/", token, null), "404", "Not Found");
        check(call("DELETE", "/sync", token, null), "404", "Not Found");
        // None of the rejected requests sent a broadcast.
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
    }
}
