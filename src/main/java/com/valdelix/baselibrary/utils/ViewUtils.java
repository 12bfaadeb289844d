/*
 * Small View helpers for visibility, enabled-with-alpha and dp-to-pixel conversion.
 */
package com.valdelix.baselibrary.utils;

import android.content.Context;
import android.view.View;

/**
 * View 工具
 */
public class ViewUtils {

    public static boolean isVisible(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    /**
     * 设置可用并以透明度区分：可用 1f，不可用 0.4f
     */
    public static void setEnabledByAlpha(View view, boolean enabled) {
        view.setEnabled(enabled);
        view.setAlpha(enabled ? 1f : 0.4f);
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 rounds to the nearest pixel, e.g. 3 dp at density 2.75 gives 8.25 + 0.5,
        // which becomes 8.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
