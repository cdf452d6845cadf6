/*
 * Gives the chat theme stored for a website and turns a theme into a colour. getThemeColor reads
 * the stored constant from the SessionStore of the given context. The caller then calls getRegular
 * on that constant, which looks its colour resource up through the context's resources.
 */
package im.crisp.client.internal.theme;

import android.content.Context;

import im.crisp.client.R;
import im.crisp.client.internal.store.SessionStore;

/** The chat's theme colour of a website. */
public final class ThemeColorHelper {
    /**
     * The only instance; the private constructor stops any other from being made.
     */
    public static final ThemeColorHelper INSTANCE = new ThemeColorHelper();

    /** Crisp's chat themes, each with its regular colour resource. */
    public enum ThemeColor {
        AMBER(R.color.crisp_sdk_theme_amber_regular),
        BLACK(R.color.crisp_sdk_theme_black_regular),
        BLUE(R.color.crisp_sdk_theme_blue_regular),
        BLUEGREY(R.color.crisp_sdk_theme_bluegrey_regular),
        BROWN(R.color.crisp_sdk_theme_brown_regular),
        CYAN(R.color.crisp_sdk_theme_cyan_regular),
        DEEPORANGE(R.color.crisp_sdk_theme_deeporange_regular),
        DEEPPURPLE(R.color.crisp_sdk_theme_deeppurple_regular),
        GREEN(R.color.crisp_sdk_theme_green_regular),
        GREY(R.color.crisp_sdk_theme_grey_regular),
        INDIGO(R.color.crisp_sdk_theme_indigo_regular),
        LIGHTBLUE(R.color.crisp_sdk_theme_lightblue_regular),
        LIGHTGREEN(R.color.crisp_sdk_theme_lightgreen_regular),
        ORANGE(R.color.crisp_sdk_theme_orange_regular),
        PINK(R.color.crisp_sdk_theme_pink_regular),
        PURPLE(R.color.crisp_sdk_theme_purple_regular),
        RED(R.color.crisp_sdk_theme_red_regular),
        TEAL(R.color.crisp_sdk_theme_teal_regular);

        /**
         * A resource id, not a colour value; getRegular resolves it against the context's
         * resources on each call.
         */
        private final int regular;

        ThemeColor(int regular) {
            this.regular = regular;
        }

        public int getRegular(Context context, String websiteId) {
            return context.getResources().getColor(regular);
        }
    }

    private ThemeColorHelper() {}

    /** The theme the website's chat settings name, as stored when the chat joined it. */
    public ThemeColor getThemeColor(Context context, String websiteId) {
        return SessionStore.getInstance(context).getThemeColor(websiteId);
    }
}
