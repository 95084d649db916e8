package com.jalrodor.mactimekt.utils

import com.jalrodor.mactimekt.MactimeKT
import com.jalrodor.mactimekt.commands.manager.CommandManager
import com.jalrodor.mactimekt.configuration.Messages
import com.jalrodor.mactimekt.libs.adventure.adventure.text.Component
import com.jalrodor.mactimekt.libs.adventure.adventure.text.event.ClickEvent
import com.jalrodor.mactimekt.libs.adventure.adventure.text.event.HoverEvent
import com.jalrodor.mactimekt.utils.StringUtils.Companion.color
import org.bukkit.command.CommandSender
import org.bukkit.entity.Player

class PlayerUtils {
    companion object {
        fun Player.t(msg:String){
            MactimeKT.plugin().adventure().player(this).sendMessage(msg.color())
        }
        fun Player.error(msg:String){
            MactimeKT.plugin().adventure().player(this).sendMessage("&cError: $msg".color())
        }
        // Twp - prefix
        fun Player.twp(msg:String){
            MactimeKT.plugin().adventure().player(this).sendMessage((Messages.prefix + "&r " + msg).color())
        }
        fun Player.sendClickableMessage(msg:String, command:String){
            MactimeKT.plugin().adventure().player(this).sendMessage(msg.color()
                .hoverEvent(HoverEvent.showText(StringUtils.parsePlaceholder("%command%", command, Messages.commandResetHoverMsg).color())).clickEvent(ClickEvent.suggestCommand(command)))
        }
        fun Player.sendUpdateMessage(){
            MactimeKT.plugin().adventure().player(this).sendMessage(
                ("\n&7A newer version of &e&lMacTime &7is available.\n&7Current version: &c${MactimeKT.plugin().description.version} &7-> Latest Version: &a${MactimeKT.plugin().apiVersion}\n&7Download it from: ").color()
                    .append("&#1BD96A[Modrinth]&r".color().clickEvent(ClickEvent.openUrl("https://modrinth.com/plugin/mactime")).hoverEvent(HoverEvent.hoverEvent(HoverEvent.Action.SHOW_TEXT,"&7Click to Download from &a&lModrinth&r".color())))
                    .append("&7, ".color())
                    .append("&#EFB61C[SpigotMC]&r".color().clickEvent(ClickEvent.openUrl("https://www.spigotmc.org/resources/mactime.115715/")).hoverEvent(HoverEvent.hoverEvent(HoverEvent.Action.SHOW_TEXT,"&7Click to Download from &6&lSpigotMC&r".color())))
                    .append("&7, or ".color())
                    .append("&b[BuiltByBit]&r".color().clickEvent(ClickEvent.openUrl("https://builtbybit.com/resources/mactime.60902/")).hoverEvent(HoverEvent.hoverEvent(HoverEvent.Action.SHOW_TEXT,"&7Click to Download from &b&lBuiltByBit&r".color())))
                    .append(Component.text("\n")))
        }
        fun CommandSender.msg(msg: String){
            if (this is Player)
                this.twp(msg)
            else Utils.sendConsoleMessage(msg)
        }
        fun CommandSender.msgNoPrefix(msg: String){
            if (this is Player)
                this.t(msg)
            else Utils.sendConsoleMessage(msg)
        }
        fun CommandSender.sendError(msg:String){
            if (this is Player)
                this.error(msg)
            else Utils.sendConsoleMessage("Error: $msg")
        }

        fun CommandSender.help(plugin: MactimeKT) {
            if (this is Player) {
                t("&7&m                &r &eMactime Commands &7&m                &r")
                for (a in CommandManager.subcommands) {
                    if (hasPerm(a.permission())) {
                        t(" &e" + a.syntax())
                        t("    &8&l» &7" + a.description())
                    }
                }
                t(" &e/ontime help")
                t("    &8&l» &7Ontime help command")
                t("&7&l&m                                             ")
            } else {
                plugin.logger().info("\n")
                for (a in CommandManager.subcommands) {
                    if (!a.name().equals("GUI", ignoreCase = true)) {
                        plugin.logger().info(" " + a.syntax())
                        plugin.logger().info("    » " + a.description())
                    }
                }
                Utils.sendConsoleMessage(" &e/ontime <username>")
                Utils.sendConsoleMessage("    &8&l» &3View other player's ontime data")
                plugin.logger().info("\n")
            }
        }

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
        fun Player.hasPerm(perm: Perms): Boolean {
            if (hasPermission(Perms.WILDCARD_PERM.node)) return true
            if (perm.node.startsWith("mactime"))
                if (!hasPermission(Perms.ADMIN_PERM.node)) return false
            if (perm.node.contains("command") && hasPermission(Perms.COMMAND_WILD.node)) return true
            if (perm.node.startsWith("ontime.own") && hasPermission(Perms.ONTIME_SELF_WILD.node)) return true
            if (perm.node.startsWith("ontime.others") && hasPermission(Perms.ONTIME_OTHERS_WILD.node)) return true
            return hasPermission(perm.node)
        }
    }
}
