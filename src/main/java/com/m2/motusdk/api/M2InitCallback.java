/*
 * Callbacks through which the SDK answers the game: most results arrive as text, bind requests
 * come with an M2CommonCallback to answer, and onLog carries events and errors.
 */
package com.m2.motusdk.api;

public interface M2InitCallback {
    void onInitSuccess(String results);

    void onShareRespone(String results);

    void onLoginRespone(String results);

    void onSwitchRespone(String results);

    void onLogoutRespone(String results);

    void onPwdChangeRespone(String results);

    void onPayRespone(String results);

    void onBindRespone(String eventType, M2CommonCallback callback);

    void onPermissionsOK();

    void onLog(int type, String msg);

    void onAccountDel(String results);
}
