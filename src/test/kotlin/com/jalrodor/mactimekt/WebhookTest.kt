/*
 * Drives MacTime against a local DiscordReceiver, which parses every posted body into posts, and
 * checks the embeds for joins, leaves, AFK changes, exports and the weekly report, along with the
 * weekly report file. Settings go into config.yml through TestServer.fresh or configure, before a
 * start or a `mactime reload config`. Players are moved by console lines given to run, with sleep
 * lines between steps. addPlayers writes rows straight into the SQLite tables while the server is
 * stopped, so the reports have known weekly ontimes.
 */
package com.jalrodor.mactimekt

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import java.nio.ByteBuffer
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import standin.discord.DiscordReceiver

class WebhookTest {
    private val posts = CopyOnWriteArrayList<JsonObject>()

    /**
     * Port 0 lets a free port be picked; the tests read it back with port() to build the webhook
     * url.
     */
    private fun receiver() = DiscordReceiver(0) { posts.add(JsonParser.parseString(it).asJsonObject) }

    private fun embeds(title: String) = posts.filter { it["embeds"].asJsonArray[0].asJsonObject["title"].asString.contains(title) }

    private fun embed(post: JsonObject) = post["embeds"].asJsonArray[0].asJsonObject

    private val today = LocalDate.now(ZoneId.of("America/New_York"))

    @Test
    fun `joins, leaves, AFK changes and exports post their embeds`() {
        receiver().use { discord ->
            TestServer.fresh("webhook.enabled" to true, "webhook.url" to "http://127.0.0.1:${discord.port()}/",
                "webhook.JOIN.username" to "Door", "afkchecker.enabled" to true)
            val server = TestServer("Essentials")
            server.start()
            // The permission is given before the join; the first afk line posts "is now afk" and
            // the second posts "no longer afk".
            server.run("perm Alice ontime.track", "join Alice", "sleep 1", "afk Alice", "sleep 1", "afk Alice", "quit Alice", "sleep 1")
            // Exports one player, then all players (only Alice, so her statistics are posted a
            // second time), then two incomplete commands that print the usage line.
            val export = server.run("mactime export player Alice", "mactime export all", "sleep 1", "mactime export", "mactime export player")
            // Turns off the PRINT webhook in config.yml while the server runs; export all answers
            // that the feature is disabled only after the reload.
            TestServer.configure("webhook.PRINT.enabled" to false)
            val disabled = server.run("mactime reload config", "mactime export all")
            server.stop()

            val join = embeds("Alice has joined").single()
            assertEquals("Door", join["username"].asString)
            assertEquals("https://minotar.net/helm/Alice", join["avatar_url"].asString)
            assertEquals(0x00ff00, embed(join)["color"].asInt)
            assertTrue(embed(join)["description"].asString.startsWith("• Time Joined: `"), join.toString())
            val leave = embed(embeds("Alice has left").single())
            assertEquals(0xff0000, leave["color"].asInt)
            assertTrue(leave["description"].asString.contains("\n • Total time online: `"), leave.toString())
            assertTrue(embed(embeds("Alice is now afk").single())["description"].asString.contains("• Total AFK Time: `0s`"))
            // One sleep between the two afk lines keeps the AFK time to a single digit of seconds.
            assertTrue(Regex("• Time Afk: `\\ds`").containsMatchIn(embed(embeds("Alice is no longer afk").single())["description"].asString))
            assertEquals(2, embeds("Ontime Statistics for Alice").size, "export player, then export all of one player")
            assertEquals("MacTime", embeds("Ontime Statistics for Alice")[0]["username"].asString)
            assertTrue(export.contains("Exporting ontimes to discord...") && export.contains(" /mactime export <all:player> [username]"), export)
            assertTrue(disabled.contains("[INFO] [MacTime] Error: This feature is disabled!"), disabled)
        }
    }

    @Test
    fun `a type's own url is used, and one that is unreachable is logged`() {
        receiver().use { discord ->
            TestServer.fresh("webhook.enabled" to true, "webhook.url" to "http://127.0.0.1:1/",
                "webhook.JOIN.url" to "http://127.0.0.1:${discord.port()}/")
            val server = TestServer()
            server.start()
            val out = server.run("perm Alice ontime.track", "join Alice", "sleep 1", "quit Alice", "sleep 1")
            server.stop()
            assertEquals(1, embeds("Alice has joined").size)
            assertTrue(out.contains("[SEVERE] [MacTime] Error occurred while sending embed to the \"leave\" webhook") &&
                    out.contains("[SEVERE] [MacTime] URL: http://127.0.0.1:1/"), out)
        }
    }

