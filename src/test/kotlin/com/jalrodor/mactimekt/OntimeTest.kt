/*
 * Tests ontime tracking and /ontime with SQLite storage. It checks that a session's seconds reach
 * every period, survive a restart or a server stop, and follow a rename. It also checks that
 * /ontime shows each viewer only the periods they are allowed, and that a new day rolls the stored
 * periods. Rows are read by player name after the server stops, using the plugin's column names.
 */
package com.jalrodor.mactimekt

import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class OntimeTest {
    /**
     * Stored numbers may come back as any Number type, so they are compared as Long.
     */
    private fun seconds(value: Any?) = (value as Number).toLong()

    @Test
    fun `a tracked session is added to every period, kept over a restart, and follows a rename`() {
        TestServer.fresh()
        val server = TestServer()
        server.start()
        // Only Alice may be tracked. About 2.5 seconds online puts at least 2 in every period.
        server.run("perm Alice ontime.track", "join Alice", "join Bob", "sleep 2.5", "quit Alice", "quit Bob", "sleep 1")
        server.stop()

        val alice = TestServer.row("Alice")!!
        listOf("daily_ontime", "weekly_ontime", "monthly_ontime", "yearly_ontime", "alltime_ontime")
            .forEach { assertTrue(seconds(alice[it]) >= 2, "$it: $alice") }
        // After a single session, the first and last login times are the same.
        assertTrue(seconds(alice["first_login"]) > 0 && alice["first_login"] == alice["last_login"], alice.toString())
        assertEquals(0, (alice["is_online"] as Number).toInt())
        assertNull(TestServer.row("Bob"), "Bob has no ontime.track")

        // Renames the only stored player. After the restart, the old data is found under "Alicia",
        // and Alice's join stores her current name again.
        TestServer.query("UPDATE mactime_player SET name = 'Alicia'")
        server.start()
        val afterRestart = server.run("ontime Alicia", "perm Alice ontime.track", "join Alice", "sleep 0.5")
        server.stop()
        assertTrue(afterRestart.contains("All-Time Ontime ➡ ${seconds(alice["alltime_ontime"])}s"), afterRestart)
        assertTrue(TestServer.row("Alice") != null && TestServer.row("Alicia") == null, "the stored name follows the player's")
    }

    @Test
    fun `ontime shows a player their own periods, and others' to those allowed`() {
        TestServer.fresh()
        val server = TestServer()
        server.start()
        // Alice may see only her own daily ontime. Admin may see others' weekly ontime. Bob has no
        // permissions and no data.
        val out = server.run(
            "perm Alice ontime.track", "perm Alice ontime.own.daily", "join Alice", "join Bob",
            "perm Admin ontime.others", "perm Admin ontime.others.weekly", "join Admin", "sleep 1.5",
            "as Alice ontime", "as Bob ontime", "as Admin ontime Alice", "as Admin ontime Nobody", "as Bob ontime Alice"
        )
        val offline = server.run("quit Alice", "sleep 0.5", "as Admin ontime Alice")
        server.stop()

        val alice = out.lines().filter { it.startsWith("[to Alice]") }.joinToString("\n")
        assertTrue(alice.contains("Alices Ontime") && alice.contains("Current Ontime ➡ ") && alice.contains("Daily Ontime ➡ "), alice)
        assertFalse(alice.contains("Weekly"), alice)
        assertTrue(out.contains("[to Bob] ☀ MacTime »  You have no ontime data!"), out)
        val admin = out.lines().filter { it.startsWith("[to Admin]") }
        assertTrue(admin.contains("[to Admin] Alice's Ontime ● ") && admin.any { it.startsWith("[to Admin] Current Ontime ➡ ") }, admin.toString())
        assertTrue(admin.any { it.startsWith("[to Admin] Weekly Ontime ➡ ") } && admin.none { it.contains("Daily") }, admin.toString())
        assertTrue(out.contains("[to Admin] ☀ MacTime »   Nobody has no ontime data!"), out)
        assertTrue(out.contains("[to Bob] ☀ MacTime »  No Permission"), out)
        // For an offline player, the last-online time takes the place of the current session.
        assertTrue(offline.contains("Last Online ➡ ") && !offline.contains("Current Ontime"), offline)
    }

    @Test
    fun `ontime help, the console forms and tab completion`() {
        TestServer.fresh()
        val server = TestServer()
        server.start()
        // The console can show a named player's ontime, but bare "ontime" is refused, an unknown
        // name has no data, and two names get the usage line.
        val out = server.run(
            "perm Alice ontime.track", "join Alice", "join Bob", "perm Admin ontime.others", "join Admin", "sleep 0.5",
            "as Bob ontime help", "as Admin ontime help", "ontime Alice", "ontime", "ontime Nobody", "ontime Alice Bob",
            "tab Admin ontime ", "tab Admin ontime Al"
        )
        server.stop()

        val bob = out.lines().filter { it.startsWith("[to Bob]") }
        assertTrue(bob.contains("[to Bob]  /ontime") && bob.none { it.contains("<username>") }, bob.toString())
        assertTrue(out.contains("[to Admin]  /ontime <username>"), out)
        assertTrue(out.contains("[INFO] [MacTime] * Ontime for Alice [●]") && out.contains("[INFO] [MacTime] * All-Time Ontime ➡ "), out)
        assertTrue(out.contains("[INFO] [MacTime] This Command cannot be executed by console."), out)
        assertTrue(out.contains("[INFO] [MacTime] This player does not have any ontime data!"), out)
        assertTrue(out.contains("[INFO] [MacTime]  /ontime <username>"), out)
        // An empty word offers "help" and the tracked online Alice. "Al" narrows the list to
        // Alice.
        assertTrue(out.contains("[tab Admin] help, Alice\n") && out.contains("[tab Admin] Alice\n"), out)
    }

    @Test
    fun `a new day moves the last day into the past seven days and resets the periods that changed`() {
        // Yesterday is taken in this zone, and the check time is noon of that day, so the stored
        // time falls on the previous day in that zone.
        val zone = ZoneId.of("America/New_York")
        val yesterday = LocalDate.now(zone).minusDays(1)
        // the week starts yesterday, so yesterday and today share a week
        TestServer.fresh("ontime-saving.day" to yesterday.dayOfWeek.name)
        val server = TestServer()
        server.start()
        server.run("perm Alice ontime.track", "join Alice", "sleep 0.5", "quit Alice", "sleep 0.5")
        server.stop()
        val checked = yesterday.atTime(12, 0).atZone(zone).toEpochSecond()
        // Using distinct values for each period shows which ones were reset and which were kept.
        TestServer.query("UPDATE mactime_playerdata SET daily_ontime = 100, weekly_ontime = 200, monthly_ontime = 300, " +
                "yearly_ontime = 400, alltime_ontime = 500, last_date_checked = $checked")

        // Starting again lets the plugin see that the day has changed.
        server.start()
        server.run("sleep 0.5")
        server.stop()

        val row = TestServer.row("Alice")!!
        val today = LocalDate.now(zone)
        // Yesterday's daily 100 seconds move into day_1, labelled with the weekday and date.
        assertEquals(yesterday.format(DateTimeFormatter.ofPattern("EEEE MM/dd", Locale.ENGLISH)) + ":100", row["day_1"])
        assertEquals(0L, seconds(row["daily_ontime"]))
        assertEquals(200L, seconds(row["weekly_ontime"]))
        // Month and year are kept unless the day change crossed into a new one. For example, on
        // the 1st of a month the monthly value becomes 0.
        assertEquals(if (today.monthValue == yesterday.monthValue) 300L else 0L, seconds(row["monthly_ontime"]))
        assertEquals(if (today.year == yesterday.year) 400L else 0L, seconds(row["yearly_ontime"]))
        assertEquals(500L, seconds(row["alltime_ontime"]))
        // The check time moves forward, so the same day is not rolled twice.
        assertTrue(seconds(row["last_date_checked"]) > checked)
    }

    @Test
    fun `stopping the server stores the sessions of tracked players still online`() {
        TestServer.fresh()
        val server = TestServer()
        server.start()
        // Alice never quits, so only the server stop can store her session and mark her offline.
        server.run("perm Alice ontime.track", "join Alice", "sleep 2")
        server.stop()
        val alice = TestServer.row("Alice")!!
        assertTrue(seconds(alice["alltime_ontime"]) >= 2 && (alice["is_online"] as Number).toInt() == 0, alice.toString())
    }
}
