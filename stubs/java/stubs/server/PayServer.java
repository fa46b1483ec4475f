// Stand-in for the channel SDK's pay server (the real one is not reachable here): it makes WeChat and
// Alipay orders from what it is sent and answers order checks. An order stays unpaid (NOTPAY /
// TRADE_CLOSED) unless a test's own call markPaid(order) says otherwise.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class PayServer {
    // Kept in the system properties so a server started from another class loader (another
    // Robolectric sandbox) and the test reading them share one copy.
    /** Every request: {path, body}. */
    public static final List<String[]> requests = shared("stubs.server.PayServer.requests");
    private static final List<String> orders = shared("stubs.server.PayServer.orders");
    private static final List<String> paid = shared("stubs.server.PayServer.paid");

    @SuppressWarnings("unchecked")
    private static synchronized <T> List<T> shared(String key) {
        Object list = System.getProperties().get(key);
        if (list == null) {
            list = Collections.synchronizedList(new ArrayList<T>());
            System.getProperties().put(key, list);
        }
        return (List<T>) list;
    }

    public static void register(HttpServer s) {
        s.createContext("/wxpay/v3/pay", ex -> answer(ex, PayServer::wxPay));
        s.createContext("/alipaynew/pay", ex -> answer(ex, PayServer::aliPay));
        s.createContext("/wxpay/v3/check", ex -> answer(ex, req -> check(req, "SUCCESS", "NOTPAY", "trade_state")));
        s.createContext("/alipaynew/check", ex -> answer(ex, req -> check(req, "TRADE_SUCCESS", "TRADE_CLOSED", "result")));
    }

    /** A test's own call: the order counts as paid from now on. */
    public static void markPaid(String orderId) {
        paid.add(orderId);
    }

    /** The last body sent to path, or null. */
    public static String lastBody(String path) {
        synchronized (requests) {
            for (int i = requests.size() - 1; i >= 0; i--) {
                if (requests.get(i)[0].equals(path)) {
                    return requests.get(i)[1];
                }
            }
        }
        return null;
    }

    private interface Handler {
        JSONObject handle(JSONObject req) throws JSONException;
    }

    private static void answer(HttpExchange ex, Handler handler) throws IOException {
        String body = StubServer.body(ex);
        requests.add(new String[]{ex.getRequestURI().getPath(), body});
        JSONObject res;
        try {
            JSONObject req = body.trim().startsWith("{") ? new JSONObject(body)
                    : new JSONObject((Map<?, ?>) StubServer.form(body));
            res = handler.handle(req);
        } catch (JSONException | RuntimeException e) {
            res = fail("bad request: " + e.getMessage());
        }
        StubServer.send(ex, 200, res.toString());
    }

    private static JSONObject wxPay(JSONObject req) throws JSONException {
        String orderId = req.optString("orderid");
        String appId = req.optString("appid");
        String fen = req.optString("money");
        if (orderId.isEmpty() || appId.isEmpty() || !fen.matches("[1-9][0-9]*")) {
            return fail("orderid, appid and money (fen) are needed");
        }
        orders.add(orderId);
        String prepayId = "wx" + md5(orderId + "|" + fen + "|" + req.optString("attach")).substring(0, 24);
        JSONObject res = new JSONObject().put("code", 0);
        if ("wap".equals(req.optString("trade_type"))) {
            return res.put("H5Url", StubServer.URL + "/wxpay/v3/h5?prepay_id=" + prepayId)
                    .put("Referer", StubServer.URL);
        }
        String nonceStr = md5(prepayId).substring(0, 16);
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        String merchantId = "m2mch" + req.optString("gameid");
        String sign = md5("appid=" + appId + "&noncestr=" + nonceStr + "&package=Sign=WXPay&partnerid="
                + merchantId + "&prepayid=" + prepayId + "&timestamp=" + timestamp).toUpperCase();
        return res.put("prepay_id", prepayId).put("noncestr", nonceStr).put("timestamp", timestamp)
                .put("sign", sign).put("merchant_id", merchantId);
    }

    private static JSONObject aliPay(JSONObject req) throws JSONException {
        String orderId = req.optString("orderid");
        BigDecimal yuan;
        try {
            yuan = new BigDecimal(req.optString("money"));
        } catch (NumberFormatException e) {
            return fail("money (yuan) is needed");
        }
        if (orderId.isEmpty() || yuan.signum() <= 0) {
            return fail("orderid and money (yuan) are needed");
        }
        orders.add(orderId);
        String biz = new JSONObject().put("out_trade_no", orderId).put("total_amount", yuan.toPlainString())
                .put("subject", req.optString("subject")).put("body", req.optString("body"))
                .put("passback_params", req.optString("params")).toString();
        String content = "app_id=m2ali" + req.optString("gameid") + "&biz_content=" + biz
                + "&charset=utf-8&method=alipay.trade." + ("wap".equals(req.optString("payfrom")) ? "wap" : "app")
                + ".pay&notify_url=" + req.optString("notifyurl") + "&sign_type=RSA2&version=1.0";
        JSONObject res = new JSONObject().put("code", 0);
        if ("wap".equals(req.optString("payfrom"))) {
            return res.put("strform", "<form name=\"punchout_form\" method=\"post\" action=\"" + StubServer.URL
                    + "/alipaynew/h5\"><input type=\"hidden\" name=\"biz_content\" value=\""
                    + biz.replace("\"", "&quot;") + "\"></form><script>document.forms[0].submit();</script>");
        }
        StringBuilder encoded = new StringBuilder();
        for (String pair : content.split("&")) {
            int eq = pair.indexOf('=');
            encoded.append(encoded.length() == 0 ? "" : "&").append(pair, 0, eq + 1)
                    .append(URLEncoder.encode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        // The sign here is the lowercase MD5 hex of the content before URL encoding, unlike the
        // RSA2 sign type the content names, which in Alipay is a Base64 RSA signature over a
        // SHA-256 digest.
        return res.put("result", encoded + "&sign=" + md5(content));
    }

    private static JSONObject check(JSONObject req, String paidState, String unpaidState, String key)
            throws JSONException {
        String orderId = req.optString("orderid");
        if (!orders.contains(orderId) && !paid.contains(orderId)) {
            return fail("no such order: " + orderId);
        }
        return new JSONObject().put("code", 0).put("orderid", orderId)
                .put(key, paid.contains(orderId) ? paidState : unpaidState);
    }

    private static JSONObject fail(String msg) {
        try {
            return new JSONObject().put("code", 1).put("msg", msg);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