    /**
     * Inserts each player into the three tables that TestServer.row joins, keyed by the 16 bytes
     * of the offline-mode UUID as a SQLite blob literal, with weekly(i) seconds for the i-th name.
     */
    private fun addPlayers(names: List<String>, weekly: (Int) -> Long) {
        val now = System.currentTimeMillis() / 1000
        names.forEachIndexed { i, name ->
            val uuid = UUID.nameUUIDFromBytes("OfflinePlayer:$name".toByteArray())
            val hex = ByteBuffer.allocate(16).putLong(uuid.mostSignificantBits).putLong(uuid.leastSignificantBits).array()
                .joinToString("") { "%02x".format(it) }
            TestServer.query("INSERT INTO mactime_player VALUES (x'$hex', '$name', '')")
            TestServer.query("INSERT INTO mactime_playerdata (player_uuid, weekly_ontime, last_date_checked, is_online) VALUES (x'$hex', ${weekly(i)}, $now, 0)")
            TestServer.query("INSERT INTO mactime_week (player_uuid) VALUES (x'$hex')")
        }
    }

    @Test
    fun `the weekly report lists players by weekly ontime in the configured order`() {
        // Setting the save day to today makes each start below write this report under the data
        // folder.
        val report = File(TestServer.fresh("ontime-saving.enabled" to true, "ontime-saving.day" to today.dayOfWeek.name),
            "OnTimes/Weekly-Ontime-For-${today.format(DateTimeFormatter.ofPattern("MM-dd-yyyy"))}.txt")
        val server = TestServer("LuckPerms")
        server.start()
        // This first run on a LuckPerms server puts Carl in group admin and creates the tables, so
        // players are added only after it stops.
        server.run("lp creategroup admin", "lp user Carl parent set admin")
        server.stop()
        addPlayers(listOf("Bob", "Alice", "Carl")) { listOf(100L, 300L, 200L)[it] }
        // Deletes the old report so that a run which writes none fails, sets the order, starts and
        // stops, and keeps only ranking lines and group headings.
        fun order(order: String, on: TestServer = server): List<String> {
            report.delete()
            TestServer.configure("ontime-saving.order" to order)
            on.start()
            on.stop()
            return report.readLines().filter { it.contains(". `") || it.endsWith(":") }
        }
        // Weekly ontimes of 300, 200 and 100 seconds print as 5m 0s, 3m 20s and 1m 40s.
        assertEquals(listOf("1. `Alice`: 5m 0s", "2. `Carl`: 3m 20s", "3. `Bob`: 1m 40s"), order("DESC"))
        assertEquals(listOf("1. `Bob`: 1m 40s", "2. `Carl`: 3m 20s", "3. `Alice`: 5m 0s"), order("ASC"))
        assertEquals(listOf("1. `Alice`: 5m 0s", "2. `Bob`: 1m 40s", "3. `Carl`: 3m 20s"), order("ALPHA"))
        // Ranks run on across groups, and within a group players go by weekly ontime: in the run
        // without LuckPerms, Carl (200 s) comes before Bob (100 s).
        assertEquals(listOf("Admin:", "  1. `Carl`: 3m 20s", "Ungrouped:", "  2. `Alice`: 5m 0s", "  3. `Bob`: 1m 40s"), order("GROUP"))
        assertEquals(listOf("Ungrouped:", "  1. `Alice`: 5m 0s", "  2. `Carl`: 3m 20s", "  3. `Bob`: 1m 40s"), order("GROUP", TestServer()),
            "without LuckPerms every player is ungrouped")
        assertTrue(report.readText().contains("Total Staff Members Tracked: 3"))
    }

    @Test
    fun `the weekly report is posted, split past 4096 characters`() {
        receiver().use { discord ->
            TestServer.fresh()
            val server = TestServer()
            server.start()
            server.stop()
            // Player1 gets 0 seconds and Player250 gets 249 × 60 = 14940, enough lines to pass
            // 4096 characters; the earlier start only created the tables.
            addPlayers((1..250).map { "Player$it" }) { it * 60L }
            TestServer.configure("ontime-saving.enabled" to true, "ontime-saving.day" to today.dayOfWeek.name,
                "webhook.enabled" to true, "webhook.url" to "http://127.0.0.1:${discord.port()}/")
            server.start()
            server.run("sleep 1.5")
            server.stop()
            val parts = posts.map { embed(it) }
            assertEquals(2, parts.size, posts.toString())
            assertTrue(parts[0]["title"].asString.startsWith("Weekly Ontimes for ") && parts[1]["title"].asString.isEmpty())
            assertTrue(parts.all { it["description"].asString.length <= 4096 })
            // Player1, with 0 seconds, comes last at rank 250 in the default order.
            assertTrue(parts[1]["description"].asString.contains("250. `Player1`: 0s"))
        }
    }
}
