package com.taobao.weex.bridge;

/**
 * Stand-in for the Weex SDK (not served by a registry): the callback a page hands to a module.
 */
public interface JSCallback {
    void invoke(Object data);

    void invokeAndKeepAlive(Object data);
}
