/*
 * Serves a small HTTP API for the kiosk, with every request going through e. It maps the numeric
 * method code to a verb name and refuses any client that is not on a loopback address. It then
 * checks a token from the Authorization header or the token query parameter against "pair_token"
 * in the "piko_pairing" preferences. Only after that does it route the request: GET /sync returns
 * a JSON status object with a serialized children array, and POST /command parses a JSON body and
 * turns lock_now or add_time into broadcasts limited to this package. The serializer and stores
 * built in the constructor are shared by all requests.
 */
package app.kiosk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import app.model.ChildSummary;

import com.ali.mykidsshield.PikoApplication;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * HTTP server for remote dashboard access.
 * Only accepts connections from localhost (127.0.0.1 / ::1).
 * All endpoints require a valid token.
 */
public final class DashboardServer extends h3.k_2 {
    private static final String TAG = "DashboardHttpServer";
    /**
     * Application context rather than an activity, used for preference lookups and for sending
     * broadcasts independently of any screen's lifecycle.
     */
    public final Context appContext;
    public final s2.d_2 gson;
    /**
     * Its prefs are pointed at "piko_usage" in the constructor, and handleSync reads through them
     * after calling resetDailyStatsIfNeeded.
     */
    public final AppRegistry usage;
    public final androidx.emoji2.text.v_2 profileStore;

    /**
     * The usage registry's prefs must be assigned here before any request reaches handleSync,
     * which reads usage.prefs directly.
     */
    public DashboardServer(PikoApplication application) {
        c = new d1.c_2(1);
        this.appContext = application.getApplicationContext();
        gson = new s2.d_2();
        application.getSharedPreferences("AppRegistryPrefs", Context.MODE_PRIVATE);
        usage = new AppRegistry();
        usage.prefs = application.getSharedPreferences("piko_usage", Context.MODE_PRIVATE);
        application.getSharedPreferences("AppRegistryPrefs", Context.MODE_PRIVATE);
        profileStore = new androidx.emoji2.text.v_2(application);
    }

    public final AtomicBoolean initialized = new AtomicBoolean(false);

    @Override
    public final h3.h_2 e(h3.d_2 session) {
        String uri = session.f;
        String method;
        // Method codes 1 to 16 map to verb names, so code 3 gives "POST". Only GET and POST are
        // routed below; every other verb ends in the 404 reply.
        switch (session.g_2) {
            case 1:
                method = "GET";
                break;
            case 2:
                method = "PUT";
                break;
            case 3:
                method = "POST";
                break;
            case 4:
                method = "DELETE";
                break;
            case 5:
                method = "HEAD";
                break;
            case 6:
                method = "OPTIONS";
                break;
            case 7:
                method = "TRACE";
                break;
            case 8:
                method = "CONNECT";
                break;
            case 9:
                method = "PATCH";
                break;
            case 10:
                method = "PROPFIND";
                break;
            case 11:
                method = "PROPPATCH";
                break;
            case 12:
                method = "MKCOL";
                break;
            case 13:
                method = "MOVE";
                break;
            case 14:
                method = "COPY";
                break;
            case 15:
                method = "LOCK";
                break;
            case 16:
                method = "UNLOCK";
                break;
            default:
                throw null;
        }
        
        // Get client IP and verify localhost only
        String clientIp = session.k;
        boolean isLocalhost = false;
        try {
            InetAddress clientAddr = InetAddress.getByName(clientIp);
            InetAddress.getLoopbackAddress();
            isLocalhost = clientAddr.isLoopbackAddress();
        } catch (Exception e) {
            Log.w(TAG, "Failed to parse IP: " + clientIp);
        }
        
        if (!isLocalhost) {
            Log.w(TAG, "Rejected non-localhost connection from " + clientIp);
            return h3.k_2.c(h3.g.FORBIDDEN, "text/plain", "Localhost connection required");
        }
        
        try {
            String token = extractToken(session);
            SharedPreferences p2 = appContext.getSharedPreferences("piko_pairing", Context.MODE_PRIVATE);
            String savedToken = p2.getString("pair_token", null);
            // An unpaired server refuses every request with 401 before any comparison, so an empty
            // client token can never match a missing stored one.
            if (savedToken == null || savedToken.isEmpty()) {
                Log.w(TAG, "Server not paired - no token configured");
                return h3.k_2.c(h3.g.UNAUTHORIZED, "application/json",
                        "{\"error\":\"Unauthorized\",\"message\":\"Server not configured - pair with parent app\"}");
            }
            
            // The comparison is exact string equality. A null token, from an empty query list,
            // fails here.
            if (token == null || !savedToken.equals(token)) {
                Log.w(TAG, "Unauthorized access attempt from " + clientIp);
                return h3.k_2.c(h3.g.UNAUTHORIZED, "application/json",
                        "{\"error\":\"Unauthorized\",\"message\":\"Invalid or missing token\"}");
            }
            
            // The whole URI is matched exactly, so "/sync/" or "/sync" with POST falls through to
            // 404.
            if ("/sync".equals(uri) && "GET".equals(method)) {
                return handleSync();
            }
            
            if ("/command".equals(uri) && "POST".equals(method)) {
                return handleCommand(session);
            }
            
            return h3.k_2.c(h3.g.NOT_FOUND, "text/plain", "Not Found");
            
        } catch (Exception e) {
            Log.e(TAG, "Error handling request", e);
            return h3.k_2.c(h3.g.INTERNAL_ERROR, "application/json",
                    "{\"status\":\"error\",\"message\":\"Server error\"}");
        }
    }
    
