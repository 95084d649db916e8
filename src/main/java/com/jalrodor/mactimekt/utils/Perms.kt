/*
 * Names every permission node the plugin checks as an enum constant, and node holds the exact
 * string passed to the server's permission check. The wildcard nodes get no matching here;
 * PlayerUtils.hasPerm grants them by prefix or substring tests on node.
 */
package com.jalrodor.mactimekt.utils

enum class Perms(val node:String) {
    WILDCARD_PERM("mactime.*"),
    /**
     * hasPerm denies any node starting with "mactime" to a player lacking this one, unless the
     * player holds WILDCARD_PERM.
     */
    ADMIN_PERM("mactime.base"),

    // Mactime Commands
    COMMAND_WILD("mactime.command.*"),
    COMMAND_HELP("mactime.command.help"),
    COMMAND_RELOAD("mactime.command.reload"),
    COMMAND_RESET("mactime.command.reset"),
    COMMAND_EXPORT("mactime.command.export"),
    COMMAND_GUI("mactime.command.gui"),

    // Track permission is used to track ontime data.
    TRACK_PERM("ontime.track"),

    // Ontime commands
    ONTIME_HELP("ontime.help"),

    ONTIME_SELF("ontime.own"),
    ONTIME_SELF_WILD("ontime.own.*"),
    ONTIME_SELF_AFK("ontime.own.afk"),
    ONTIME_SELF_DAILY("ontime.own.daily"),
    ONTIME_SELF_WEEKLY("ontime.own.weekly"),
    ONTIME_SELF_MONTHLY("ontime.own.monthly"),
    ONTIME_SELF_YEARLY("ontime.own.yearly"),
    ONTIME_SELF_ALLTIME("ontime.own.alltime"),

    ONTIME_OTHERS("ontime.others"),
    ONTIME_OTHERS_WILD("ontime.others.*"),
    ONTIME_OTHERS_AFK("ontime.others.afk"),
    ONTIME_OTHERS_DAILY("ontime.others.daily"),
    ONTIME_OTHERS_WEEKLY("ontime.others.weekly"),
    ONTIME_OTHERS_MONTHLY("ontime.others.monthly"),
    ONTIME_OTHERS_YEARLY("ontime.others.yearly"),
    ONTIME_OTHERS_ALLTIME("ontime.others.alltime")
}
