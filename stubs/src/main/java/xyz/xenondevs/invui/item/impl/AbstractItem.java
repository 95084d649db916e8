// InvUI replacement (xyz.xenondevs.invui): the base of the plugin's own items.
package xyz.xenondevs.invui.item.impl;

import xyz.xenondevs.invui.item.Item;

public abstract class AbstractItem implements Item {
}
