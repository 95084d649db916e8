/*
 * Implements the plugin's Storage interface on one SQLite file: it keeps three tables of
 * per-player rows, keyed by 16-byte UUID blobs, for identity and skin URL, tracked time counters
 * and seven daily slots. load must run first: it stores the plugin, creates the folder and file,
 * opens the connection, creates the tables, applies two schema migrations in a fixed order and
 * marks every player offline. Reads use the shared connection directly through
 * StorageUtils.executeQuery or prepared statements. Multi-statement writes go through
 * inTransaction, which holds writeLock and commits or rolls back as a unit. Saves and removals run
 * as async plugin tasks while the plugin is enabled.
 */
package com.jalrodor.mactimekt.storage.sqlite

import com.jalrodor.mactimekt.MactimeKT
import com.jalrodor.mactimekt.storage.PlayerData
import com.jalrodor.mactimekt.storage.Storage
import com.jalrodor.mactimekt.storage.StorageType
import com.jalrodor.mactimekt.utils.StorageUtils
import com.jalrodor.mactimekt.utils.StorageUtils.Companion.MACTIME_PLAYER
import com.jalrodor.mactimekt.utils.StorageUtils.Companion.MACTIME_PLAYERDATA
import com.jalrodor.mactimekt.utils.StorageUtils.Companion.MACTIME_WEEK
import com.jalrodor.mactimekt.utils.StorageUtils.Companion.bytesToUUID
import com.jalrodor.mactimekt.utils.StorageUtils.Companion.executeQuery
import com.jalrodor.mactimekt.utils.StorageUtils.Companion.uuidToBytes
import com.jalrodor.mactimekt.utils.Utils
import org.bukkit.Bukkit
import org.bukkit.OfflinePlayer
import java.io.File
import java.io.IOException
import java.sql.Connection
import java.sql.DriverManager
import java.sql.PreparedStatement
import java.sql.ResultSet
import java.sql.SQLException
import java.sql.Types
import java.util.UUID
import java.util.concurrent.locks.ReentrantLock
import java.util.logging.Level
import kotlin.concurrent.withLock

class SQLiteManager : Storage {
    /**
     * Assigned only in load; any method that logs or schedules before load throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var plugin: MactimeKT
    /**
     * Null until load resolves it to mactime.db inside the plugin folder; connect builds the JDBC
     * URL from its path.
     */
    private var file: File? = null
    /**
     * One connection shared by every method and every async task; nothing here opens a second one.
     */
    private lateinit var connection: Connection
    /**
     * Only inTransaction takes this lock, so single-statement reads and updates such as getName,
     * updateName and clearAllStatus run without it.
     */
    private val writeLock = ReentrantLock()

    /**
     * Checks isInitialized first so a connection that was never opened counts as disconnected
     * instead of throwing when isClosed is read.
     */
    private val isConnected: Boolean
        get() = ::connection.isInitialized && !connection.isClosed

    private fun connect() {
        try {
            if (!isConnected) {
                // Loads the driver class so DriverManager can resolve the jdbc:sqlite: URL.
                Class.forName("org.sqlite.JDBC")
                connection = DriverManager.getConnection("jdbc:sqlite:$file")
                // Enable foreign keys and set a busy timeout
                connection.createStatement().use { s ->
                    s.execute("PRAGMA foreign_keys = ON;")
                    // SQLite applies foreign_keys per connection, so it is switched on right after
                    // opening; busy_timeout makes a locked database wait up to 5000 ms before the
                    // statement fails.
                    s.execute("PRAGMA busy_timeout = 5000;")
                }
            }
        } catch (ex: ClassNotFoundException) {
            // Both failures are only logged, so load continues and the next use of the
            // uninitialized connection throws.
            plugin.logger().log(Level.SEVERE, "SQLite JDBC driver not found", ex)
        } catch (ex: SQLException) {
            plugin.logger().log(Level.SEVERE, "Error occurred while setting up the sqlite database", ex)
        }
    }

    /**
     * Creates the three tables from the StorageUtils DDL constants in one statement, player table
     * first; the schemas in the migrations below show mactime_playerdata referencing
     * mactime_player(uuid).
     */
    private fun createTable() {
        try {
            connection.createStatement().use { s ->
                s.executeUpdate(MACTIME_PLAYER)
                s.executeUpdate(MACTIME_PLAYERDATA)
                s.executeUpdate(MACTIME_WEEK)
            }
        } catch (ex: SQLException) {
            plugin.logger().log(Level.SEVERE, "Error occurred while creating tables", ex)
        }
    }

