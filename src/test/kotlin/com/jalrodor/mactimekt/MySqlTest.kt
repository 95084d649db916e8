/*
 * Runs MacTime's storage against a MySQL-compatible server: normal use, switching storage on
 * reload, upgrading an older table layout, and a refused login. The connection details come from
 * environment variables with local fallbacks and are handed to the plugin as sql.* settings. The
 * tests check the tables both through the plugin's output and by querying them directly. Each test
 * first drops the three tables, so no test sees another's rows.
 */
package com.jalrodor.mactimekt

import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test

/** MySQL storage on the MariaDB server that .ci/run starts (MACTIME_SQL_ADDRESS, _DATABASE, _USERNAME, _PASSWORD). */
class MySqlTest {
    /**
     * Each setting uses its environment variable when set, or a local default otherwise.
     */
    private val address = System.getenv("MACTIME_SQL_ADDRESS") ?: "127.0.0.1:3306"
    private val database = System.getenv("MACTIME_SQL_DATABASE") ?: "mactime"
    private val username = System.getenv("MACTIME_SQL_USERNAME") ?: "mactime"
    private val password = System.getenv("MACTIME_SQL_PASSWORD") ?: "mactime"
    private val settings = arrayOf("sql.enabled" to true, "sql.address" to address, "sql.database" to database,
        "sql.username" to username, "sql.password" to password)

    /**
     * Queries use the same address, database and login that the plugin is given.
     */
    private fun query(sql: String) = TestServer.query(sql, "jdbc:mysql://$address/$database", username, password)

    @BeforeEach
    fun emptyDatabase() {
        // IF EXISTS lets the drop succeed on an empty database.
        listOf("mactime_week", "mactime_playerdata", "mactime_player").forEach { query("DROP TABLE IF EXISTS $it") }
    }

    @Test
    fun `the storage jobs run on MariaDB`() {
        TestServer.fresh(*settings)
        val server = TestServer()
        server.start()
        server.run("perm Alice ontime.track", "join Alice", "join Admin op", "sleep 2", "quit Alice", "sleep 0.5")
        server.stop()
        // Exactly the three MacTime tables are created.
        assertEquals(listOf("mactime_player", "mactime_playerdata", "mactime_week"), query("SHOW TABLES").map { it[0].toString() }.sorted())
        val alltime = query("SELECT d.alltime_ontime FROM mactime_playerdata d JOIN mactime_player p ON p.uuid = d.player_uuid WHERE p.name = 'Alice'")
        // Alice was online for about two seconds, so her stored all-time ontime is at least 2.
        assertTrue((alltime.single()[0] as Number).toLong() >= 2, alltime.toString())

        // A restart on the same database has to show the value read above.
        server.start()
        val out = server.run("join Admin op", "sleep 0.5", "ontime Alice", "as Admin ontime Alice", "mactime", "sleep 0.5",
            "as Admin mactime gui", "inv Admin", "mactime reset player Alice", "mactime reset player Alice", "sleep 1.5")
        server.stop()
        assertTrue(out.contains("[INFO] [MacTime] * All-Time Ontime ➡ ${alltime.single()[0]}s") && out.contains("[to Admin] Alice's Ontime ● "), out)
        assertTrue(out.contains("| Currently tracking 2/2 Players") && out.contains("| Storage Type: MySQL"), out)
        assertTrue(out.contains("[inv Admin] Staff On-Times (2)") && out.contains(" PLAYER_HEAD Alice [●]"), out)
        assertTrue(out.contains("[INFO] [MacTime] Reset ontime for Alice!"), out)
        assertEquals(0L, (query("SELECT alltime_ontime FROM mactime_playerdata d JOIN mactime_player p ON p.uuid = d.player_uuid " +
                "WHERE p.name = 'Alice'").single()[0] as Number).toLong())
    }

    @Test
    fun `reload config moves MacTime to the storage switched on`() {
        TestServer.fresh()
        val server = TestServer()
        server.start()
        // MySQL is switched on after start, so the reload has to move storage over.
        TestServer.configure(*settings)
        val out = server.run("mactime reload config", "mactime", "sleep 0.5", "perm Alice ontime.track", "join Alice", "sleep 0.5")
        TestServer.configure("sql.enabled" to false)
        val back = server.run("mactime reload config", "mactime", "sleep 0.5")
        server.stop()
        assertTrue(out.contains("| Storage Type: MySQL"), out)
        // Alice joins after the switch, so her row is written to MySQL.
        assertEquals(listOf(listOf("Alice")), query("SELECT name FROM mactime_player"))
        assertTrue(back.contains("| Storage Type: SQLite"), back)
    }

    @Test
    fun `a database from before the per-period AFK columns is upgraded, keeping each player's last checked date`() {
        TestServer.fresh(*settings)
        val server = TestServer()
        server.start()
        server.run("perm Alice ontime.track", "join Alice", "sleep 0.5", "quit Alice", "sleep 0.5")
        server.stop()
        val zone = ZoneId.of("America/New_York")
        val yesterday = LocalDate.now(zone).minusDays(1)
        // Reshapes the table to the older layout: the per-period AFK columns are dropped and the
        // all-time one goes back to afk_time.
        query("ALTER TABLE mactime_playerdata DROP COLUMN daily_afk_time, DROP COLUMN weekly_afk_time, DROP COLUMN monthly_afk_time, " +
                "DROP COLUMN yearly_afk_time, CHANGE alltime_afk_time afk_time BIGINT NOT NULL DEFAULT 0")
        // Sets the last check to noon yesterday in that zone, with 100 seconds of daily ontime and
        // 7 of AFK.
        query("UPDATE mactime_playerdata SET daily_ontime = 100, afk_time = 7, last_date_checked = ${yesterday.atTime(12, 0).atZone(zone).toEpochSecond()}")

        // Starting again upgrades the table and handles the day that has passed.
        server.start()
        server.stop()
        val row = query("SELECT d.daily_ontime, d.alltime_afk_time, w.day_1 FROM mactime_playerdata d JOIN mactime_week w ON w.player_uuid = d.player_uuid").single()
        // Daily ontime is reset to 0, the old AFK value ends up in alltime_afk_time, and
        // yesterday's 100 seconds sit in day_1, labelled with the weekday and date.
        assertEquals(listOf(0L, 7L, yesterday.format(DateTimeFormatter.ofPattern("EEEE MM/dd", Locale.ENGLISH)) + ":100"),
            listOf((row[0] as Number).toLong(), (row[1] as Number).toLong(), row[2]), "yesterday's ontime moved to the past days")
    }

    @Test
    fun `a wrong password is logged and MacTime ends up disabled`() {
        TestServer.fresh(*settings, "sql.password" to "wrong")
        val server = TestServer()
        // The startup log is kept because the connection errors are logged there.
        val start = server.start()
        val out = server.run("mactime")
        server.stop()
        assertTrue(start.contains("[WARNING] [MacTime] Error connecting to MySQL database: $database"), start)
        assertTrue(start.contains("[SEVERE] [MacTime] Error loading storage type \"sql\"!") && start.contains("Disabling MacTime"), start)
        // With storage failing, the plugin disables itself and its commands are refused.
        assertTrue(out.contains("Cannot execute command 'mactime' in plugin MacTime - plugin is disabled."), out)
    }
}
