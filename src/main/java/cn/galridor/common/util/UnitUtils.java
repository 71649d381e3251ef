package cn.galridor.common.util;

import android.content.Context;

/**
 * The same conversions as DensityUtils, under the names the chart views use.
 */
public class UnitUtils {

    public static int dpToPx(Context context, float dp) {
        return DensityUtils.dp2px(context, dp);
    }

    public static int spToPx(Context context, float sp) {
        return DensityUtils.sp2px(context, sp);
    }
}
