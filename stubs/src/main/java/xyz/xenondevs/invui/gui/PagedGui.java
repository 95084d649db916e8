// InvUI replacement (xyz.xenondevs.invui): a gui whose content-marked slots show one page of a content list.
package xyz.xenondevs.invui.gui;

import java.util.ArrayList;
import java.util.List;
import xyz.xenondevs.invui.gui.structure.Markers;
import xyz.xenondevs.invui.item.Item;

public class PagedGui<C> extends Gui {
    private final List<C> content;
    private final List<Integer> contentSlots = new ArrayList<>();
    private int page;

    private PagedGui(Builder<C> builder) {
        super(builder);
        content = new ArrayList<>(builder.content);
        // This stub reads only the horizontal content marker, so content fills the marked slots in
        // plain slot order; InvUI also has a vertical marker that fills column by column.
        for (int slot = 0; slot < slots.length; slot++)
            if (slots[slot] == Markers.CONTENT_LIST_SLOT_HORIZONTAL) contentSlots.add(slot);
    }

    public static Builder<Item> items() {
        return new Builder<>();
    }

    public int getPageAmount() {
        return contentSlots.isEmpty() ? 1 : Math.max(1, (content.size() + contentSlots.size() - 1) / contentSlots.size());
    }

    public int getCurrentPage() {
        return page;
    }

    public boolean hasNextPage() {
        return page < getPageAmount() - 1;
    }

    public boolean hasPreviousPage() {
        return page > 0;
    }

    public void goForward() {
        if (hasNextPage()) page++;
    }

    public void goBack() {
        if (hasPreviousPage()) page--;
    }

    @Override
    public Item getItem(int slot) {
        int index = contentSlots.indexOf(slot);
        if (index < 0) return super.getItem(slot);
        index += page * contentSlots.size();
        return index < content.size() ? (Item) content.get(index) : null;
    }

    public static class Builder<C> extends Gui.Builder<Builder<C>> {
        private List<? extends C> content = List.of();

        public Builder<C> setContent(List<? extends C> content) {
            this.content = content;
            return this;
        }

        @Override
        public PagedGui<C> build() {
            return new PagedGui<>(this);
        }
    }
}