    /**
     * StorageUtils.executeQuery returns a nullable result, and the elvis operator turns a null
     * into false; the row mapper ignores the row and just yields true.
     */
    override fun hasPlayerData(uuid: UUID): Boolean {
        val query = "SELECT * FROM mactime_player WHERE uuid = ?"
        return StorageUtils.executeQuery<Boolean>(
            query,
            connection,
            { ps: PreparedStatement -> ps.setBytes(1, uuidToBytes(uuid)) },
            { true }) ?: false
    }


    /**
     * Same pattern as hasPlayerData but against mactime_playerdata; savePlayerData and
     * removePlayerData use it to decide whether rows must be inserted or deleted.
     */
    private fun playerDataExists(playerUUID: UUID): Boolean {
        val query = "SELECT * FROM mactime_playerdata WHERE player_uuid = ?"
        return StorageUtils.executeQuery<Boolean>(
            query,
            connection,
            { ps: PreparedStatement -> ps.setBytes(1, uuidToBytes(playerUUID)) },
            { true }) ?: false
    }

    /**
     * Inserts a player's first row into each of the three tables: the identity row, a zeroed
     * counters row, and a week row with all seven days NULL.
     */
    private fun addPlayer(player: OfflinePlayer) {
        val uuid = player.uniqueId
        // OfflinePlayer.name can be null for a player the server has no name for, so the UUID
        // string is stored as the name instead.
        val playerName: String = player.name ?: uuid.toString()


        val playerSql = "INSERT INTO mactime_player (uuid, name, url) VALUES (?, ?, ?)"
        //add new entries to the playerdata table:
        val playerDataSql =
            "INSERT INTO mactime_playerdata " +
                    "(player_uuid, " +
                    "daily_ontime, daily_afk_time," +
                    "weekly_ontime, weekly_afk_time," +
                    "monthly_ontime, monthly_afk_time," +
                    "yearly_ontime, yearly_afk_time," +
                    "alltime_afk_time, alltime_ontime, " +
                    "first_login, last_login, " +
                    "last_date_checked, is_online) " +
                    "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)"

        val weekSql =
            "INSERT INTO mactime_week\n" +
                    "(player_uuid,\n" +
                    "day_1,\n" +
                    "day_2,\n" +
                    "day_3,\n" +
                    "day_4,\n" +
                    "day_5,\n" +
                    "day_6,\n" +
                    "day_7)\n" +
                    "VALUES (?, ?, ?, ?, ?, ?, ?, ?)"
        // Looked up before the transaction opens, so writeLock is not held during this call.
        val url = Utils.getUrl(uuid.toString())
        // All three inserts share one transaction and one writeLock hold; the catch inside the
        // block only logs, so inTransaction sees no exception and commits whatever inserts ran.
        inTransaction {
            try {
                //set data for mactime_player:
                connection.prepareStatement(playerSql).use { ps ->
                    ps.setBytes(1, uuidToBytes(uuid))
                    ps.setString(2, playerName)
                    ps.setString(3, url)
                    ps.executeUpdate()
                }
                //set the data for playerDataSQL:
                connection.prepareStatement(playerDataSql).use { ps ->
                    ps.setBytes(1, uuidToBytes(uuid))
                    // Parameters 2 to 14 are the thirteen long columns (eight
                    // daily/weekly/monthly/yearly pairs minus none, plus alltime pair, logins and
                    // last_date_checked), all set to 0.
                    for (i in 2..14) ps.setLong(i, 0L)
                    // The new player is inserted as online.
                    ps.setBoolean(15, true)
                    ps.executeUpdate()
                }
                connection.prepareStatement(weekSql).use { ps ->
                    ps.setBytes(1, uuidToBytes(uuid))
                    // Parameters 2 to 8 are day_1 to day_7; NULL means no day recorded, which
                    // getPlayerData skips when reading back.
                    for (i in 2..8) ps.setNull(i, Types.VARCHAR)
                    ps.executeUpdate()
                }
            } catch (ex: SQLException) {
                plugin.logger().log(Level.SEVERE, "Error occurred while adding player data", ex)
            }
        }
    }

