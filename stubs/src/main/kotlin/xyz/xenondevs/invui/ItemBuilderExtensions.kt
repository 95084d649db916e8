// InvUI replacement (invui-kotlin): an item's display name and lore as adventure components.
package xyz.xenondevs.invui.item.builder

import net.kyori.adventure.text.Component
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer

fun ItemBuilder.setDisplayName(name: Component): ItemBuilder =
    setDisplayName(LegacyComponentSerializer.legacySection().serialize(name))

fun ItemBuilder.setLore(lore: List<Component>): ItemBuilder =
    setLegacyLore(lore.map { LegacyComponentSerializer.legacySection().serialize(it) })
