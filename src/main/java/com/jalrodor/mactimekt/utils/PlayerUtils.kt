/*
 * Sends chat text to players and the console, turning &-color codes into components through
 * StringUtils.color and sending them with the plugin's adventure player audience. The
 * CommandSender variants route players to the colored senders and everything else to
 * Utils.sendConsoleMessage, so callers need not check the sender type. help lists the subcommands
 * registered in CommandManager, and hasPerm layers the plugin's wildcard nodes over the server's
 * own permission check.
 */
package com.jalrodor.mactimekt.utils

import com.jalrodor.mactimekt.MactimeKT
import com.jalrodor.mactimekt.commands.manager.CommandManager
import com.jalrodor.mactimekt.configuration.Messages
import net.kyori.adventure.text.Component
import net.kyori.adventure.text.event.ClickEvent
import net.kyori.adventure.text.event.HoverEvent
import org.bukkit.command.CommandSender
import org.bukkit.entity.Player

class PlayerUtils {
    companion object {
        private fun String.color() = StringUtils.color(this)
        fun t(player: Player, msg:String){
            MactimeKT.plugin().adventure().player(player).sendMessage(msg.color())
        }
        fun error(player: Player, msg:String){
            MactimeKT.plugin().adventure().player(player).sendMessage("&cError: $msg".color())
        }
        // Twp - prefix
        fun twp(player: Player, msg:String){
            MactimeKT.plugin().adventure().player(player).sendMessage((Messages.prefix + "&r " + msg).color())
        }
        /**
         * Hovering shows Messages.commandResetHoverMsg with %command% replaced by command, and
         * clicking puts command into the player's chat box without running it.
         */
        fun sendClickableMessage(player: Player, msg:String, command:String){
            MactimeKT.plugin().adventure().player(player).sendMessage(msg.color()
                .hoverEvent(HoverEvent.showText(StringUtils.parsePlaceholder("%command%", command, Messages.commandResetHoverMsg).color())).clickEvent(ClickEvent.suggestCommand(command)))
        }
        fun sendUpdateMessage(player: Player){
            // Builds one component: the version text followed by three download links, each
            // opening its URL on click and showing a colored hover text, then a trailing newline.
            MactimeKT.plugin().adventure().player(player).sendMessage(
                ("\n&7A newer version of &e&lMacTime &7is available.\n&7Current version: &c${MactimeKT.plugin().description.version} &7-> Latest Version: &a${MactimeKT.plugin().apiVersion}\n&7Download it from: ").color()
                    .append("&#1BD96A[Modrinth]&r".color().clickEvent(ClickEvent.openUrl("https://modrinth.com/plugin/mactime")).hoverEvent(HoverEvent.hoverEvent(HoverEvent.Action.SHOW_TEXT,"&7Click to Download from &a&lModrinth&r".color())))
                    .append("&7, ".color())
                    .append("&#EFB61C[SpigotMC]&r".color().clickEvent(ClickEvent.openUrl("https://www.spigotmc.org/resources/mactime.115715/")).hoverEvent(HoverEvent.hoverEvent(HoverEvent.Action.SHOW_TEXT,"&7Click to Download from &6&lSpigotMC&r".color())))
                    .append("&7, or ".color())
                    .append("&b[BuiltByBit]&r".color().clickEvent(ClickEvent.openUrl("https://builtbybit.com/resources/mactime.60902/")).hoverEvent(HoverEvent.hoverEvent(HoverEvent.Action.SHOW_TEXT,"&7Click to Download from &b&lBuiltByBit&r".color())))
                    .append(Component.text("\n")))
        }
        fun msg(sender: CommandSender, msg: String){
            // Players get the message with the configured prefix; any other sender gets it through
            // the console without the prefix.
            if (sender is Player)
                twp(sender, msg)
            else Utils.sendConsoleMessage(msg)
        }
        fun msgNoPrefix(sender: CommandSender, msg: String){
            if (sender is Player)
                t(sender, msg)
            else Utils.sendConsoleMessage(msg)
        }
        fun sendError(sender: CommandSender, msg:String){
            if (sender is Player)
                error(sender, msg)
            else Utils.sendConsoleMessage("Error: $msg")
        }

        fun help(sender: CommandSender, plugin: MactimeKT) {
            if (sender is Player) {
                t(sender, "&7&m                &r &eMactime Commands &7&m                &r")
                for (a in CommandManager.subcommands) {
                    // Only subcommands this player passes hasPerm for are listed, so the list
                    // shrinks with the player's permissions.
                    if (hasPerm(sender, a.permission())) {
                        t(sender, " &e" + a.syntax())
                        t(sender, "    &8&l» &7" + a.description())
                    }
                }
                t(sender, " &e/ontime help")
                t(sender, "    &8&l» &7Ontime help command")
                t(sender, "&7&l&m                                             ")
            } else {
                plugin.logger().info("\n")
                for (a in CommandManager.subcommands) {
                    // The console listing always omits the subcommand named GUI, compared without
                    // case.
                    if (!a.name().equals("GUI", ignoreCase = true)) {
                        plugin.logger().info(" " + a.syntax())
                        plugin.logger().info("    » " + a.description())
                    }
                }
                // These lines go through Utils.sendConsoleMessage rather than the logger, unlike
                // the subcommand lines above.
                Utils.sendConsoleMessage(" &e/ontime <username>")
                Utils.sendConsoleMessage("    &8&l» &3View other player's ontime data")
                plugin.logger().info("\n")
            }
        }

        /**
         * Unlike the console branch of help(sender, plugin), this lists every subcommand,
         * including GUI, with no permission filter.
         */
        fun help() {
            Utils.sendConsoleMessage("\n")
            for (a in CommandManager.subcommands) {
                Utils.sendConsoleMessage(" " + a.syntax())
                Utils.sendConsoleMessage("    » " + a.description())
            }
            Utils.sendConsoleMessage(" &e/ontime <username>")
            Utils.sendConsoleMessage("    &8&l» &3View other player's ontime data")
            Utils.sendConsoleMessage("\n")
        }
        /**
         * Checks run in order: mactime.* grants all; a node starting with "mactime" is then denied
         * without mactime.base; holders of the matching command, own or others wildcard pass;
         * otherwise the node itself decides. For COMMAND_RELOAD, a player with mactime.base and
         * mactime.command.* passes at the wildcard step, while one with mactime.command.reload but
         * no mactime.base is refused.
         */
        fun hasPerm(player: Player, perm: Perms): Boolean {
            if (player.hasPermission(Perms.WILDCARD_PERM.node)) return true
            if (perm.node.startsWith("mactime"))
                if (!player.hasPermission(Perms.ADMIN_PERM.node)) return false
            if (perm.node.contains("command") && player.hasPermission(Perms.COMMAND_WILD.node)) return true
            if (perm.node.startsWith("ontime.own") && player.hasPermission(Perms.ONTIME_SELF_WILD.node)) return true
            if (perm.node.startsWith("ontime.others") && player.hasPermission(Perms.ONTIME_OTHERS_WILD.node)) return true
            return player.hasPermission(perm.node)
        }
    }
}