    /**
     * The order of steps matters: folder, file, connection, tables, then the two migrations, then
     * clearing the online flags; false is returned only for folder or file creation failures.
     */
    override fun load(plugin: MactimeKT): Boolean {
        this.plugin = plugin
        val folder = File(MactimeKT.FOLDER_PATH).apply {
            // exists() is checked first because mkdirs() returns false when the folder is already
            // there.
            if (!exists() && !mkdirs()) {
                plugin.logger().severe("Failed to create directory: ${MactimeKT.FOLDER_PATH}")
                return false
            }
        }

        file = File(folder, "mactime.db").apply {
            if (!exists()) {
                try {
                    // createNewFile() returns false if the file appeared between the exists()
                    // check and this call; that is treated as a failure too.
                    if (!createNewFile()) {
                        plugin.logger().severe("Failed to create database file in: $path")
                        return false
                    }
                } catch (ex: IOException) {
                    plugin.logger()
                        .log(Level.SEVERE, "Error occurred while attempting to create database file", ex)
                    return false
                }
            }
        }

        // connect and createTable log their own errors, so load still returns true if the database
        // could not be opened.
        connect()
        createTable()

        // Runs before the afk migration because the table this migration builds still has the old
        // afk_time column, which addNewAfkColumns copies from.
        if (!checkNewLastDateCheckedType()) {
            plugin.logger().info("A new update is being applied to your sqlite tables!")
            modifyLastDateCheckedColumn()
            plugin.logger().info("Update complete.")
        }

        // The presence of daily_afk_time marks a table that already has the split afk columns; if
        // it is missing, the table is rebuilt.
        if (!checkIfNewAfkColumnsExist()) {
            plugin.logger().info("A new update is being applied to your sqlite tables!")
            addNewAfkColumns()
            plugin.logger().info("Update complete.")
        }


        // Every row with is_online = 1 is reset at startup, so flags saved by the previous run
        // don't survive into this one.
        clearAllStatus()
        return true
    }

    /**
     * Closes the shared connection; async tasks still running afterwards will fail with
     * SQLException on it.
     */
    override fun unload() {
        try {
            connection.close()
        } catch (ex: SQLException) {
            plugin.logger().log(Level.SEVERE, "Error closing SQL connection!", ex)
        }
    }

    /**
     * Returns the cached object from the plugin's map when there is one; otherwise builds a new
     * PlayerData from up to three queries and does not put it in the map.
     */
    override fun getPlayerData(uuid: UUID): PlayerData {
        val playerDataFromMap = plugin.storage.getPlayerDataFromMap(uuid)
        if (playerDataFromMap != null) {
            return playerDataFromMap
        }

        // If a table has no row for this UUID, its mapper never runs and the matching fields keep
        // whatever PlayerData() starts with, including playerUUID.
        val data = PlayerData()

        // Fills playerUUID, the fourteen counters and the online flag; the database's is_online is
        // written into status here.
        executeQuery("SELECT * FROM mactime_playerdata WHERE player_uuid = ?", connection,
            { ps -> ps.setBytes(1, uuidToBytes(uuid)) },
            { rs: ResultSet ->
                data.apply {
                    playerUUID = uuid
                    dailyOntime = rs.getLong("daily_ontime")
                    dailyAfkTime = rs.getLong("daily_afk_time")
                    weeklyOntime = rs.getLong("weekly_ontime")
                    weeklyAfkTime = rs.getLong("weekly_afk_time")
                    monthlyOntime = rs.getLong("monthly_ontime")
                    monthlyAfkTime = rs.getLong("monthly_afk_time")
                    yearlyOntime = rs.getLong("yearly_ontime")
                    yearlyAfkTime = rs.getLong("yearly_afk_time")
                    allTimeAfkTime = rs.getLong("alltime_afk_time")
                    allTimeOntime = rs.getLong("alltime_ontime")
                    firstLogin = rs.getLong("first_login")
                    lastLogin = rs.getLong("last_login")
                    lastDateChecked = rs.getLong("last_date_checked")
                    status = rs.getBoolean("is_online")
                }
            })

        // Only the skin URL is read from mactime_player; the stored name is served by getName
        // instead.
        executeQuery("SELECT * FROM mactime_player WHERE uuid = ?", connection,
            { ps -> ps.setBytes(1, uuidToBytes(uuid)) },
            { rs: ResultSet ->
                data.skinUrl = rs.getString("url")
            })

        executeQuery("SELECT * FROM mactime_week WHERE player_uuid = ?", connection,
            { ps -> ps.setBytes(1, uuidToBytes(uuid)) },
            { rs ->
                for (i in 1..7) {
                    val string = rs.getString("day_$i")
                    string?.let {
                        // Each stored day is "date:seconds-or-ms" text; for "X:3600", list[0] is
                        // "X" and list[1] parses to 3600, and the pair is appended in column order
                        // day_1 to day_7.
                        val list = it.split(":")
                        val date = list[0]
                        val time = list[1]
                        data.addToPastSevenDays(date, time.toLong())
                    }
                }
            })
        return data
    }

