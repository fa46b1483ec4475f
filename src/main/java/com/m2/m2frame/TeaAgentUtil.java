/*
 * No-op base for the tea-agent hooks, with a lazily created singleton. The first getInstance call
 * loads SingletonHolder, whose initialiser builds TeaAgentImpl by reflection. If that throws one
 * of the caught exceptions, callers get this no-op base instead.
 */
package com.m2.m2frame;

import android.app.Application;
import android.content.Context;

public class TeaAgentUtil {
    static final String TAG = "TeaAgentUtil";

    TeaAgentUtil() {
    }

    public static TeaAgentUtil getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {

        private static final TeaAgentUtil INSTANCE = getInstance();

        private static TeaAgentUtil getInstance() {
            TeaAgentUtil teaAgentUtilMgr;
            try {
                // newInstance works here because TeaAgentImpl is public and has an implicit public
                // no-argument constructor.
                teaAgentUtilMgr = (TeaAgentUtil) Class.forName("com.m2.m2frame.TeaAgentImpl").newInstance();
            } catch (ClassNotFoundException | IllegalAccessException | InstantiationException e) {
                e.printStackTrace();
                teaAgentUtilMgr = new TeaAgentUtil();
            }
            return teaAgentUtilMgr;
        }

    }

    private void init() {

    }

    public void onCreate() {
    }
    public void onRequestPermissionsResult(Application context, int perRequestCode, String[] permissions, int[] grantResults) {
    }
    public void onResume(Context context) {
    }

    public void onPause(Context context) {
    }

    public void setUserUniqueId(String accountId) {
    }

    public void onEvent(String event) {
    }

    public String getChannel(Context context) {
        return "";
    }
}
