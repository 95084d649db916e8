/*
 * Tests MacTime on a test server that also loads LuckPerms, EssentialsX or PlaceholderAPI. Each
 * test writes a fresh config with the settings it needs, starts a server with the named plugin,
 * and feeds it a script of joins, permissions, commands and sleeps. It then stops the server and
 * checks the captured chat, console and menu output, along with the stored rows. The shared groups
 * and staff scripts create three prefixed LuckPerms groups, put Alice, Carl and Dave in them as
 * tracked players, and add a viewer named Mod who is not tracked but holds the menu permissions.
 */
package com.jalrodor.mactimekt

import java.io.File
import org.bukkit.configuration.file.YamlConfiguration
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class IntegrationsTest {
    /**
     * Prefixes carry colour codes. In the menu they appear without them and joined straight to the
     * name, as in "[Admin]Carl". Alice, Carl and Dave each get a group, but Admin, who joins in
     * later tests, gets none.
     */
    private val groups = arrayOf("lp creategroup admin &c[Admin] ", "lp creategroup mod &9[Mod] ", "lp creategroup builder &a[B] ",
        "lp user Alice parent set mod", "lp user Carl parent set admin", "lp user Dave parent set builder")
    private val staff = arrayOf("perm Alice ontime.track", "perm Carl ontime.track", "perm Dave ontime.track",
        "join Alice", "join Carl", "join Dave", "perm Mod mactime.base", "perm Mod mactime.command.*", "join Mod", "sleep 1")

    @Test
    fun `LuckPerms groups sort the menu and title the group menus`() {
        // Group sorting must be set in the config before start. Without LuckPerms, the settings
        // are turned off at start, as the last test shows.
        TestServer.fresh("gui.sort-by-luckperm-group" to true)
        val server = TestServer("LuckPerms")
        server.start()
        // The menu requests run in order: the main menu, the mod group, the "other" members, and
        // then two group names that fail. Each menu is dumped right after it is opened.
        val out = server.run(*groups, *staff, "as Mod mactime gui", "inv Mod", "as Mod mactime gui mod", "inv Mod",
            "as Mod mactime gui other", "inv Mod", "as Mod mactime gui owner", "as Mod mactime gui nogroup")
        server.stop()

        // Takes the player heads from all of Mod's menu dumps and keeps the text between the
        // material and the first " [", which is the prefixed name. The main menu shows Carl then
        // Alice (admin ranks above mod), the mod menu shows Alice, and the other menu shows Dave.
        val heads = TestServer.slots(out, "Mod").filter { it.contains(" PLAYER_HEAD ") }.map { it.substringAfter("PLAYER_HEAD ").substringBefore(" [") }
        assertEquals(listOf("[Admin]Carl", "[Mod]Alice", "[Mod]Alice", "[B]Dave"), heads, "admin before mod; then mod alone; then the others")
        // The counts in the titles follow from that: 2 staff in the main menu, 1 in the mod group
        // and 1 other member.
        assertTrue(TestServer.slots(out, "Mod").containsAll(listOf("Staff On-Times (2)", "[Mod]On-Times (1)", "Other Members On-Times (1)")), out)
        assertTrue(out.contains("[to Mod] Error: Group does not exist in luckperms!") && out.contains("[to Mod] Error: Invalid Group"), out)
    }

    @Test
    fun `resetting a group asks first, and tells of expired requests, bad groups and empty groups`() {
        // A one-second delay lets a single unconfirmed request expire during the 1.5-second sleeps
        // below.
        TestServer.fresh("reset.delay" to 1)
        val server = TestServer("LuckPerms")
        server.start()
        // Admin joins as op with no LuckPerms group.
        server.run(*groups, *staff, "join Admin op", "sleep 0.5")
        // The mod reset is sent twice, and the second send confirms it.
        var player = server.run("as Admin mactime reset group mod", "as Admin mactime reset group mod", "sleep 1.5")
        // Alice's row is read while the server runs, right after her group's reset, so it must
        // hold zero.
        val zeroed = TestServer.row("Alice")!!["alltime_ontime"]
        // The admin reset is sent only once, so it runs out during the sleep, and "nogroup" is
        // refused.
        player += server.run("as Admin mactime reset group admin", "sleep 1.5", "as Admin mactime reset group nogroup")
        // From the console, "owner" finds nobody to reset, a single "admin" request expires, and
        // "other" is confirmed.
        val console = server.run("mactime reset group owner", "mactime reset group owner", "mactime reset group admin",
            "mactime reset group other", "mactime reset group other", "sleep 1.5")
        server.stop()

        assertTrue(player.contains("[to Admin] ☀ MacTime » Are you sure you want to reset ontimes for players in the mod group? [Click to Confirm]"), player)
        assertTrue(player.contains("[to Admin] ☀ MacTime »  Reset ontime for 1 players in mod group!"), player)
        assertEquals(0L, (zeroed as Number).toLong())
        assertTrue(player.contains("[to Admin] ☀ MacTime »  Ontime removal request for admin group has expired!"), player)
        assertTrue(player.contains("[to Admin] Error: You have entered an invalid group name!"), player)
        assertTrue(console.contains("[INFO] [MacTime] Error: There are no players to reset in that group!"), console)
        assertTrue(console.contains("[INFO] [MacTime] Ontime removal request for admin group has expired!"), console)
        assertTrue(console.contains("[INFO] [MacTime] Reset ontime for 2 players in other group!"), "Dave, and Admin whose group has no prefix: $console")
    }

    @Test
    fun `EssentialsX AFK time is counted, shown and taken off the ontime`() {
        // AFK time is only tracked with the checker on, and only while EssentialsX is present.
        TestServer.fresh("afkchecker.enabled" to true)
        val server = TestServer("Essentials")
        server.start()
        // Alice is AFK for about 2.5 seconds before Admin looks at her ontime and at the online
        // menu.
        val away = server.run("perm Alice ontime.track", "perm Alice ontime.own.alltime", "join Alice", "join Admin op", "sleep 0.5",
            "afk Alice", "sleep 2.5", "as Admin ontime Alice", "as Admin mactime gui online", "inv Admin")
        // Toggling "afk" again ends the AFK spell. Quitting stores Alice's row, and the console
        // then shows her offline stats.
        val back = server.run("afk Alice", "sleep 1.5", "as Alice ontime", "as Admin ontime Alice", "quit Alice", "sleep 0.5", "ontime Alice")
        val row = TestServer.row("Alice")!! // as stored at the quit, before the session below
        // The config file is edited on disk, and the "mactime reload config" below applies it, so
        // the next two AFK toggles go unannounced.
        TestServer.configure("afkchecker.notify" to false)
        val quiet = server.run("mactime reload config", "join Alice", "afk Alice", "afk Alice")
        server.stop()

        assertTrue(away.contains("[INFO] [MacTime] Alice is now afk") && away.contains("[to Admin] Alice's Ontime ● [AFK]"), away)
        assertTrue(TestServer.slots(away, "Admin").any { it.contains("PLAYER_HEAD Alice [●] [AFK]") }, away)
        assertTrue(back.contains("[INFO] [MacTime] Alice is no longer afk"), back)
        // in a first session every period is the current ontime: the session's AFK time is taken off once
        listOf("Alice", "Admin").forEach { viewer ->
            val shown = Regex("\\[to $viewer] (Current|All-Time) Ontime ➡ (.+)").findAll(back).map { it.groupValues[2] }.toList()
            assertTrue(shown.size == 2 && shown[0] == shown[1] && shown[0] != "0s", back)
        }
        // The stored all-time ontime includes the AFK seconds, but the console shows it with them
        // taken off. For example, a stored 5 with 3 AFK is shown as "2s".
        val (ontime, afk) = (row["alltime_ontime"] as Number).toLong() to (row["alltime_afk_time"] as Number).toLong()
        assertTrue(afk >= 2 && (row["daily_afk_time"] as Number).toLong() == afk && back.contains("Alice was afk for ${afk}s"), row.toString())
        assertTrue(back.contains("* All-Time Ontime ➡ ${ontime - afk}s") && back.contains("* AFK Time ➡ ${afk}s"), back)
        assertFalse(quiet.contains("is now afk"), quiet)
    }

    @Test
    fun `PlaceholderAPI placeholders, and ontime built through them`() {
        // The returned folder holds messages.yml, which the test edits before the reload below.
        val messages = TestServer.fresh()
        val server = TestServer("PlaceholderAPI")
        server.start()
        server.run("perm Alice ontime.track", "perm Alice ontime.own.daily", "join Alice", "join Admin op", "sleep 1.5")
        // Adds "of %mactime_total%" to the daily line. The /ontime replies below then show that
        // placeholders inside MacTime's own messages are filled in.
        File(messages, "messages.yml").apply { writeText(readText().replace("&e%mactime_daily%", "&e%mactime_daily% of %mactime_total%")) }
        val out = server.run("mactime reload messages",
            "papi parse Alice %mactime_current%|%mactime_daily%|%mactime_weekly%|%mactime_monthly%|%mactime_yearly%|%mactime_alltime%|%mactime_afktime%",
            "papi parse Alice %mactime_current_raw%|%mactime_daily_raw%|%mactime_alltime_raw%|%mactime_total%",
            "papi parse Admin %mactime_daily_Alice%|%mactime_weekly_alice_raw%|%mactime_nothing%",
            "as Alice ontime", "as Admin ontime Alice")
        server.stop()

        // There are six period values of one digit plus "s", and an AFK time of "0s", because the
        // AFK checker is off.
        assertTrue(Regex("\\[PlaceholderAPI] (\\ds\\|){6}0s\n").containsMatchIn(out), out)
        // Raw forms are bare numbers, and the total reads 2.
        assertTrue(Regex("\\[PlaceholderAPI] \\d\\|\\d\\|\\d\\|2\n").containsMatchIn(out), out)
        // A named player is found whatever the case of the name, and an unknown parameter gives
        // "Invalid Params".
        assertTrue(Regex("\\[PlaceholderAPI] \\ds\\|\\d\\|Invalid Params\n").containsMatchIn(out), out)
        assertTrue(Regex("\\[to Alice] Daily Ontime ➡ \\ds of 2").containsMatchIn(out), out)
        assertTrue(Regex("\\[to Admin] Daily Ontime ➡ \\ds of 2").containsMatchIn(out), out)
    }

    @Test
    fun `without the plugins, the settings that need them are turned off at start`() {
        // No plugin is named for this server, so both settings have to be written back as false.
        TestServer.fresh("afkchecker.enabled" to true, "gui.sort-by-luckperm-group" to true)
        val server = TestServer()
        server.start()
        server.stop()
        val config = YamlConfiguration.loadConfiguration(File(TestServer.dataFolder, "config.yml"))
        assertFalse(config.getBoolean("afkchecker.enabled") || config.getBoolean("gui.sort-by-luckperm-group"))
    }
}