    /**
     * Updates the counters row and the week row for one player, inserting the player first if
     * mactime_playerdata has no row for them.
     */
    override fun savePlayerData(data: PlayerData) {
        val playerUUID = data.playerUUID

        // Parameter 14 is is_online and 15 is the WHERE key, so the binding order below must match
        // this column order exactly.
        val sql = "UPDATE mactime_playerdata SET " +
                "daily_ontime = ?, daily_afk_time = ?," +
                "weekly_ontime = ?, weekly_afk_time = ?," +
                "monthly_ontime = ?, monthly_afk_time = ?," +
                "yearly_ontime = ?, yearly_afk_time = ?," +
                "alltime_afk_time = ?, alltime_ontime = ?, " +
                "first_login = ?, last_login = ?, " +
                "last_date_checked = ?, is_online = ? WHERE player_uuid = ?"
        // Parameters 1 to 7 are day_1 to day_7 and parameter 8 is the key.
        val weekSql =
            "UPDATE mactime_week SET " +
                    "day_1 = ?, day_2 = ?, day_3 = ?, day_4 = ?, " +
                    "day_5 = ?, day_6 = ?, day_7 = ? WHERE player_uuid = ?"

        // While the plugin is enabled the save runs as an async task; a disabled plugin cannot
        // schedule Bukkit tasks, so the else branch does the same writes on the calling thread.
        if (plugin.server.pluginManager.isPluginEnabled(plugin)) {
            plugin.runTask(true, runner = {
                try {
                    // a new player's rows are added first, in the same task as their update
                    if (!playerDataExists(playerUUID)) addPlayer(Bukkit.getOfflinePlayer(playerUUID))
                    // Main playerdata update
                    inTransaction {
                        connection.prepareStatement(sql).use { ps ->
                            ps.setLong(1, data.dailyOntime)
                            ps.setLong(2, data.dailyAfkTime)
                            ps.setLong(3, data.weeklyOntime)
                            ps.setLong(4, data.weeklyAfkTime)
                            ps.setLong(5, data.monthlyOntime)
                            ps.setLong(6, data.monthlyAfkTime)
                            ps.setLong(7, data.yearlyOntime)
                            ps.setLong(8, data.yearlyAfkTime)
                            ps.setLong(9, data.allTimeAfkTime)
                            ps.setLong(10, data.allTimeOntime)
                            ps.setLong(11, data.firstLogin)
                            ps.setLong(12, data.lastLogin)
                            ps.setLong(13, data.lastDateChecked)
                            // The flag is read from data.isOnline here, while getPlayerData writes
                            // the column into data.status.
                            ps.setBoolean(14, data.isOnline)
                            ps.setBytes(15, uuidToBytes(playerUUID))
                            ps.executeUpdate()
                        }

                        // Update week table
                        connection.prepareStatement(weekSql).use { ps ->
                            val pastSevenDaysOntime = data.pastSevenDays

                            // Each slot takes only the first entry of the day's map, joined as
                            // "key:value"; with three days in pastSevenDays, day_1 to day_3 get
                            // text and day_4 to day_7 are set to NULL.
                            for (i in 1..7) {
                                val dayData = if (i <= pastSevenDaysOntime.size) {
                                    pastSevenDaysOntime[i - 1].entries.firstOrNull()?.let { entry -> entry.key + ":" + entry.value }
                                } else null

                                if (dayData == null) {
                                    ps.setNull(i, Types.VARCHAR)
                                } else {
                                    ps.setString(i, dayData)
                                }
                            }

                            ps.setBytes(8, uuidToBytes(playerUUID))
                            ps.executeUpdate()
                        }
                    }
                } catch (ex: SQLException) {
                    plugin.logger().log(Level.SEVERE, "Error occurred while saving player data", ex)
                }
            })
        } else {
            try {
                // Same sequence as the async branch, run inline: insert if missing, then both
                // updates in one transaction.
                if (!playerDataExists(playerUUID)) addPlayer(Bukkit.getOfflinePlayer(playerUUID))
                inTransaction {
                    connection.prepareStatement(sql).use { ps ->
                        ps.setLong(1, data.dailyOntime)
                        ps.setLong(2, data.dailyAfkTime)
                        ps.setLong(3, data.weeklyOntime)
                        ps.setLong(4, data.weeklyAfkTime)
                        ps.setLong(5, data.monthlyOntime)
                        ps.setLong(6, data.monthlyAfkTime)
                        ps.setLong(7, data.yearlyOntime)
                        ps.setLong(8, data.yearlyAfkTime)
                        ps.setLong(9, data.allTimeAfkTime)
                        ps.setLong(10, data.allTimeOntime)
                        ps.setLong(11, data.firstLogin)
                        ps.setLong(12, data.lastLogin)
                        ps.setLong(13, data.lastDateChecked)
                        ps.setBoolean(14, data.isOnline)
                        ps.setBytes(15, uuidToBytes(playerUUID))
                        ps.executeUpdate()
                    }

                    // Update week table
                    connection.prepareStatement(weekSql).use { ps ->
                        val pastSevenDaysOntime = data.pastSevenDays

                        for (i in 1..7) {
                            val dayData = if (i <= pastSevenDaysOntime.size) {
                                pastSevenDaysOntime[i - 1].entries.firstOrNull()?.let {
                                    entry -> entry.key + ":" + entry.value
                                }
                            } else null

                            if (dayData == null) {
                                ps.setNull(i, Types.VARCHAR)
                            } else {
                                ps.setString(i, dayData)
                            }
                        }

                        ps.setBytes(8, uuidToBytes(playerUUID))
                        ps.executeUpdate()
                    }
                }
            } catch (ex: SQLException) {
                plugin.logger().log(Level.SEVERE, "Error occurred while saving player data", ex)
            }
        }
    }


