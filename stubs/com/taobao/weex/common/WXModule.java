package com.taobao.weex.common;

import com.taobao.weex.WXSDKInstance;

/**
 * Stand-in for the Weex SDK (not served by a registry): a module, given the page's instance.
 */
public abstract class WXModule {
    public WXSDKInstance mWXSDKInstance;
}
