// InvUI replacement (invui-kotlin): the window title as an adventure component.
package xyz.xenondevs.invui.window.type.context

import net.kyori.adventure.text.Component
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer
import xyz.xenondevs.invui.window.Window

/**
 * Unlike invui-kotlin, flattens the title to legacy text.
 */
fun Window.Builder.setTitle(title: Component): Window.Builder =
    setTitle(LegacyComponentSerializer.legacySection().serialize(title))
