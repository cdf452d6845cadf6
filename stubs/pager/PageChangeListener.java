package pager;

/** Stand-in for a pager's page-change listener. */
public interface PageChangeListener {
    void onIndexChanged(int index);

    void onSelectItem(int index);

    void onScrolled(int index, float offset);
}
