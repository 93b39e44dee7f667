/*
 * Immutable cell description whose public constructors fill in defaults through the private one: 0
 * for no icon or navigation id, and null for no action.
 */
package lib.common.menu;

/**
 * One cell of a menu grid: a header, an action row, an item that runs an action or navigates
 * with a navigation action id, or a filler. The span is the number of grid columns it takes.
 */
public class MenuEntry {
    private final String title;
    private final int icon;
    private final int navActionId;
    private final Runnable action;
    private final int span;
    private final int viewType;

    private MenuEntry(String title, int icon, int navActionId, Runnable action, int span, int viewType) {
        this.title = title;
        this.icon = icon;
        this.navActionId = navActionId;
        this.action = action;
        this.span = span;
        this.viewType = viewType;
    }

    /**
     * For rows that take a chosen span and run an action, with no icon and no navigation.
     */
    public MenuEntry(String title, Runnable action, int span, int viewType) {
        this(title, 0, 0, action, span, viewType);
    }

    /**
     * A one-column cell that navigates; BaseMenuFragment treats a navActionId of 0 as none.
     */
    public MenuEntry(String title, int icon, int navActionId, int viewType) {
        this(title, icon, navActionId, null, 1, viewType);
    }

    public MenuEntry(String title, int icon, Runnable action, int viewType) {
        this(title, icon, 0, action, 1, viewType);
    }

    /**
     * Only a view type: null title, no icon, no action and one column, so a tap does nothing.
     */
    public MenuEntry(int viewType) {
        this(null, 0, 0, null, 1, viewType);
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }

    public int getNavActionId() {
        return navActionId;
    }

    public Runnable getAction() {
        return action;
    }

    public int getSpan() {
        return span;
    }

    public int getViewType() {
        return viewType;
    }
}
