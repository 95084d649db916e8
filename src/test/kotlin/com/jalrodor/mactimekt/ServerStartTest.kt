/*
 * Starts MacTime on a fresh test server and checks what a first start prints, writes and creates,
 * and that a stop disables it without exceptions. It also checks that an older messages.yml is
 * upgraded in place and that the three expansions register when their plugins are loaded. Each
 * test begins with TestServer.fresh, which deletes the plugins folder and players.txt, and then
 * reads the console text that start and stop return.
 */
package com.jalrodor.mactimekt

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.io.File
import org.bukkit.configuration.file.YamlConfiguration

class ServerStartTest {

    @Test
    fun `MacTime is enabled on the server and disabled cleanly`() {
        val folder = TestServer.fresh()
        val server = TestServer()
        val start = server.start()
        val stop = server.stop()

        assertTrue(start.contains("Loaded config.yml") && start.contains("Loaded messages.yml") && start.contains("Loaded player data"), start)
        assertTrue(Regex("Loaded in \\d+ milliseconds").containsMatchIn(start), start)
        // No plugin names are passed to TestServer here, so a connection failure is expected for
        // each of the three.
        listOf("LuckPerms", "Essentials", "PlaceholderAPI").forEach { assertTrue(start.contains("Could not connect to $it!"), start) }
        assertTrue(File(folder, "messages.yml").exists())
        // The first start writes a start timestamp into config.yml that begins year-month-day and
        // T, quoted or not.
        assertTrue(Regex("start: '?\\d{4}-\\d\\d-\\d\\dT").containsMatchIn(File(folder, "config.yml").readText()))
        assertEquals(listOf("mactime_player", "mactime_playerdata", "mactime_week"),
            TestServer.query("SELECT name FROM sqlite_master WHERE type = 'table' ORDER BY name").map { it[0] })
        assertTrue(stop.contains("Disabling MacTime"), stop)
        assertFalse((start + stop).contains("Exception"), start + stop)
    }

    @Test
    fun `an older messages yml is brought up to date, keeping its values and taking the defaults of keys it lacks`() {
        val folder = TestServer.fresh().apply { mkdirs() }
        val defaults = TestServer::class.java.getResourceAsStream("/messages.yml")!!.use { String(it.readBytes()) }
        // Sets the shipped file back to version 1.0.0, changes the online marker and removes
        // webhook.join.content, so the start must raise the version, keep "&2●" and restore the
        // missing list from the defaults.
        File(folder, "messages.yml").writeText(defaults.replace("version: \"1.1.0\"", "version: \"1.0.0\"").replace("&a●", "&2●")
            .replace("    content:\n      - \"• Time Joined: `\$time`\"\n", ""))
        TestServer().apply { start(); stop() }
        val messages = YamlConfiguration.loadConfiguration(File(folder, "messages.yml"))
        assertEquals("1.1.0", messages.getString("version"))
        assertEquals("&2●", messages.getString("online"))
        assertEquals(listOf("• Time Joined: `\$time`"), messages.getStringList("webhook.join.content"))
    }

    @Test
    fun `the LuckPerms, Essentials and PlaceholderAPI expansions register when those plugins are there`() {
        TestServer.fresh()
        val server = TestServer("LuckPerms", "Essentials", "PlaceholderAPI")
        val start = server.start()
        server.stop()
        listOf("LuckPerms", "Essentials", "PlaceholderAPI").forEach { assertTrue(start.contains("$it expansion registered."), start) }
    }
}
