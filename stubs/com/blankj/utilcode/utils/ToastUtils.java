package com.blankj.utilcode.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Stand-in for utilcode (no served version has this package): shows a short Toast.
 */
public class ToastUtils {
    private static Context context;

    public static void init(Context appContext) {
        context = appContext;
    }

    public static void showShortToast(CharSequence text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
