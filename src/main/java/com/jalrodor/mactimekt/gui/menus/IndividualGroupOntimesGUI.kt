/*
 * Builds and opens a paged inventory menu that shows a player head item for each stored player in
 * one permission group, or, for the name "Other", for each stored player whose primary group is
 * not in the configured list. The group name is first checked against the configured whitelist and
 * then against LuckPerms. Next, every stored UUID is loaded through LuckPerms and filtered by
 * primary group. A skull from GUIUtils is made for each kept UUID that has stored data. The skull
 * count sets both the title and how the centre slot is filled, and an InventoryCheckTask starts
 * for the viewer once the window is scheduled to open.
 */
package com.jalrodor.mactimekt.gui.menus

import com.jalrodor.mactimekt.MactimeKT
import com.jalrodor.mactimekt.configuration.Messages
import com.jalrodor.mactimekt.events.InventoryCheckTask
import com.jalrodor.mactimekt.gui.items.BackItem
import com.jalrodor.mactimekt.gui.items.ForwardItem
import com.jalrodor.mactimekt.gui.items.GUIItem
import xyz.xenondevs.invui.gui.PagedGui
import xyz.xenondevs.invui.gui.structure.Markers
import xyz.xenondevs.invui.window.Window
import xyz.xenondevs.invui.window.type.context.setTitle
import com.jalrodor.mactimekt.utils.GUIUtils
import com.jalrodor.mactimekt.utils.PlayerUtils
import com.jalrodor.mactimekt.utils.StringUtils
import java.util.Locale
import net.luckperms.api.LuckPerms
import org.bukkit.entity.Player

class IndividualGroupOntimesGUI {
    companion object {
        fun open(plugin: MactimeKT, player: Player, group: String) {
            val configGroups = plugin.configuration.whitelistedGroups

            // The name "Other" is accepted in any letter case without being whitelisted, while
            // every other name must be contained in whitelistedGroups exactly as passed.
            if (!configGroups.contains(group) && !group.equals("Other", ignoreCase = true)) {
                PlayerUtils.error(player, Messages.guiIndividualGroupOntimeErrorInvalidGroup)
                return
            }

            // The centre slot uses 'N' (GUIUtils.none) while nothing is listed, and switches to
            // '.' so that it becomes a content slot once at least one skull exists.
            var marker = 'N'
            val items: MutableList<GUIItem> = ArrayList()
            var total = 0

            // The `!!` throws if luckPerms() returns null.
            val perms: LuckPerms = plugin.luckPerms()!!

            // A whitelisted name must also exist as a LuckPerms group, while "Other" is exempt
            // because it is not looked up as a real group.
            if (perms.groupManager.getGroup(group) == null && !group.equals("Other", ignoreCase = true)) {
                PlayerUtils.error(player, Messages.guiIndividualGroupOntimeErrorGroupDne)
                return
            }

            val lpGroup = perms.groupManager.getGroup(group)
            // If the group or its prefix is missing, the prefix falls back to an empty string; it
            // is only used in the title for a named group.
            val prefix = lpGroup?.cachedData?.metaData?.prefix ?: ""

            for (uuid in plugin.storage.storageHandler.allUUIDs) {
                // join() blocks until LuckPerms has loaded the user, once for each stored UUID.
                val user = perms.userManager.loadUser(uuid).join()

                if (perms.userManager.isLoaded(uuid)) {
                    val metaData = user.cachedData.metaData

                    // For a named group, the primary group is compared ignoring case, and a user
                    // with a different primary group is cleaned up and skipped.
                    if (!metaData.primaryGroup.equals(group, ignoreCase = true) && !group.equals("other", ignoreCase = true)) {
                        perms.userManager.cleanupUser(user)
                        continue
                    }

                    // For "Other", the user's primary group is lowercased with Locale.ROOT before
                    // the whitelist check, so whitelisted users are skipped and only the rest are
                    // listed.
                    if (group.equals("other", ignoreCase = true)) {
                        if (configGroups.contains(user.primaryGroup.lowercase(Locale.ROOT))) {
                            continue
                        }
                    }

                    // A user counts only if storage also holds data for them, so total always
                    // equals items.size.
                    if (plugin.storage.hasPlayerData(uuid)) {
                        val data = plugin.storage.getPlayerData(uuid)
                        val skull = GUIUtils.getSkull(plugin, data)
                        items.add(skull)
                        total++
                    }
                }
            }

            if (total > 0) {
                marker = '.'
            }

            val title: String

            // The "Other" title fills only {1} with the count, while a named group fills {0} with
            // its prefix and {1} with the count.
            if (group.equals("other", ignoreCase = true)) {
                title = StringUtils.parsePlaceholder("{1}", total.toString(), Messages.guiIndividualGroupOntimeTitleOther)
            } else {
                title = StringUtils.parsePlaceholders(arrayOf("{0}", "{1}"), arrayOf(prefix, total.toString()), Messages.guiIndividualGroupOntimeTitle)
            }

            // Inside the border of this 9x6 grid, 4 rows of 7 slots are filled left to right: 28
            // skulls per page with the centre as '.', or 27 when it is 'N'; '<' and '>' turn
            // pages.
            val gui = PagedGui.items()
                .setStructure(
                    "# # # # # # # # #",
                    "# . . . . . . . #",
                    "# . . . $marker . . . #",
                    "# . . . . . . . #",
                    "# . . . . . . . #",
                    "# # # < # > # # #")
                .addIngredient('.', Markers.CONTENT_LIST_SLOT_HORIZONTAL).addIngredient('#', GUIUtils.border).addIngredient('<', BackItem(plugin)).addIngredient('>', ForwardItem(plugin))
                .addIngredient('N', GUIUtils.none)
                .setContent(items)
                .build()

            val window = Window.single().setViewer(player)
                .setTitle(StringUtils.color(title)).setGui(gui).build()

            // The window is opened inside plugin.runTask instead of directly in this method.
            plugin.runTask { window.open() }

            // The check task starts right after the open is scheduled, not after the window is
            // shown.
            val task = InventoryCheckTask(player)
            task.startTask()
        }
    }
}
