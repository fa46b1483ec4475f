/*
 * Holds one payment order parsed from the game's order JSON, and turns part of it back into JSON
 * for the pay callback. The constructor copies the known string fields, leaving "" for missing
 * keys and keeping "google" when payType is missing. PayManager sets result through setResult and
 * then reports toJson() to the game.
 */
package com.m2.motusdk.pay;

import org.json.JSONException;
import org.json.JSONObject;

public class PayOrder {

    public String extraNote = "";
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
    public String vipLevel = "";
    public String extendInfo = "";
    public String receipt = "";
    public String unusedField = "";
    /**
     * Kept when the order JSON has no payType. PayManager's H5 path acts only on "wxpay" or
     * "alipay", so an order without a payType gets no H5 result.
     */
    public String payType = "google";
    /**
     * Starts as "-1" (failed) until PayManager calls setResult with "0", "1" or "-1".
     */
    public String result = "-1";
    public String code = "";
    public String webId = "";
    public String transactionId = "";

    /**
     * Each field is read only when its key is present, so missing keys keep their defaults. If
     * orderInfo is not JSON, the exception is logged and every field keeps its default. A
     * getString failure partway through leaves the earlier fields filled and the later ones at
     * their defaults.
     */
    public PayOrder(String orderInfo) {
        try {
            JSONObject orderObject = new JSONObject(orderInfo);
            extraNote = orderObject.has("") ? orderObject.getString("") :
                    "";
            orderId = orderObject.has("orderId") ? orderObject.getString("orderId") : "";
            productId = orderObject.has("productId") ? orderObject.getString("productId")
                    : "";
            serverId = orderObject.has("serverId") ? orderObject.getString("serverId") : "";
            userId = orderObject.has("userId") ? orderObject.getString("userId") : "";
            extendInfo = orderObject.has("extendInfo") ? orderObject.getString("extendInfo")
                    : "";
            productName = orderObject.has("productName") ?
                    orderObject.getString("productName") : "";
            productDes = orderObject.has("productDes") ? orderObject.getString("productDes")
                    : "";
            orderAmount = orderObject.has("orderAmount") ?
                    orderObject.getString("orderAmount") : "";
            serverName = orderObject.has("serverName") ? orderObject.getString("serverName")
                    : "";
            roleName = orderObject.has("roleName") ? orderObject.getString("roleName") : "";
            roleLevel = orderObject.has("roleLevel") ? orderObject.getString("roleLevel") :
                    "";
            vipLevel = orderObject.has("vipLevel") ? orderObject.getString("vipLevel") : "";
            payType = orderObject.has("payType") ? orderObject.getString("payType") : payType;
            webId = orderObject.has("webId") ? orderObject.getString("webId") : "";
            // optString already yields "" for a missing key, which gives the same result as the
            // has() pattern above.
            transactionId = orderObject.optString("transactionId");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setResult(String result) {
        this.result = result;
    }

    /**
     * Writes only the ids, extendInfo, receipt, payType, result and code. Amount, product name,
     * role, server name, webId and transactionId are left out. receipt and code are not assigned
     * in this class, so they stay "" unless set from outside.
     */
    public JSONObject toJson() {
        JSONObject resultObject = new JSONObject();
        try {
            resultObject.put("", extraNote);
            resultObject.put("orderId", orderId);
            resultObject.put("productId", productId);
            resultObject.put("serverId", serverId);
            resultObject.put("userId", userId);
            resultObject.put("extendInfo", extendInfo);
            resultObject.put("receipt", receipt);
            resultObject.put("payType", payType);
            resultObject.put("result", result);
            resultObject.put("code", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resultObject;
    }
}
