// InvUI replacement (xyz.xenondevs.invui): the base of the page arrows of a paged gui.
package xyz.xenondevs.invui.item.impl.controlitem;

import xyz.xenondevs.invui.gui.PagedGui;

public abstract class PageItem extends ControlItem<PagedGui<?>> {
    private final boolean forward;

    public PageItem(boolean forward) {
        this.forward = forward;
    }

    public boolean isForward() {
        return forward;
    }
}
