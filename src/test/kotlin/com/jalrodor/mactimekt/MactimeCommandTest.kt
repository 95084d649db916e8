/*
 * Tests /mactime on a plain server with SQLite storage: the banner, help, reload, resets and tab
 * completion. Each test writes a fresh config, starts the server, runs a script, stops it, and
 * checks the output, config.yml or stored rows. A reset takes two steps. Running the same command
 * a second time confirms it, and a request left alone expires after reset.delay seconds. Config
 * edits made during a test go to the file on disk and only take effect through "mactime reload
 * config".
 */
package com.jalrodor.mactimekt

import java.io.File
import org.bukkit.configuration.file.YamlConfiguration
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class MactimeCommandTest {
    /**
     * Rereads config.yml on each call, so it sees values the plugin itself wrote back, such as a
     * turned-off setting or a new start time.
     */
    private fun config() = YamlConfiguration.loadConfiguration(File(TestServer.dataFolder, "config.yml"))

    @Test
    fun `the banner, and no permission without mactime base`() {
        TestServer.fresh()
        val server = TestServer()
        server.start()
        // Bob has no permissions, so he is refused. The banner counts two of the three players who
        // joined as tracked (Alice and the op Admin).
        val out = server.run("perm Alice ontime.track", "join Alice", "join Bob", "join Admin op", "sleep 0.5",
            "as Bob mactime", "as Admin mactime", "mactime", "sleep 0.5")
        server.stop()
        assertTrue(out.contains("[to Bob] No Permission"), out)
        assertTrue(out.contains("[to Admin] | ☀ MacTime v1.1.7 (Latest)") && out.contains("[to Admin] | Storage Type: SQLite"), out)
        assertTrue(out.contains("| Currently tracking 2/3 Players") && out.contains("| Recording Ontime since: "), out)
    }

    @Test
    fun `help lists the subcommands a player may use, and all but gui to the console`() {
        TestServer.fresh()
        val server = TestServer()
        server.start()
        // Mod may only reset. "help" and the unknown subcommand both print the help list, which is
        // why the reset line appears twice below.
        val out = server.run("perm Mod mactime.base", "perm Mod mactime.command.reset", "join Mod",
            "as Mod mactime help", "mactime help", "as Mod mactime nosuchcommand")
        server.stop()
        val mod = out.lines().filter { it.startsWith("[to Mod]") }
        assertEquals(2, mod.count { it.contains("/mactime reset <player:group> <username:group>") }, mod.toString())
        assertTrue(mod.none { it.contains("/mactime reload") || it.contains("/mactime gui") }, mod.toString())
        // The console help includes reload but leaves out gui, since only a player can open a
        // menu.
        assertTrue(out.contains("[INFO] [MacTime]  /mactime reload [config:messages]") && !out.contains("[INFO] [MacTime]  /mactime gui"), out)
    }

    @Test
    fun `reload applies edited files and turns off what a missing plugin cannot serve`() {
        TestServer.fresh()
        val server = TestServer()
        server.start()
        server.run("perm Alice ontime.track", "join Alice", "sleep 0.5")
        val messages = File(TestServer.dataFolder, "messages.yml")
        // Relabels the current-ontime line so the reply after "reload messages" proves the new
        // file was read.
        messages.writeText(messages.readText().replace("&fCurrent Ontime &8➡", "&fThis session &8➡"))
        // Both settings are written while the server runs. Reloading the config finds neither
        // plugin, logs an error for each, and writes them back as false.
        TestServer.configure("afkchecker.enabled" to true, "gui.sort-by-luckperm-group" to true)
        // A bare "mactime reload" reloads both the config and the messages.
        val out = server.run("mactime reload messages", "as Alice ontime", "mactime reload config", "mactime reload")
        server.stop()
        assertTrue(out.contains("Successfully Reloaded Module: Messages.") && out.contains("[to Alice] This session ➡ "), out)
        assertTrue(out.contains("Error: You need Luckperms installed to sort via groups!"), out)
        assertTrue(out.contains("Error: You need EssentialsX installed to enable AFK time tracking!"), out)
        assertTrue(out.contains("Successfully Reloaded Module: Configuration.") && out.contains("Successfully Reloaded Modules: Configurations and Messages."), out)
        assertFalse(config().getBoolean("afkchecker.enabled") || config().getBoolean("gui.sort-by-luckperm-group"))
    }

    @Test
    fun `resetting a player asks first, then zeroes or deletes, and a request left alone expires`() {
        // The two-second delay is shorter than the 2.5-second sleep below, so Bob's single console
        // request expires.
        TestServer.fresh("reset.delay" to 2)
        val server = TestServer()
        server.start()
        server.run("perm Alice ontime.track", "perm Bob ontime.track", "join Alice", "join Bob", "join Admin op", "sleep 1.5",
            "quit Alice", "quit Bob", "sleep 0.5")
        // Sending it twice confirms the reset of Alice.
        val player = server.run("as Admin mactime reset player Alice", "as Admin mactime reset player Alice", "sleep 1.5")
        // "Nobody" has no data and is refused. "reset nobody" lacks the player/group word and gets
        // the usage line.
        val console = server.run("mactime reset player Bob", "sleep 2.5", "mactime reset player Nobody", "mactime reset nobody")
        // With delete-data on, a confirmed reset removes Bob's row instead of zeroing it.
        TestServer.configure("reset.delete-data" to true)
        val deleted = server.run("mactime reload config", "mactime reset player Bob", "mactime reset player Bob", "sleep 1.5")
        server.stop()

        assertTrue(player.contains("[to Admin] ☀ MacTime » Are you sure you want to reset Alices ontime stats? [Click to Confirm]"), player)
        assertTrue(player.contains("[to Admin] ☀ MacTime »  Reset ontime for Alice!"), player)
        assertEquals(0L, (TestServer.row("Alice")!!["alltime_ontime"] as Number).toLong(), "reset to zero, still tracked")
        assertTrue(console.contains("Run \"mactime reset player Bob\" to confirm.") && console.contains("Ontime removal request for Bob has expired!"), console)
        assertTrue(console.contains("You have entered an invalid username!") && console.contains(" /mactime reset <player:group> <username:group>"), console)
        assertTrue(deleted.contains("[INFO] [MacTime] Reset ontime for Bob!"), deleted)
        assertNull(TestServer.row("Bob"), "deleted")
    }

    @Test
    fun `resetting every player follows the wildcard setting`() {
        TestServer.fresh()
        val server = TestServer()
        server.start()
        server.run("perm Alice ontime.track", "join Alice", "join Admin op", "sleep 1")
        // The recorded start time is kept so the check below can see that a full reset replaced
        // it.
        val start = config().getString("start")
        // With the default wildcard setting a player is refused, while the console may reset
        // everyone.
        val denied = server.run("as Admin mactime reset player *")
        // The second run falls within the default delay and confirms it, resetting Alice and
        // Admin.
        val console = server.run("mactime reset player *", "sleep 1", "mactime reset player *", "sleep 1.5")
        // Setting "player" reverses this: the console is refused and a player may confirm.
        TestServer.configure("reset.wildcard" to "player")
        val player = server.run("mactime reload config", "mactime reset player *", "as Admin mactime reset player *", "as Admin mactime reset player *")
        server.stop()

        assertTrue(denied.contains("[to Admin] ☀ MacTime »  This action is currently disabled!"), denied)
        assertTrue(console.contains("Are you sure you want to reset all ontime statistics? (Re-run command to confirm)"), console)
        assertTrue(console.contains("Reset ontime statistics for 2 players!"), console)
        assertNotEquals(start, config().getString("start"), "a new start time is registered")
        assertTrue(player.contains("[INFO] [MacTime] This action is currently disabled!"), player)
        assertTrue(player.contains("[to Admin] ☀ MacTime » Are you sure you want to reset all ontime statistics? [Click to Confirm]"), player)
        assertTrue(player.contains("[to Admin] ☀ MacTime »  Reset ontime statistics for 2 players!"), player)
    }

    @Test
    fun `tab completion of mactime follows permissions and the words typed`() {
        // With the wildcard allowed, "*" is offered among the player names.
        TestServer.fresh("reset.wildcard" to "all")
        val server = TestServer()
        server.start()
        val out = server.run("perm Alice ontime.track", "join Alice", "perm Mod mactime.base", "perm Mod mactime.command.reset", "join Mod",
            "join Admin op", "sleep 0.5", "tab Mod mactime ", "tab Admin mactime ", "tab Admin mactime reload ",
            "tab Admin mactime reset ", "tab Admin mactime reset player ", "tab Admin mactime export ",
            "tab Admin mactime export player A", "tab Admin mactime gui ")
        server.stop()
        // The expected lines follow the order of the tab requests: Mod gets only reset; Admin gets
        // every subcommand, the reload targets, the reset kinds, the names after "reset player",
        // the export kinds, the names starting with "A", and the gui filters.
        listOf("[tab Mod] reset", "[tab Admin] gui, reset, export, reload, help", "[tab Admin] config, messages", "[tab Admin] player",
            "[tab Admin] *, Alice, Admin", "[tab Admin] all, player", "[tab Admin] Alice, Admin", "[tab Admin] online, offline")
            .forEach { assertTrue(out.lines().contains(it), "$it in\n$out") }
    }
}