    /**
     * The header is looked up by the lowercase key "authorization", and the "Bearer " prefix is
     * case-sensitive. Its 7 characters are dropped, so "Bearer abc" gives "abc". Without such a
     * header, the first "token" query value is used. A missing parameter yields "" through the
     * singleton default, and "" then fails the token check.
     */
    public static String extractToken(h3.d_2 session) {
        Map<String, String> headers = session.i;
        Map<String, List<String>> params = session.h;
        
        String authHeader = headers.get("authorization");
        if (authHeader != null && authHeader.startsWith("Bearer ")) {
            return authHeader.substring(7);
        }
        
        List<String> tokenList = params.getOrDefault("token", Collections.singletonList(""));
        return tokenList.isEmpty() ? null : tokenList.get(0);
    }
    
    /**
     * The reply carries "timestamp" as epoch milliseconds, "connected" as true, and "children" as
     * a JSON array built from a single default ChildSummary(0).
     */
    public final h3.h_2 handleSync() {
        s2.i_2 json = new s2.i_2();
        json.c("timestamp", new s2.j_2(System.currentTimeMillis()));
        json.c("connected", new s2.j_2(true));
        
        ChildSummary[] children = {new ChildSummary(0)};
        
        profileStore.i();
        
        usage.resetDailyStatsIfNeeded();
        SharedPreferences usagePrefs = usage.prefs;
        usagePrefs.getLong("today_total_ms", 0);
        usage.resetDailyStatsIfNeeded();
        usagePrefs.getLong("today_creative_ms", 0);
        usage.resetDailyStatsIfNeeded();
        usagePrefs.getLong("today_reading_ms", 0);
        usage.resetDailyStatsIfNeeded();
        usagePrefs.getInt("today_apps_count", 0);
        usage.resetDailyStatsIfNeeded();
        usagePrefs.getInt("creation_apps_count", 0);
        
        // Serialize the children array into a JSON tree
        v2.f treeWriter = new v2.f();
        gson.g(children, ChildSummary[].class, treeWriter);
        ArrayList pending = treeWriter.l;
        if (!pending.isEmpty()) {
            throw new IllegalStateException("Expected one JSON element but was " + pending);
        }
        // treeWriter.n holds the finished tree for the children array.
        json.c("children", treeWriter.n);
        
        StringWriter writer = new StringWriter();
        try {
            if (false) {
                throw (IOException) null;
            }
            // An IOException while writing is rethrown as s2.g. Because nothing in this method
            // declares it, it propagates unchecked to e's catch.
            gson.f(gson.e(writer), json);
        } catch (IOException e) {
            throw new s2.g(e);
        }
        String responseJson = writer.toString();
        return h3.k_2.c(h3.g.OK, "text/html", responseJson);
    }
    
