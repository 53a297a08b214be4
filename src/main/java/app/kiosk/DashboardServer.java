/*
 * Serves a small HTTP API for the kiosk, with every request going through serve. It maps the numeric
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

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import fi.iki.elonen.NanoHTTPD;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * HTTP server for remote dashboard access.
 * Only accepts connections from localhost (127.0.0.1 / ::1).
 * All endpoints require a valid token.
 */
public final class DashboardServer extends NanoHTTPD {
    private static final String TAG = "DashboardHttpServer";
    /**
     * Application context rather than an activity, used for preference lookups and for sending
     * broadcasts independently of any screen's lifecycle.
     */
    public final Context appContext;
    public final Gson gson;
    /**
     * Its prefs are pointed at "piko_usage" in the constructor, and handleSync reads through them
     * after calling resetDailyStatsIfNeeded.
     */
    public final AppRegistry usage;
    public final ProfileStore profileStore;

    /**
     * The usage registry's prefs must be assigned here before any request reaches handleSync,
     * which reads usage.prefs directly.
     */
    public DashboardServer(PikoApplication application) {
        super(9120);
        this.appContext = application.getApplicationContext();
        gson = new Gson();
        application.getSharedPreferences("AppRegistryPrefs", Context.MODE_PRIVATE);
        usage = new AppRegistry();
        usage.prefs = application.getSharedPreferences("piko_usage", Context.MODE_PRIVATE);
        application.getSharedPreferences("AppRegistryPrefs", Context.MODE_PRIVATE);
        profileStore = new ProfileStore(application);
    }

    public final AtomicBoolean initialized = new AtomicBoolean(false);

    @Override
    public final Response serve(IHTTPSession session) {
        String uri = session.getUri();
        String method;
        // Method codes 1 to 16 map to verb names, so code 3 gives "POST". Only GET and POST are
        // routed below; every other verb ends in the 404 reply.
        switch (session.getMethod().ordinal() + 1) {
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
        String clientIp = session.getRemoteIpAddress();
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
            return newFixedLengthResponse(Response.Status.FORBIDDEN, "text/plain", "Localhost connection required");
        }
        
        try {
            String token = extractToken(session);
            SharedPreferences p2 = appContext.getSharedPreferences("piko_pairing", Context.MODE_PRIVATE);
            String savedToken = p2.getString("pair_token", null);
            // An unpaired server refuses every request with 401 before any comparison, so an empty
            // client token can never match a missing stored one.
            if (savedToken == null || savedToken.isEmpty()) {
                Log.w(TAG, "Server not paired - no token configured");
                return newFixedLengthResponse(Response.Status.UNAUTHORIZED, "application/json",
                        "{\"error\":\"Unauthorized\",\"message\":\"Server not configured - pair with parent app\"}");
            }
            
            // The comparison is exact string equality. A null token, from an empty query list,
            // fails here.
            if (token == null || !savedToken.equals(token)) {
                Log.w(TAG, "Unauthorized access attempt from " + clientIp);
                return newFixedLengthResponse(Response.Status.UNAUTHORIZED, "application/json",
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
            
            return newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "Not Found");
            
        } catch (Exception e) {
            Log.e(TAG, "Error handling request", e);
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, "application/json",
                    "{\"status\":\"error\",\"message\":\"Server error\"}");
        }
    }
    
    /**
     * The header is looked up by the lowercase key "authorization", and the "Bearer " prefix is
     * case-sensitive. Its 7 characters are dropped, so "Bearer abc" gives "abc". Without such a
     * header, the first "token" query value is used. A missing parameter yields "" through the
     * singleton default, and "" then fails the token check.
     */
    public static String extractToken(IHTTPSession session) {
        Map<String, String> headers = session.getHeaders();
        Map<String, List<String>> params = session.getParameters();
        
        String authHeader = headers.get("authorization");
        if (authHeader != null && authHeader.startsWith("Bearer ")) {
            return authHeader.substring(7);
        }
        
        List<String> tokenList = params.getOrDefault("token", Collections.singletonList(""));
        return tokenList.isEmpty() ? null : tokenList.get(0);
    }
    
