// InvUI replacement (xyz.xenondevs.invui): the base of the page arrows of a paged gui.
package xyz.xenondevs.invui.item.impl.controlitem;

import xyz.xenondevs.invui.gui.PagedGui;

public abstract class PageItem extends ControlItem<PagedGui<?>> {
    /** @param forward whether it turns forward; the plugin's own items decide that themselves */
    public PageItem(boolean forward) {
    }
}
