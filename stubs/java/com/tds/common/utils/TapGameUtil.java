// Stand-in for TapSDK's TapGameUtil (the SDK is served by no registry): the TapTap store pages are
// not opened; each request is kept in the public static list opened.
package com.tds.common.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class TapGameUtil {
    /** "update:<gameId>[:<webUrl>]", "review:<gameId>". */
    public static final List<String> opened = new ArrayList<>();

    public static boolean updateGameAndFailToWebInTapTap(Activity activity, String gameId) {
        opened.add("update:" + gameId);
        return !gameId.isEmpty();
    }

    public static boolean updateGameAndFailToWebInTapTap(Activity activity, String gameId, String webUrl) {
        opened.add("update:" + gameId + ":" + webUrl);
        return !gameId.isEmpty();
    }

    public static boolean openReviewInTapTap(Activity activity, String gameId) {
        opened.add("review:" + gameId);
        return !gameId.isEmpty();
    }
}
