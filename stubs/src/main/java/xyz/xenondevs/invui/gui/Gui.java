// InvUI replacement (xyz.xenondevs.invui): a gui built from structure strings (one character a slot, nine a row,
// spaces ignored) and the items or markers that the characters stand for.
package xyz.xenondevs.invui.gui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import xyz.xenondevs.invui.gui.structure.Marker;
import xyz.xenondevs.invui.item.Item;
import xyz.xenondevs.invui.item.impl.controlitem.ControlItem;

public class Gui {
    protected final Object[] slots;

    protected Gui(Builder<?> builder) {
        slots = new Object[builder.rows.size() * 9];
        for (int slot = 0; slot < slots.length; slot++) {
            slots[slot] = builder.ingredients.get(builder.rows.get(slot / 9).charAt(slot % 9));
            if (slots[slot] instanceof ControlItem<?> control) control.setGui(this);
        }
    }

    public static Builder<?> normal() {
        return new Builder<>();
    }

    public int getSize() {
        return slots.length;
    }

    public Item getItem(int slot) {
        return slots[slot] instanceof Item item ? item : null;
    }

    public static class Builder<S extends Builder<S>> {
        private final List<String> rows = new ArrayList<>();
        private final Map<Character, Object> ingredients = new HashMap<>();

        @SuppressWarnings("unchecked")
        private S self() {
            return (S) this;
        }

        public S setStructure(String... structure) {
            rows.clear();
            for (String row : structure) {
                String slots = row.replace(" ", "");
                // Every row must have exactly nine slots here, while InvUI accepts any width as
                // long as each row has the same one.
                if (slots.length() != 9) throw new IllegalArgumentException("A structure row has nine slots: " + row);
                rows.add(slots);
            }
            return self();
        }

        public S addIngredient(char key, Item item) {
            ingredients.put(key, item);
            return self();
        }

        public S addIngredient(char key, Marker marker) {
            ingredients.put(key, marker);
            return self();
        }

        public Gui build() {
            return new Gui(this);
        }
    }
}
