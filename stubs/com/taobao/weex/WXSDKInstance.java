package com.taobao.weex;

import android.content.Context;

/**
 * Stand-in for the Weex SDK (not served by a registry): a page's instance on its Context.
 */
public class WXSDKInstance {
    private final Context context;

    public WXSDKInstance(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
