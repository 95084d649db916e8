// InvUI replacement (xyz.xenondevs.invui): an item that shows and changes the state of the gui it is in.
package xyz.xenondevs.invui.item.impl.controlitem;

import xyz.xenondevs.invui.gui.Gui;
import xyz.xenondevs.invui.item.ItemProvider;
import xyz.xenondevs.invui.item.impl.AbstractItem;

public abstract class ControlItem<G extends Gui> extends AbstractItem {
    private G gui;

    public abstract ItemProvider getItemProvider(G gui);

    @Override
    public ItemProvider getItemProvider() {
        return getItemProvider(gui);
    }

    public G getGui() {
        return gui;
    }

    @SuppressWarnings("unchecked")
    public void setGui(Gui gui) {
        this.gui = (G) gui;
    }
}
