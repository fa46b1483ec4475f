/*
 * Holds one purchase order parsed from a JSON string and writes part of it back out as JSON.
 * Thirteen keys, from iapId to vipLevel, are read with getString and must be present. payType,
 * sandbox, audit, account, sign and notify_url are optional and keep their defaults when absent.
 * The setters record the purchase outcome (receipt, result, pay type, code) before toJson is
 * called.
 */
package com.m2.m2frame;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderInfo {

    public String iapId = "";
    public String orderId = "";
    public String productId = "";
    public String productName = "";
    public String productDes = "";
    public String orderAmount = "";
    public String serverId = "";
    public String serverName = "";
    public String userId = "";
    public String roleName = "";
    public String roleLevel = "";
    /**
     * Defaults stand until parsing or a setter replaces them: result is "-1" until setResult is
     * called, and sandbox and audit start at 1.
     */
    public String vipLevel = "0";
    public String extendInfo = "";
    public String receipt = "";
    public String payType = "google";
    public String result = "-1";
    public String code = "";
    public Integer sandbox = 1;
    public String account = "";
    public String sign = "";
    public String notify_url = "";
    public Integer audit = 1;



    public OrderInfo(String param) {
        try {
            // Parsing stops at the first missing required key, and the exception is only logged.
            // Fields assigned before that key keep their parsed values, and the later fields and
            // all optional keys keep their defaults; for example, a missing "productName" leaves
            // productName onward at "".
            JSONObject extjson = new JSONObject(param);
            this.iapId = extjson.getString("iapId");
            this.orderId = extjson.getString("orderId");
            this.productId = extjson.getString("productId");
            this.serverId = extjson.getString("serverId");
            this.userId = extjson.getString("userId");
            this.extendInfo = extjson.getString("extendInfo");
            this.productName = extjson.getString("productName");
            this.productDes = extjson.getString("productDes");
            this.orderAmount = extjson.getString("orderAmount");
            this.serverName = extjson.getString("serverName");
            this.roleName = extjson.getString("roleName");
            this.roleLevel = extjson.getString("roleLevel");
            this.vipLevel = extjson.getString("vipLevel");
            if (extjson.has("payType")) {
                this.payType = extjson.getString("payType");
            }
            if (extjson.has("sandbox")) {
                // getInt accepts a number or a numeric string, so "0" gives 0; a non-numeric value
                // throws and skips the remaining optional keys.
                this.sandbox = extjson.getInt("sandbox");
            }
            if (extjson.has("audit")) {
                this.audit = extjson.getInt("audit");
            }
            if (extjson.has("account")) {
                this.account = extjson.getString("account");
            }
            if (extjson.has("sign")) {
                this.sign = extjson.getString("sign");
            }
            if (extjson.has("notify_url")) {
                this.notify_url = extjson.getString("notify_url");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    public void setReceipt(String _receipt) {
        receipt = _receipt;
    }

    public void setResult(String _result) {
        result = _result;
    }

    public void setPayType(String _payType) {
        payType = _payType;
    }

    public void setCode(String _code) {
        code = _code;
    }

    /**
     * Writes fifteen keys; productName, productDes, orderAmount, serverName, roleName, roleLevel
     * and vipLevel are not included.
     */
    public JSONObject toJson() {
        JSONObject param = new JSONObject();
        try {
            param.put("iapId", this.iapId);
            param.put("orderId", this.orderId);
            param.put("productId", this.productId);
            param.put("serverId", this.serverId);
            param.put("userId", this.userId);
            param.put("extendInfo", this.extendInfo);
            param.put("receipt", this.receipt);
            param.put("payType", this.payType);
            param.put("result", this.result);
            param.put("code", this.code);
            // sandbox and audit are written as JSON numbers, and every other key is written as a
            // string.
            param.put("sandbox", this.sandbox);
            param.put("audit", this.audit);
            param.put("account", this.account);
            param.put("sign", this.sign);
            param.put("notify_url", this.notify_url);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return param;
    }
}
