package menu;

/** Stand-in for appcompat's menu builder as its presenters see it: the root of its menu tree, and closing. */
public interface MenuModel {
    MenuModel getRootMenu();

    void close(boolean allMenusAreClosing);
}
