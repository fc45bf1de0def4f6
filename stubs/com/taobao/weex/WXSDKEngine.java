package com.taobao.weex;

import com.taobao.weex.common.WXModule;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Weex SDK (not served by a registry): keeps each module class under its name
 * and creates it for a page, as the host does.
 */
public class WXSDKEngine {
    private static final Map<String, Class<? extends WXModule>> modules = new HashMap<>();

    public static boolean registerModule(String moduleName, Class<? extends WXModule> moduleClass) {
        modules.put(moduleName, moduleClass);
        return true;
    }

    public static WXModule createModule(String moduleName, WXSDKInstance instance) throws ReflectiveOperationException {
        WXModule module = modules.get(moduleName).getDeclaredConstructor().newInstance();
        module.mWXSDKInstance = instance;
        return module;
    }
}
