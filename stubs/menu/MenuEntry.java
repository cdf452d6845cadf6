package menu;

/** Stand-in for appcompat's menu item implementation. */
public interface MenuEntry {
}
