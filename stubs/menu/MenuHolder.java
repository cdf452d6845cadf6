package menu;

/** Stand-in for appcompat's cascading-menu info: one shown menu. */
public final class MenuHolder {
    public final MenuModel menu;

    public MenuHolder(MenuModel menu) {
        this.menu = menu;
    }
}