    /**
     * Deletes the player's rows in two separate async tasks with separate transactions: one for
     * the counters and week rows, one for the identity row.
     */
    override fun removePlayerData(uuid: UUID) {
        // Remove player data if it exists
        if (playerDataExists(uuid)) {
            // The existence check runs on the calling thread before scheduling; if no counters row
            // exists, only the identity delete below is queued.
            plugin.runTask(async = true, runner = {
                try {
                    inTransaction {
                        // Remove from playerdata table
                        connection.prepareStatement("DELETE FROM mactime_playerdata WHERE player_uuid = ?").use { ps ->
                            ps.setBytes(1, uuidToBytes(uuid))
                            ps.executeUpdate()
                        }

                        // Remove from week table
                        connection.prepareStatement("DELETE FROM mactime_week WHERE player_uuid = ?").use { ps ->
                            ps.setBytes(1, uuidToBytes(uuid))
                            ps.executeUpdate()
                        }
                    }
                } catch (ex: SQLException) {
                    plugin.logger().log(Level.SEVERE, "Error occurred while removing player data and week data for UUID: $uuid", ex)
                }
            })
        }

        // Scheduled unconditionally, so the mactime_player row is deleted even when the player had
        // no counters row.
        plugin.runTask(async = true, runner = {
            try {
                inTransaction {
                    // Remove from player table
                    connection.prepareStatement("DELETE FROM mactime_player WHERE uuid = ?").use { ps ->
                        ps.setBytes(1, uuidToBytes(uuid))
                        ps.executeUpdate()
                    }
                }

            } catch (ex: SQLException) {
                plugin.logger().log(Level.SEVERE, "Error occurred while removing player data for UUID: $uuid", ex)            }
        })
    }


    /**
     * Returns the stored name or null when no row matches or the query fails.
     */
    override fun getName(uuid: UUID): String? {
        return try {
            connection.prepareStatement("SELECT name FROM mactime_player WHERE uuid = ?").use { ps ->
                ps.setBytes(1, uuidToBytes(uuid))
                ps.executeQuery().use { rs -> if (rs.next()) rs.getString("name") else null }
            }
        } catch (ex: SQLException) {
            plugin.logger().log(Level.SEVERE, "Error occurred while getting player name by UUID", ex)
            null
        }
    }

