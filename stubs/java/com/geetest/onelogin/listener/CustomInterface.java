// Stand-in for GeeTest OneLogin's click hook of an added view (the SDK is served by no registry).
package com.geetest.onelogin.listener;

import android.content.Context;

public interface CustomInterface {
    void onClick(Context context);
}
