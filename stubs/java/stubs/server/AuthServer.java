// Stand-in for the carrier auth server that com.sdk.session.SessionInfo asks for a login token.
// Plain own code for local runs and tests; not the carrier's service.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * /sdk/auth/token, form appId, timestamp, loginType, sign = md5hex(appId + timestamp + appKey).
 * Answers 200 {"code":0,"msg":"ok","token":md5hex(appId|timestamp|loginType|appKey)}; 400 code 40001
 * for a missing or malformed parameter; 401 code 40101 for an unknown app or a wrong sign.
 */
public class AuthServer {

    /** Known apps: appId -> appKey. */
    public static final Map<String, String> apps = new ConcurrentHashMap<>();
    /** Every form received, in order. */
    public static final List<Map<String, String>> requests = Collections.synchronizedList(new ArrayList<>());

    public static void register(HttpServer s) {
        s.createContext("/sdk/auth/token", AuthServer::handle);
    }

    static void handle(HttpExchange ex) throws IOException {
        Map<String, String> form = StubServer.form(StubServer.body(ex));
        requests.add(form);
        String appId = form.get("appId");
        String time = form.get("timestamp");
        String type = form.get("loginType");
        String sign = form.get("sign");
        String key = appId == null ? null : apps.get(appId);
        Map<String, Object> answer = new HashMap<>();
        int http = 200;
        if (appId == null || appId.isEmpty() || sign == null || time == null || !time.matches("\\d+")
                || type == null || !type.matches("-?\\d+")) {
            http = 400;
            answer.put("code", 40001);
            answer.put("msg", "missing or malformed parameter");
        } else if (key == null || !md5(appId + time + key).equals(sign)) {
            http = 401;
            answer.put("code", 40101);
            answer.put("msg", "unknown app or wrong sign");
        } else {
            answer.put("code", 0);
            answer.put("msg", "ok");
            answer.put("token", md5(appId + "|" + time + "|" + type + "|" + key));
        }
        StubServer.send(ex, http, new JSONObject(answer).toString());
    }

    static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