    override fun updateName(uuid: UUID, name: String) {
        try {
            connection.prepareStatement("UPDATE mactime_player SET name = ? WHERE uuid = ?").use { ps ->
                ps.setString(1, name)
                ps.setBytes(2, uuidToBytes(uuid))
                ps.executeUpdate()
            }
        } catch (ex: SQLException) {
            plugin.logger().log(Level.SEVERE, "Error occurred while updating username for UUID: $uuid", ex)
        }
    }

    /**
     * Name lookup is an exact match; if several rows share a name, the first row returned wins.
     */
    override fun getUUID(name: String): UUID? {
        return try {
            connection.prepareStatement("SELECT uuid FROM mactime_player WHERE name = ?").use { ps ->
                ps.setString(1, name)
                ps.executeQuery().use { rs -> if (rs.next()) bytesToUUID(rs.getBytes("uuid")) else null }
            }
        } catch (ex: SQLException) {
            plugin.logger().log(Level.SEVERE, "Error occurred while getting player UUID by name", ex)
            null
        }
    }

    /**
     * Runs a fresh query on every read of the property and returns a new list each time; on
     * failure it returns whatever was collected, possibly empty.
     */
    override val allNames: MutableList<String> get() {
        val names = mutableListOf<String>()
        try {
            connection.prepareStatement("SELECT name FROM mactime_player").use { ps ->
                ps.executeQuery().use { rs ->
                    while (rs.next()) {
                        names.add(rs.getString("name"))
                    }
                }
            }
        } catch (ex: SQLException) {
            plugin.logger().log(Level.SEVERE, "Error occurred while retrieving player names", ex)
        }
        return names
    }

    /**
     * Same as allNames but converts each stored 16-byte blob back with bytesToUUID.
     */
    override val allUUIDs: MutableList<UUID> get() {
        val uuids = mutableListOf<UUID>()
        try {
            connection.prepareStatement("SELECT uuid FROM mactime_player").use { ps ->
                ps.executeQuery().use { rs ->
                    while (rs.next()) {
                        uuids.add(bytesToUUID(rs.getBytes("uuid")))
                    }
                }
            }
        } catch (ex: SQLException) {
            plugin.logger().log(Level.SEVERE, "Error occurred while getting player UUIDs", ex)
        }
        return uuids
    }

    /**
     * Returns the row count of mactime_player, or -1 when the query yields no row or throws.
     */
    override fun getTotalTracked(): Int {
        try {
            connection.prepareStatement("SELECT COUNT(*) FROM mactime_player").use { ps ->
                ps.executeQuery().use { rs ->
                    return if (rs.next()) rs.getInt(1) else -1
                }
            }
        } catch (ex: SQLException) {
            plugin.logger()
                .log(Level.SEVERE, "Error occurred while attempting to get the total amount of tracked players.", ex)
            return -1
        }
    }

    private fun checkNewLastDateCheckedType(): Boolean {
        val checkSql = "PRAGMA table_info(mactime_playerdata)"

        try {
            connection.prepareStatement(checkSql).use { ps ->
                ps.executeQuery().use { rs ->
                    while (rs.next()) {
                        if (rs.getString("name") == "last_date_checked") {
                            // A missing column, another type, or a failed query all fall through
                            // to false, which makes load run modifyLastDateCheckedColumn.
                            return rs.getString("type").equals("bigint", ignoreCase = true)
                        }
                    }
                }
            }
        } catch (ex: SQLException) {
            plugin.logger().log(Level.SEVERE, "Error checking last_date_checked column type", ex)
        }
        return false
    }

    private fun checkIfNewAfkColumnsExist(): Boolean {
        val checkSql = "SELECT * FROM pragma_table_info('mactime_playerdata') WHERE name = 'daily_afk_time';"

        try {
            connection.prepareStatement(checkSql).use { ps ->
                ps.executeQuery().use { rs ->
                    return rs.next() // returns true if the column exists
                }
            }
        } catch (ex: SQLException) {
            plugin.logger().log(Level.SEVERE, "Error checking daily_afk_time column", ex)
        }
        return false
    }