    /**
     * The reply carries "timestamp" as epoch milliseconds, "connected" as true, and "children" as
     * a JSON array holding one ChildSummary(0) with the active profile and today's counters.
     */
    public final Response handleSync() {
        JsonObject json = new JsonObject();
        json.add("timestamp", new JsonPrimitive(System.currentTimeMillis()));
        json.add("connected", new JsonPrimitive(true));
        
        ChildSummary[] children = {new ChildSummary(0)};
        
        children[0].profile = profileStore.getActiveProfile();
        
        usage.resetDailyStatsIfNeeded();
        SharedPreferences usagePrefs = usage.prefs;
        children[0].todayTotalMs = usagePrefs.getLong("today_total_ms", 0);
        usage.resetDailyStatsIfNeeded();
        children[0].todayCreativeMs = usagePrefs.getLong("today_creative_ms", 0);
        usage.resetDailyStatsIfNeeded();
        children[0].todayReadingMs = usagePrefs.getLong("today_reading_ms", 0);
        usage.resetDailyStatsIfNeeded();
        children[0].todayAppsCount = usagePrefs.getInt("today_apps_count", 0);
        usage.resetDailyStatsIfNeeded();
        children[0].creationAppsCount = usagePrefs.getInt("creation_apps_count", 0);
        
        // Serialize the children array into a JSON tree
        json.add("children", gson.toJsonTree(children, ChildSummary[].class));
        
        StringWriter writer = new StringWriter();
        try {
            // An IOException while writing is rethrown as JsonIOException. Because nothing in this method
            // declares it, it propagates unchecked to serve's catch.
            gson.toJson(json, gson.newJsonWriter(writer));
        } catch (IOException e) {
            throw new JsonIOException(e);
        }
        String responseJson = writer.toString();
        return newFixedLengthResponse(Response.Status.OK, "text/html", responseJson);
    }
    
    /**
     * Reads the whole body as one string and answers 400 for an empty body. It also answers 400
     * for text that fails to parse or that is not a JSON object, because the cast sits inside the
     * same try.
     */
    public final Response handleCommand(IHTTPSession session) {
        try {
            InputStream is = session.getInputStream();
            byte[] buffer = new byte[Integer.parseInt(session.getHeaders().getOrDefault("content-length", "0"))];
            new DataInputStream(is).readFully(buffer);
            String body = new String(buffer, StandardCharsets.UTF_8);
            
            if (body.isEmpty()) {
                return newFixedLengthResponse(Response.Status.BAD_REQUEST, "application/json",
                        "{\"status\":\"error\",\"message\":\"Empty request body\"}");
            }
            
            JsonObject json;
            try {
                json = (JsonObject) gson.fromJson(body, JsonElement.class);
            } catch (Exception e) {
                return newFixedLengthResponse(Response.Status.BAD_REQUEST, "application/json",
                        "{\"status\":\"error\",\"message\":\"Invalid JSON\"}");
            }
            
            JsonObject members = json;
            // A missing "cmd" becomes "", which lands in the default branch and returns "Unknown
            // command".
            String cmd = members.has("cmd") ? members.get("cmd").getAsString() : "";
            
            switch (cmd) {
                // The reason defaults to "parent_request". setPackage restricts the TIME_LOCK
                // broadcast to receivers inside this app.
                case "lock_now":
                    String reason = members.has("reason") ? 
                        members.get("reason").getAsString() : "parent_request";
                    
                    Intent lockIntent = new Intent("com.example.mykidsshield.TIME_LOCK");
                    lockIntent.setPackage(appContext.getPackageName());
                    lockIntent.putExtra("reason", reason);
                    appContext.sendBroadcast(lockIntent);
                    
                    Log.i(TAG, "Lock requested: " + reason);
                    return newFixedLengthResponse(Response.Status.OK, "application/json",
                            "{\"status\":\"ok\",\"action\":\"lock_now\"}");
                    
                // A missing bonus_ms gives 0, which is still broadcast and still answered with ok.
                // For example, {"cmd":"add_time","bonus_ms":600000} sends 600000.
                case "add_time":
                    long bonus = members.has("bonus_ms") ? 
                        members.get("bonus_ms").getAsLong() : 0;
                    
                    sendBonusTime(bonus);
                    return newFixedLengthResponse(Response.Status.OK, "application/json",
                            "{\"status\":\"ok\",\"action\":\"add_time\"}");
                    
                default:
                    return newFixedLengthResponse(Response.Status.BAD_REQUEST, "application/json",
                            "{\"status\":\"error\",\"message\":\"Unknown command\"}");
            }
            
        } catch (Exception e) {
            Log.e(TAG, "Error handling command", e);
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, "application/json",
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
