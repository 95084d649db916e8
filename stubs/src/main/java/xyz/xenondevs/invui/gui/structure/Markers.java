// InvUI replacement (xyz.xenondevs.invui): the marker of a paged gui's content slots, filled row by row.
package xyz.xenondevs.invui.gui.structure;

public final class Markers {
    public static final Marker CONTENT_LIST_SLOT_HORIZONTAL = new Marker();

    private Markers() {
    }
}
