/*
 * Wraps the Alipay result map; the constructor pulls out the status, memo and raw result, plus the
 * result_code found inside the result string.
 */
package com.m2.motusdk.sdk.alipay;

import android.text.TextUtils;

import java.util.Map;

/**
 * Reads the map the Alipay SDK answers with: "resultStatus", "result" and "memo"; "result" may
 * carry a "result_code" among its key=value pairs.
 */
public class AlipayResultParser {

    private final Map<String, String> rawResult;
    private String resultStatus;
    private String result;
    private String memo;
    private String resultCode;

    public AlipayResultParser(Map<String, String> rawResult) {
        this.rawResult = rawResult;
        parse();
    }

    public void parse() {
        // With a null map every field stays null, and both getters return null.
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
        resultCode = null;
        if (TextUtils.isEmpty(result)) {
            return;
        }
        // The result is split on "&"; the pair result_code="abc" yields abc with the quotes
        // removed, and a later match overwrites an earlier one.
        for (String pair : result.split("&")) {
            if (pair.startsWith("result_code=")) {
                resultCode = pair.substring("result_code=".length()).replace("\"", "");
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResultCode() {
        return resultCode;
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }
}