    /**
     * Reads the whole body as one string and answers 400 for an empty body. It also answers 400
     * for text that fails to parse or that is not a JSON object, because the cast sits inside the
     * same try.
     */
    public final h3.h_2 handleCommand(h3.d_2 session) {
        try {
            BufferedInputStream is = session.c;
            Scanner s = new Scanner(is).useDelimiter("\\\\A");
            String body = s.hasNext() ? s.next() : "";
            
            if (body.isEmpty()) {
                return h3.k_2.c(h3.g.BAD_REQUEST, "application/json",
                        "{\"status\":\"error\",\"message\":\"Empty request body\"}");
            }
            
            s2.i_2 json;
            try {
                json = (s2.i_2) gson.b(body);
            } catch (Exception e) {
                return h3.k_2.c(h3.g.BAD_REQUEST, "application/json",
                        "{\"status\":\"error\",\"message\":\"Invalid JSON\"}");
            }
            
            u2.n_2 members = json.a;
            // A missing "cmd" becomes "", which lands in the default branch and returns "Unknown
            // command".
            String cmd = members.containsKey("cmd") ? ((s2.f) members.get("cmd")).b() : "";
            
            switch (cmd) {
                // The reason defaults to "parent_request". setPackage restricts the TIME_LOCK
                // broadcast to receivers inside this app.
                case "lock_now":
                    String reason = members.containsKey("reason") ? 
                        ((s2.f) members.get("reason")).b() : "parent_request";
                    
                    Intent lockIntent = new Intent("com.example.mykidsshield.TIME_LOCK");
                    lockIntent.setPackage(appContext.getPackageName());
                    lockIntent.putExtra("reason", reason);
                    appContext.sendBroadcast(lockIntent);
                    
                    Log.i(TAG, "Lock requested: " + reason);
                    return h3.k_2.c(h3.g.OK, "application/json",
                            "{\"status\":\"ok\",\"action\":\"lock_now\"}");
                    
                // A missing bonus_ms gives 0, which is still broadcast and still answered with ok.
                // For example, {"cmd":"add_time","bonus_ms":600000} sends 600000.
                case "add_time":
                    long bonus = members.containsKey("bonus_ms") ? 
                        ((s2.f) members.get("bonus_ms")).a() : 0;
                    
                    sendBonusTime(bonus);
                    return h3.k_2.c(h3.g.OK, "application/json",
                            "{\"status\":\"ok\",\"action\":\"add_time\"}");
                    
                default:
                    return h3.k_2.c(h3.g.BAD_REQUEST, "application/json",
                            "{\"status\":\"error\",\"message\":\"Unknown command\"}");
            }
            
        } catch (Exception e) {
            Log.e(TAG, "Error handling command", e);
            return h3.k_2.c(h3.g.INTERNAL_ERROR, "application/json",
                    "{\"status\":\"error\",\"message\":\"Server error\"}");
        }
    }
    
    /**
     * Broadcasts BONUS_TIME_ADDED with a long "bonus_ms" extra, scoped to this package, which is
     * the same action KioskBroadcastReceiver relays.
     */
    public final void sendBonusTime(long bonusMs) {
        Intent intent = new Intent("com.example.mykidsshield.BONUS_TIME_ADDED");
        intent.setPackage(appContext.getPackageName());
        intent.putExtra("bonus_ms", bonusMs);
        appContext.sendBroadcast(intent);
        Log.i(TAG, "Bonus time added: " + bonusMs + "ms");
    }
}