    /**
     * Rebuilds mactime_playerdata with last_date_checked declared BIGINT by creating a temp table,
     * copying rows, dropping the old table and renaming the temp one.
     */
    private fun modifyLastDateCheckedColumn() {
        val tempPlayerDataTableSQL =
            "CREATE TABLE IF NOT EXISTS mactime_playerdata_temp (\n" +
                    "    player_uuid VARBINARY(16),\n" +
                    "    daily_ontime BIGINT not null default 0,\n" +
                    "    weekly_ontime BIGINT not null default 0,\n" +
                    "    monthly_ontime BIGINT not null default 0,\n" +
                    "    yearly_ontime BIGINT not null default 0,\n" +
                    "    afk_time BIGINT not null default 0,\n" +
                    "    alltime_ontime BIGINT not null default 0,\n" +
                    "    first_login BIGINT not null default 0,\n" +
                    "    last_login BIGINT not null default 0,\n" +
                    "    last_date_checked BIGINT not null default 0,\n" +
                    "    is_online BOOLEAN not null,\n" +
                    "    PRIMARY KEY (player_uuid),\n" +
                    "    FOREIGN KEY (player_uuid) REFERENCES mactime_player (uuid) ON DELETE CASCADE\n" +
                    ");"

        // last_date_checked is left out of the copy, so every migrated row gets the column default
        // 0.
        val copySQL = "INSERT INTO mactime_playerdata_temp (\n" +
                "player_uuid, daily_ontime, \n" +
                "weekly_ontime, \n" +
                "monthly_ontime, \n" +
                "yearly_ontime, \n" +
                "afk_time, \n" +
                "alltime_ontime, \n" +
                "first_login, \n" +
                "last_login, \n" +
                "is_online)\n" +
                "SELECT player_uuid, \n" +
                "daily_ontime, \n" +
                "weekly_ontime, \n" +
                "monthly_ontime, \n" +
                "yearly_ontime, \n" +
                "afk_time, \n" +
                "alltime_ontime, \n" +
                "first_login, \n" +
                "last_login, \n" +
                "is_online \n" +
                "FROM mactime_playerdata;"

        val deleteOldTable = "DROP TABLE IF EXISTS mactime_playerdata;"

        val renameTable = "ALTER TABLE mactime_playerdata_temp RENAME TO mactime_playerdata;"

        plugin.logger().info("Database modification in progress...")

        try {
            // Turn off foreign keys
            connection.createStatement().use { it.execute("PRAGMA foreign_keys = OFF") }

            // The transaction is begun with a raw SQL statement on the auto-commit connection
            // instead of through inTransaction, so writeLock is not taken here.
            connection.createStatement().use { it.execute("BEGIN EXCLUSIVE") }
            try {
                connection.createStatement().use { it.executeUpdate(tempPlayerDataTableSQL) }
                connection.createStatement().use { it.executeUpdate(copySQL) }
                connection.createStatement().use { it.executeUpdate(deleteOldTable) }
                connection.createStatement().use { it.executeUpdate(renameTable) }
                connection.createStatement().use { it.execute("COMMIT") }
                plugin.logger().info("Database modification complete")
            } catch (ex: SQLException) {
                // Rolls back the whole copy and rename together, so the original table is kept
                // when any step fails.
                connection.createStatement().use { it.execute("ROLLBACK") }
                plugin.logger().log(Level.SEVERE, "Error occurred while creating new tables", ex)
            } finally {
                // Turn on foreign keys
                connection.createStatement().use { it.execute("PRAGMA foreign_keys = ON") }
            }
        } catch (ex: SQLException) {
            plugin.logger().log(Level.SEVERE, "Migration setup failed", ex)
        }
    }

