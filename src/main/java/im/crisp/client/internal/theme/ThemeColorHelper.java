package im.crisp.client.internal.theme;

import android.content.Context;

/** The chat's theme colour of a website. */
public final class ThemeColorHelper {
    public static final ThemeColorHelper INSTANCE = new ThemeColorHelper();

    /** Crisp's theme colours; a website without its own settings uses the default one. */
    public enum ThemeColor {
        DEFAULT(0xFF1972F5);

        private final int regular;

        ThemeColor(int regular) {
            this.regular = regular;
        }

        public int getRegular(Context context, String websiteId) {
            return regular;
        }
    }

    private ThemeColorHelper() {}

    public ThemeColor getThemeColor(Context context, String websiteId) {
        return ThemeColor.DEFAULT;
    }
}
