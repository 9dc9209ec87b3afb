package net.lannotia.tv;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;

/** Screen facts and sizes shared by the activities. */
final class Screen {
    private Screen() {}

    /**
     * Keeps the root clear of the system bars by adding their insets to its own padding; the
     * bottom bar's inset too when bottom is true.
     */
    static void fit(View root, boolean bottom) {
        int left = root.getPaddingLeft(), top = root.getPaddingTop();
        int right = root.getPaddingRight(), end = root.getPaddingBottom();
        root.setOnApplyWindowInsetsListener((view, insets) -> {
            view.setPadding(left + insets.getSystemWindowInsetLeft(), top + insets.getSystemWindowInsetTop(),
                    right + insets.getSystemWindowInsetRight(), end + (bottom ? insets.getSystemWindowInsetBottom() : 0));
            return insets;
        });
        root.requestApplyInsets();
    }

    /** A television, or any device when the build forces the TV mode. */
    static boolean tv(Context context) {
        return BuildConfig.FORZAR_TV || (context.getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    static int dp(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    static int widthDp(Context context) {
        return context.getResources().getConfiguration().screenWidthDp;
    }

    static int heightDp(Context context) {
        return context.getResources().getConfiguration().screenHeightDp;
    }

    /** Landscape windows get main_ancho (tab rail and footer), the others main_angosto. */
    static boolean wide(Context context) {
        return widthDp(context) > heightDp(context);
    }

    /** A tab's text: its emoji above its label. */
    static String icon(String emoji, String label) {
        return emoji + "\n" + label;
    }

    /** The width in dp that one poster column takes. */
    static int posterDp(Context context) {
        return wide(context) ? 150 : 110;
    }
}
