// Stand-in for the Cocos2d-x Lua bridge (the engine and the game's Lua side are not rebuilt here):
// it records what the Lua side is handed, so a run or a test can read it back.
package org.cocos2dx.lib;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Cocos2dxLuaJavaBridge {
    public static final List<String[]> calls = new ArrayList<>();

    public static int callLuaGlobalFunctionWithString(String function, String value) {
        synchronized (calls) {
            calls.add(new String[]{function, value});
        }
        Log.i("Lua", function + "(" + value + ")");
        return 0;
    }

    public static String last(String function) {
        synchronized (calls) {
            for (int i = calls.size() - 1; i >= 0; i--) {
                if (calls.get(i)[0].equals(function)) {
                    return calls.get(i)[1];
                }
            }
        }
        return null;
    }

    public static void clear() {
        synchronized (calls) {
            calls.clear();
        }
    }
}
