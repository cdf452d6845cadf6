package menu;

/** Stand-in for appcompat's submenu builder: opened from an item of its parent menu, whose root it shares. */
public abstract class SubMenuModel implements MenuModel {
    public final MenuModel parentMenu;
    public final MenuEntry item;

    protected SubMenuModel(MenuModel parentMenu, MenuEntry item) {
        this.parentMenu = parentMenu;
        this.item = item;
    }

    @Override
    public MenuModel getRootMenu() {
        return parentMenu.getRootMenu();
    }
}