    /**
     * Rebuilds mactime_playerdata with separate daily, weekly, monthly, yearly and all-time afk
     * columns, using the same temp-copy-drop-rename steps as the previous migration.
     */
    private fun addNewAfkColumns() {
        val tempPlayerDataTableSQL =
            "CREATE TABLE IF NOT EXISTS mactime_playerdata_temp (\n" +
                    "    player_uuid VARBINARY(16),\n" +
                    "    daily_ontime BIGINT not null default 0,\n" +
                    "    daily_afk_time BIGINT not null default 0,\n" +
                    "    weekly_ontime BIGINT not null default 0,\n" +
                    "    weekly_afk_time BIGINT not null default 0,\n" +
                    "    monthly_ontime BIGINT not null default 0,\n" +
                    "    monthly_afk_time BIGINT not null default 0,\n" +
                    "    yearly_ontime BIGINT not null default 0,\n" +
                    "    yearly_afk_time BIGINT not null default 0,\n" +
                    "    alltime_afk_time BIGINT not null default 0,\n" +
                    "    alltime_ontime BIGINT not null default 0,\n" +
                    "    first_login BIGINT not null default 0,\n" +
                    "    last_login BIGINT not null default 0,\n" +
                    "    last_date_checked BIGINT not null default 0,\n" +
                    "    is_online BOOLEAN not null,\n" +
                    "    PRIMARY KEY (player_uuid),\n" +
                    "    FOREIGN KEY (player_uuid) REFERENCES mactime_player (uuid)\n" +
                    ");"

        // The old afk_time column is copied into alltime_afk_time; the daily, weekly, monthly and
        // yearly afk columns are not listed and take the default 0.
        val copySQL = "INSERT INTO mactime_playerdata_temp (\n" +
                "player_uuid, daily_ontime, \n" +
                "weekly_ontime, \n" +
                "monthly_ontime, \n" +
                "yearly_ontime, \n" +
                "alltime_afk_time, \n" +
                "alltime_ontime, \n" +
                "first_login, \n" +
                "last_login, \n" +
                "last_date_checked, \n" +
                "is_online)\n" +
                "SELECT player_uuid, \n" +
                "daily_ontime, \n" +
                "weekly_ontime, \n" +
                "monthly_ontime, \n" +
                "yearly_ontime, \n" +
                "afk_time, \n" +
                "alltime_ontime, \n" +
                "first_login, \n" +
                "last_login, \n" +
                "last_date_checked, \n" +
                "is_online \n" +
                "FROM mactime_playerdata;"

        val deleteOldTable = "DROP TABLE IF EXISTS mactime_playerdata;"

        val renameTable = "ALTER TABLE mactime_playerdata_temp RENAME TO mactime_playerdata;"

        plugin.logger().info("1.1.7 - Database modification in progress...")

        try {
            // Use a transaction to ensure data consistency
            inTransaction {
                connection.prepareStatement(tempPlayerDataTableSQL).use { it.executeUpdate() }
                connection.prepareStatement(copySQL).use { it.executeUpdate() }
                connection.prepareStatement(deleteOldTable).use { it.executeUpdate() }
                connection.prepareStatement(renameTable).use { it.executeUpdate() }
            }
            plugin.logger().info("1.1.7 - Database modification complete")
        } catch (ex: SQLException) {
            plugin.logger().log(Level.SEVERE, "Error occurred while creating new afk columns", ex)
        }
    }


    /**
     * Public because only load calls it here; it touches only rows that are currently 1.
     */
    fun clearAllStatus() {
        val updateQuery = "UPDATE mactime_playerdata SET is_online = 0 WHERE is_online = 1;"
        try {
            connection.prepareStatement(updateQuery).use { ps ->
                ps.executeUpdate()
            }
        } catch (ex: SQLException) {
            plugin.logger().log(Level.SEVERE, "Error occurred while clearing status for all players", ex)
        }
    }

    /**
     * Runs block as one transaction under writeLock; inline lets block return or throw straight
     * out of the caller.
     */
    private inline fun <T> inTransaction(block: () -> T): T {
        writeLock.withLock {
            val wasAuto = connection.autoCommit
            // When auto-commit is already off, an outer caller owns the transaction, so this call
            // neither commits, rolls back nor restores auto-commit; the reentrant lock lets the
            // same thread nest.
            if (wasAuto) connection.autoCommit = false

            return try {
                val result = block()
                // Commits only when this call turned auto-commit off; e.g. addPlayer's three
                // inserts become one commit.
                if (wasAuto) connection.commit()
                result
            } catch (e: SQLException) {
                if (wasAuto) {
                    try {
                        connection.rollback()
                    } catch (_: SQLException) {
                        // ignore rollback failure
                    }
                }
                // Only SQLException triggers the rollback; it is rethrown so the caller's catch
                // logs it, and a rollback failure is dropped so the original exception is the one
                // seen.
                throw e
            } finally {
                // Auto-commit is restored in finally so later single-statement calls on the shared
                // connection commit on their own again.
                if (wasAuto) {
                    try {
                        connection.autoCommit = true
                    } catch (_: SQLException) {
                        // ignore
                    }
                }
            }
        }
    }

    /**
     * Identifies this backend as the SQLite storage type.
     */
    override fun type() = StorageType.SQLITE
}
