// Stand-in for the game's pay-data server (ChannelAndroid.paydataUrl; the real one is not
// reachable here). It answers {"ret":0,"reslut":<pay data>} computed from the posted form, or
// {"ret":n,"msg":...} when the form lacks what it needs:
//   platform + data (order JSON with its quotes escaped as \")  -> the order JSON with platform and sign
//   platform + acctype + orderid/subject/money/body/params      -> an app-pay order string with sign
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
import java.util.Map;

public class PayDataServer {
    public static final String PATH = "/paydata";

    public static void register(HttpServer s) {
        s.createContext(PATH, PayDataServer::handle);
    }

    private static void handle(HttpExchange ex) throws IOException {
        String answer;
        try {
            answer = answer(StubServer.form(StubServer.body(ex))).toString();
        } catch (JSONException e) {
            answer = "{\"ret\":9,\"msg\":\"" + e.getMessage() + "\"}";
        }
        StubServer.send(ex, 200, answer);
    }

    static JSONObject answer(Map<String, String> form) throws JSONException {
        String platform = form.get("platform");
        if (platform == null || platform.isEmpty()) {
            return fail(1, "no platform");
        }
        if (form.containsKey("data")) {
            JSONObject order;
            try {
                order = new JSONObject(form.get("data").replace("\\\"", "\""));
            } catch (JSONException e) {
                return fail(2, "data is not an order");
            }
            order.put("platform", platform);
            order.put("sign", md5(platform + order.toString()));
            return new JSONObject().put("ret", 0).put("reslut", order.toString());
        }
        for (String key : new String[]{"acctype", "orderid", "subject", "money", "body"}) {
            if (form.get(key) == null || form.get(key).isEmpty()) {
                return fail(1, "no " + key);
            }
        }
        BigDecimal money;
        try {
            money = new BigDecimal(form.get("money"));
        } catch (NumberFormatException e) {
            return fail(3, "bad money");
        }
        if (money.signum() <= 0) {
            return fail(3, "bad money");
        }
        String order = "acctype=" + enc(form.get("acctype"))
                + "&appv=" + enc(form.containsKey("appv") ? form.get("appv") : "")
                + "&out_trade_no=" + enc(form.get("orderid"))
                + "&subject=" + enc(form.get("subject"))
                + "&total_amount=" + money.toPlainString()
                + "&body=" + enc(form.get("body"))
                + "&passback_params=" + enc(form.containsKey("params") ? form.get("params") : "")
                + "&platform=" + enc(platform);
        return new JSONObject().put("ret", 0).put("reslut", order + "&sign=" + md5(order));
    }

    private static JSONObject fail(int ret, String msg) throws JSONException {
        return new JSONObject().put("ret", ret).put("msg", msg);
    }

    private static String enc(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    private static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
