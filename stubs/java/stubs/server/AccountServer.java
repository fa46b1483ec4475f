// Stand-in for the channel SDK's account server: switches, login, bind, bind info, delete, the
// WeChat ticket and token exchange, WeChat's user info, and the agreement/privacy/account pages.
// Answers are computed from the requests; accounts live in memory for the run.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountServer {
    private static final Map<String, JSONObject> accounts = new HashMap<>();
    // age and this month's paid amount by user name, as real-name registration set them
    private static final Map<String, int[]> realNames = new HashMap<>();

    public static void register(HttpServer s) {
        s.createContext("/account/", AccountServer::handle);
        s.createContext("/sns/userinfo", AccountServer::handle);
    }

    private static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String body = StubServer.body(ex);
        String answer;
        try {
            synchronized (accounts) {
                answer = answer(path, body);
            }
        } catch (JSONException e) {
            answer = "{\"code\":400,\"msg\":\"bad request\"}";
        }
        StubServer.send(ex, answer == null ? 404 : 200, answer == null ? "not found" : answer);
    }

    private static String answer(String path, String body) throws JSONException {
        Map<String, String> query = StubServer.form(body);
        switch (path) {
            case "/account/switches": {
                JSONObject req = new JSONObject(body);
                return new JSONObject().put("code", 0).put("gameid", req.optString("gameid"))
                        .put("channel", req.optString("channel")).put("wxpay", 1).put("alipay", 1).put("h5pay", 0)
                        .put("tapLogin", 1).put("antiAddiction", 1).put("realName", 1)
                        .put("tapMode", "taptap".equals(req.optString("channel")) ? 1 : 0).toString();
            }
            case "/account/realname": {
                JSONObject req = new JSONObject(body);
                realNames.put(req.getString("userName"), new int[]{req.getInt("age"), req.optInt("monthPaid")});
                return "{\"code\":0}";
            }
            case "/account/login":
                return login(new JSONObject(body));
            case "/account/bind":
            case "/account/bindinfo":
            case "/account/delete":
                return session(path, new JSONObject(body));
            case "/account/wxticket":
                if (!query.containsKey("appid")) {
                    return "{\"errcode\":40013,\"errmsg\":\"invalid appid\"}";
                }
                return new JSONObject().put("errcode", 0)
                        .put("ticket", "tkt_" + hex(query.get("appid") + query.get("gameid") + System.nanoTime())).toString();
            case "/account/wxtoken": {
                JSONObject req = new JSONObject(body);
                if (req.optString("code").isEmpty()) {
                    return "{\"errcode\":40029,\"errmsg\":\"invalid code\"}";
                }
                return new JSONObject().put("access_token", "wxat_" + hex(req.getString("code")))
                        .put("openid", "wxo_" + hex(req.optString("appid") + req.getString("code")))
                        .put("expires_in", 7200).toString();
            }
            case "/sns/userinfo": {
                String openId = query.get("openid");
                // Only the presence of access_token is checked, and any value is accepted, unlike
                // WeChat, which rejects an invalid or expired token with an error code.
                if (openId == null || openId.isEmpty() || !query.containsKey("access_token")) {
                    return "{\"errcode\":41001,\"errmsg\":\"access_token missing\"}";
                }
                return new JSONObject().put("openid", openId).put("unionid", "wxu_" + hex(openId))
                        .put("nickname", "WX" + openId.substring(Math.max(0, openId.length() - 4))).toString();
            }
            case "/account/agreement":
            case "/account/privacy":
            case "/account/center":
                return "<html><body><h1>" + path.substring(9) + "</h1><p>" + body + "</p></body></html>";
            default:
                return null;
        }
    }

    /**
     * The account of (accountType, userName), made on its first login; a new token each login.
     */
    private static String login(JSONObject req) throws JSONException {
        String userName = req.optString("userName");
        if (userName.isEmpty() || !req.has("accountType")) {
            return "{\"code\":1,\"msg\":\"no account\"}";
        }
        int accountType = req.getInt("accountType");
        String userId = "u" + hex(accountType + ":" + userName);
        JSONObject account = accounts.get(userId);
        if (account == null) {
            account = new JSONObject().put("userName", userName).put("accountType", accountType)
                    .put("binds", new JSONObject());
            accounts.put(userId, account);
        }
        String token = "tk" + hex(userId + System.nanoTime());
        account.put("token", token);
        int[] realName = realNames.containsKey(userName) ? realNames.get(userName) : new int[]{-1, 0};
        int age = realName[0];
        int single = age < 0 || age >= 18 ? 0 : age < 8 ? 0 : age < 16 ? 50 : 100;
        int month = age < 0 || age >= 18 ? 0 : age < 8 ? 0 : age < 16 ? 200 : 400;
        return new JSONObject().put("code", 0).put("userId", userId).put("token", token)
                .put("accountType", accountType).put("age", age).put("singlePayLimit", single)
                .put("monthLimit", month).put("monthPaid", realName[1]).toString();
    }

    private static String session(String path, JSONObject req) throws JSONException {
        String userId = req.optString("userId");
        JSONObject account = accounts.get(userId);
        if (account == null || !account.optString("token").equals(req.optString("token"))) {
            return new JSONObject().put("code", 2).put("userId", userId).put("msg", "not logged in").toString();
        }
        JSONObject binds = account.getJSONObject("binds");
        if (path.equals("/account/delete")) {
            accounts.remove(userId);
            return new JSONObject().put("code", 0).put("userId", userId).put("deleted", true).toString();
        }
        if (path.equals("/account/bind")) {
            binds.put(req.getString("bindType"), req.optInt("accountType") + ":" + req.optString("userName"));
        }
        return new JSONObject().put("code", 0).put("userId", userId).put("binds", binds).toString();
    }

    private static String hex(String text) {
        return Integer.toHexString(text.hashCode());
    }
}
