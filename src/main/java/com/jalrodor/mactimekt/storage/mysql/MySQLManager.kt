/*
 * Keeps each player's playtime, AFK time, login times, online flag and a seven-day history in a
 * MySQL database. load reads the connection settings from the plugin configuration, opens the
 * connection, creates the tables, clears every online flag and then runs two one-time table
 * rebuilds. Reads go through the plugin's in-memory map first and fall back to three queries on
 * mactime_playerdata, mactime_player and mactime_week. Writes insert a player's rows on first save
 * and then update them, in a plugin task while the plugin is enabled and on the calling thread
 * otherwise. Most methods call reconnect first, so a dropped connection is reopened on the next
 * use.
 */
package com.jalrodor.mactimekt.storage.mysql

import com.jalrodor.mactimekt.MactimeKT
import com.jalrodor.mactimekt.storage.PlayerData
import com.jalrodor.mactimekt.storage.Storage
import com.jalrodor.mactimekt.storage.StorageType
import com.jalrodor.mactimekt.utils.StorageUtils
import com.jalrodor.mactimekt.utils.Utils
import org.bukkit.Bukkit
import org.bukkit.OfflinePlayer
import java.sql.Connection
import java.sql.DriverManager
import java.sql.SQLException
import java.sql.Types
import java.util.UUID
import java.util.logging.Level

class MySQLManager : Storage {
    /**
     * These lateinit fields are only assigned in load, so load must run before any other method or
     * reading them throws.
     */
    private lateinit var plugin: MactimeKT
    private lateinit var address: String
    private lateinit var databaseName: String
    private lateinit var username: String
    private lateinit var password: String
    /**
     * Passed as the useSSL parameter of the JDBC URL that reconnect builds.
     */
    private var useSsl: Boolean = false
    /**
     * Left uninitialized until the first successful connect; isConnected checks isInitialized so
     * it can be called before that without throwing.
     */
    private lateinit var connection: Connection

    private fun isConnected(): Boolean {
        // Counts as connected only when a connection was ever opened and it has not been closed
        // since.
        return when {
            ::connection.isInitialized &&
                    !connection.isClosed -> {
                true
            }

            else -> false
        }
    }

    /**
     * Opens a new connection only when none is open, so calling it before every query costs one
     * isClosed check when already connected.
     */
    private fun reconnect() {
        if (!isConnected()) {
            try {
                // autoReconnect is a MySQL Connector/J URL option; the address is used as host or
                // host:port as written in the configuration.
                val jdbc = "jdbc:mysql://$address/$databaseName?useSSL=${useSsl}&autoReconnect=true"
                this.connection = DriverManager.getConnection(jdbc, username, password)
            } catch (e: SQLException) {
                // A failed connect is only logged: the field keeps its old value or stays
                // uninitialized, so callers notice through isConnected, and load returns false.
                plugin.logger.log(Level.WARNING, "Error connecting to MySQL database: $databaseName", e)
            }
        }
    }

    /**
     * Returns true when a connection is open at the end, false when connecting or setup fails.
     */
    override fun load(plugin: MactimeKT): Boolean {
        // The settings are stored before reconnect runs, because reconnect builds the URL from
        // these fields and logs through plugin.
        address = plugin.configuration.sqlAddress
        databaseName = plugin.configuration.sqlDatabase
        username = plugin.configuration.sqlUsername
        password = plugin.configuration.sqlPassword
        useSsl = plugin.configuration.isSqlUseSSL
        this.plugin = plugin
        return if (!isConnected()) {
            try {
                reconnect()
                // reconnect swallows its own SQLException, so this second check is how a failed
                // connect turns into a false result.
                if (!isConnected()) return false
                // Setup order matters: tables exist before the status reset, and the date-column
                // rebuild runs before the AFK rebuild because the AFK copy reads afk_time and
                // last_date_checked, which the date rebuild's table has.
                createTable()
                // Marks every stored player offline at startup, before any save writes a fresh
                // flag.
                clearAllStatus()
                // Rebuilds only when last_date_checked is not reported as bigint; a failed check
                // also returns false and so triggers the rebuild.
                if (!checkNewLastDateCheckedType()) modifyLastDateCheckedColumn()
                // Rebuilds only when daily_afk_time is missing, so on a table that already has it
                // nothing is copied.
                if (!checkIfNewAfkColumnsExist()) addNewAfkColumns()
                true
            } catch (ex: SQLException) {
                plugin.logger().log(Level.SEVERE, "Error connecting to SQL!", ex)
                false
            }
        } else {
            // Already connected: no tables are created and no rebuild runs; this just returns
            // true.
            isConnected()
        }
    }

    override fun unload() {
        if (isConnected()) {
            try {
                // Closing makes isConnected false, so a later reconnect would open a new
                // connection.
                connection.close()
            } catch (ex: SQLException) {
                plugin.logger().log(Level.SEVERE, "Error closing SQL connection!", ex)
            }
        }
    }

    /**
     * The three queries below all fill the same PlayerData object; if no mactime_playerdata row
     * exists, the object keeps PlayerData's defaults.
     */
    override fun getPlayerData(uuid: UUID): PlayerData {
        reconnect()
        // A player already held in the plugin's map is returned as is, and the database is not
        // read.
        val playerFromStorage = plugin.storage.getPlayerDataFromMap(uuid)
        if (playerFromStorage != null) return playerFromStorage
        val data = PlayerData()

        // The row handler sets every stored counter; the UUID is only set here, so it is assigned
        // only when a row is found.
        StorageUtils.executeQuery(
            "SELECT * FROM mactime_playerdata WHERE player_uuid = ?",
            connection,
            { ps -> ps.setBytes(1, StorageUtils.uuidToBytes(uuid)) },
            { rs ->
                data.playerUUID = uuid
                data.dailyOntime = rs.getLong("daily_ontime")
                data.dailyAfkTime = rs.getLong("daily_afk_time")
                data.weeklyOntime = rs.getLong("weekly_ontime")
                data.weeklyAfkTime = rs.getLong("weekly_afk_time")
                data.monthlyOntime = rs.getLong("monthly_ontime")
                data.monthlyAfkTime = rs.getLong("monthly_afk_time")
                data.yearlyOntime = rs.getLong("yearly_ontime")
                data.yearlyAfkTime = rs.getLong("yearly_afk_time")
                data.allTimeAfkTime = rs.getLong("alltime_afk_time")
                data.allTimeOntime = rs.getLong("alltime_ontime")
                data.firstLogin = rs.getLong("first_login")
                data.lastLogin = rs.getLong("last_login")
                data.lastDateChecked = rs.getLong("last_date_checked")
                // The flag is read from is_online into status, while savePlayerData writes
                // isOnline back to the same column.
                data.status = rs.getBoolean("is_online")
            }
        )

        // Only the skin URL is taken from mactime_player; the name column is read by getName
        // instead.
        StorageUtils.executeQuery(
            "SELECT * FROM mactime_player WHERE uuid = ?",
            connection,
            { ps -> ps.setBytes(1, StorageUtils.uuidToBytes(uuid)) },
            { rs ->
                data.skinUrl = rs.getString("url")
            }
        )

        StorageUtils.executeQuery(
            "SELECT * FROM mactime_week WHERE player_uuid = ?",
            connection,
            { ps -> ps.setBytes(1, StorageUtils.uuidToBytes(uuid)) },
            { rs ->
                // Each day column is stored as "date:time"
                for (i in 1..7) {
                    // A NULL column gives null and is skipped; a value such as "d1:3600" adds key
                    // "d1" with 3600, taking only the first two pieces after the split.
                    rs.getString("day_$i")?.split(":")?.let { data.addToPastSevenDays(it[0], it[1].toLong()) }
                }
            }
        )
        return data
    }

    /**
     * Writes the main counters and the seven day columns as two UPDATEs, inserting the player's
     * rows first when the playerdata row is missing, because an UPDATE on a missing row changes
     * nothing.
     */
    override fun savePlayerData(data: PlayerData) {
        reconnect()
        val playerUUID = data.playerUUID
        // Fifteen placeholders: fourteen values in the order set below, then the UUID as the WHERE
        // key.
        val sql =
            "UPDATE mactime_playerdata SET daily_ontime = ?, " +
                    "daily_afk_time = ?," +
                    "weekly_ontime = ?, " +
                    "weekly_afk_time = ?," +
                    "monthly_ontime = ?, " +
                    "monthly_afk_time = ?," +
                    "yearly_ontime = ?, " +
                    "yearly_afk_time = ?," +
                    "alltime_afk_time = ?, " +
                    "alltime_ontime = ?, " +
                    "first_login = ?, " +
                    "last_login = ?, " +
                    "last_date_checked = ?, " +
                    "is_online = ? " +
                    "WHERE player_uuid = ?"
        // Seven day columns plus the UUID at placeholder 8.
        val weekSql = "UPDATE mactime_week " +
                "SET day_1 = ?, " +
                "day_2 = ?, " +
                "day_3 = ?, " +
                "day_4 = ?, " +
                "day_5 = ?, " +
                "day_6 = ?, " +
                "day_7 = ? WHERE player_uuid = ?"

        // Save asynchronously while the plugin is enabled, otherwise save directly
        if (plugin.server.pluginManager.isPluginEnabled(plugin)) {
            // The rows to write are read from data when the task runs, not when it is queued, so
            // later changes to the same object before then are saved too.
            plugin.runTask(true) {
                try {
                    // a new player's rows are added first, in the same task as their update
                    if (!playerDataExists(playerUUID)) addPlayer(Bukkit.getOfflinePlayer(playerUUID))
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
                        // The UUID is stored as bytes through StorageUtils, the same form used by
                        // every other query in this class.
                        ps.setBytes(15, StorageUtils.uuidToBytes(playerUUID))
                        ps.executeUpdate()
                    }

                    connection.prepareStatement(weekSql).use { ps ->
                        val pastSevenDaysOntime = data.pastSevenDays

                        // Day i is taken from list index i - 1; with three days held, day_1 to
                        // day_3 are written and day_4 to day_7 become NULL.
                        for (i in 1..7) {
                            val dayData = if (i <= pastSevenDaysOntime.size) {
                                // Only the first entry of each day's map is stored, as
                                // "key:value", which getPlayerData splits back on the colon.
                                pastSevenDaysOntime[i - 1].entries.firstOrNull()?.let { "${it.key}:${it.value}" }
                            } else null

                            if (dayData == null) {
                                // Written as NULL so getPlayerData's null check skips the day when
                                // reading back.
                                ps.setNull(i, Types.VARCHAR)
                            } else {
                                ps.setString(i, dayData)
                            }
                        }

                        ps.setBytes(8, StorageUtils.uuidToBytes(playerUUID))
                        ps.executeUpdate()
                    }
                } catch (ex: SQLException) {
                    // Any SQL failure in either UPDATE is logged and the save is dropped; a
                    // failure in the first skips the second.
                    plugin.logger().log(Level.SEVERE, "Error occurred while saving player data", ex)
                }
            }
        } else {
            // Same steps as the task above, run directly on the calling thread while the plugin is
            // not enabled.
            try {
                if (!playerDataExists(playerUUID)) addPlayer(Bukkit.getOfflinePlayer(playerUUID))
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
                    ps.setBytes(15, StorageUtils.uuidToBytes(playerUUID))
                    ps.executeUpdate()
                }

                connection.prepareStatement(weekSql).use { ps ->
                    val pastSevenDaysOntime = data.pastSevenDays

                    for (i in 1..7) {
                        val dayData = if (i <= pastSevenDaysOntime.size) {
                            pastSevenDaysOntime[i - 1].entries.firstOrNull()?.let { "${it.key}:${it.value}" }
                        } else null

                        if (dayData == null) {
                            ps.setNull(i, Types.VARCHAR)
                        } else {
                            ps.setString(i, dayData)
                        }
                    }

                    ps.setBytes(8, StorageUtils.uuidToBytes(playerUUID))
                    ps.executeUpdate()
                }
            } catch (ex: SQLException) {
                plugin.logger().log(Level.SEVERE, "Error occurred while saving player data", ex)
            }
        }
    }

    /**
     * Deletes the player's rows from all three tables inside a plugin task, so the method returns
     * before the rows are gone.
     */
    override fun removePlayerData(uuid: UUID) {
        reconnect()
        plugin.runTask(true) {
            try {
                // mactime_playerdata rows go before the mactime_player row because the rebuilt
                // playerdata tables here reference mactime_player(uuid) by foreign key.
                connection.prepareStatement("DELETE FROM mactime_playerdata WHERE player_uuid = ?").use { ps ->
                    ps.setBytes(1, StorageUtils.uuidToBytes(uuid))
                    ps.executeUpdate()
                }

                connection.prepareStatement("DELETE FROM mactime_week WHERE player_uuid = ?").use { ps ->
                    ps.setBytes(1, StorageUtils.uuidToBytes(uuid))
                    ps.executeUpdate()
                }

                // The mactime_player row is removed last, after the rows that refer to it.
                connection.prepareStatement("DELETE FROM mactime_player WHERE uuid = ?").use { ps ->
                    ps.setBytes(1, StorageUtils.uuidToBytes(uuid))
                    ps.executeUpdate()
                }
            } catch (ex: SQLException) {
                // A failure stops the remaining deletes, so some tables can still hold the
                // player's rows.
                plugin.logger().log(Level.SEVERE, "Error occurred while removing player data for UUID: $uuid", ex)
            }
        }
    }

    /**
     * Lists names in mactime_player, including the UUID strings addPlayer stores for players
     * without a name.
     */
    override val allNames: MutableList<String> get() {
        reconnect()
        val names = mutableListOf<String>()
        try {
            connection.prepareStatement("SELECT name FROM mactime_player").use { ps ->
                ps.executeQuery().use { rs ->
                    while (rs.next()) {
                        val name = rs.getString("name")
                        names.add(name)
                    }
                }
            }
        } catch (ex: SQLException) {
            // On error the names read so far are returned, possibly an empty list.
            plugin.logger().log(Level.SEVERE, "Error occurred while retrieving player names", ex)
        }
        return names
    }

    /**
     * Converts each stored 16-byte UUID back through StorageUtils; on error the UUIDs read so far
     * are returned.
     */
    override val allUUIDs: MutableList<UUID> get() {
        reconnect()
        val uuids = mutableListOf<UUID>()
        try {
            connection.prepareStatement("SELECT uuid FROM mactime_player").use { ps ->
                ps.executeQuery().use { rs ->
                    while (rs.next()) {
                        val bytes = rs.getBytes("uuid")
                        uuids.add(StorageUtils.bytesToUUID(bytes))
                    }
                }
            }
        } catch (ex: SQLException) {
            plugin.logger().log(Level.SEVERE, "Error occurred while getting player UUIDs", ex)
        }
        return uuids
    }

    /**
     * Counts rows in mactime_player, so players removed from the other tables but still listed
     * here are counted.
     */
    override fun getTotalTracked(): Int {
        reconnect()
        try {
            connection.prepareStatement("SELECT COUNT(*) FROM mactime_player").use { ps ->
                ps.executeQuery().use { rs ->
                    if (rs.next()) return rs.getInt(1)
                }
            }
        } catch (ex: SQLException) {
            plugin.logger().log(
                Level.SEVERE,
                "Error occurred while attempting to get the total amount of tracked players.",
                ex
            )
        }
        // Reached when the query fails or returns no row, so -1 marks an unknown count, not zero
        // players.
        return -1
    }

    override fun type(): StorageType {
        return StorageType.MYSQL
    }

    /**
     * The table definitions come from StorageUtils; one Statement runs all three in order, and a
     * failure logs and skips the remaining ones.
     */
    private fun createTable() {
        try {
            val s = connection.createStatement()
            s.executeUpdate(StorageUtils.MACTIME_PLAYER)
            s.executeUpdate(StorageUtils.MACTIME_PLAYERDATA)
            s.executeUpdate(StorageUtils.MACTIME_WEEK)
        } catch (ex: SQLException) {
            plugin.logger().log(Level.SEVERE, "Error occurred while creating tables", ex)
        }
    }

    /**
     * Inserts one row into each of the three tables for a player who has none.
     */
    private fun addPlayer(player: OfflinePlayer) {
        reconnect()
        val uuid = player.uniqueId
        // A player the server has no name for is stored under its UUID string so the name column
        // is never null.
        val playerName = player.name ?: uuid.toString()
        val playerSql = "INSERT INTO mactime_player (uuid, name, url) VALUES (?, ?, ?)"
        val playerDataSql =
            "INSERT INTO mactime_playerdata (player_uuid, daily_ontime, daily_afk_time," +
                    "weekly_ontime, weekly_afk_time," +
                    "monthly_ontime, monthly_afk_time," +
                    "yearly_ontime, yearly_afk_time," +
                    "alltime_afk_time, alltime_ontime, " +
                    "first_login, last_login, last_date_checked, is_online) " +
                    "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)"
        val weekSql =
            "INSERT INTO mactime_week\n(player_uuid,\nday_1,\nday_2,\nday_3,\nday_4,\nday_5,\nday_6,\nday_7)" +
                    "\nVALUES (?, ?, ?, ?, ?, ?, ?, ?)"

        try {
            // The mactime_player row goes first since the playerdata row refers to its uuid.
            connection.prepareStatement(playerSql).use { ps ->
                ps.setBytes(1, StorageUtils.uuidToBytes(uuid))
                ps.setString(2, playerName)
                ps.setString(3, Utils.getUrl(uuid.toString()))
                ps.executeUpdate()
            }
            connection.prepareStatement(playerDataSql).use { ps ->
                ps.setBytes(1, StorageUtils.uuidToBytes(uuid))
                // Placeholders 2 to 14 are the thirteen time columns, all starting at zero;
                // placeholder 15 is the online flag.
                for (i in 2..14) {
                    ps.setLong(i, 0L)
                }
                ps.setBoolean(15, player.isOnline)
                ps.executeUpdate()
            }
            connection.prepareStatement(weekSql).use { ps ->
                ps.setBytes(1, StorageUtils.uuidToBytes(uuid))
                // Placeholders 2 to 8 are the seven day columns, all NULL until a save fills them.
                for (i in 2..8) {
                    ps.setNull(i, Types.VARCHAR)
                }
                ps.executeUpdate()
            }
        } catch (ex: SQLException) {
            // A failure leaves whatever rows were already inserted; the caller's UPDATE still runs
            // after this.
            plugin.logger().log(Level.SEVERE, "Error occurred while adding player data", ex)
        }
    }

    /**
     * Looks up the current connection without calling reconnect; returns the first matching name,
     * or null when none matches or the query fails.
     */
    override fun getName(uuid: UUID): String? {
        try {
            connection.prepareStatement("SELECT name FROM mactime_player WHERE uuid = ?").use { ps ->
                ps.setBytes(1, StorageUtils.uuidToBytes(uuid))
                ps.executeQuery().use { rs ->
                    if (rs.next()) {
                        return rs.getString("name")
                    }
                }
            }
        } catch (ex: SQLException) {
            plugin.logger().log(Level.SEVERE, "Error occurred while getting player name by UUID", ex)
        }
        return null
    }

    /**
     * Renames the player in mactime_player only; when no row matches the UUID, nothing changes.
     */
    override fun updateName(uuid: UUID, name: String) {
        try {
            connection.prepareStatement("UPDATE mactime_player SET name = ? WHERE uuid = ?").use { ps ->
                ps.setString(1, name)
                ps.setBytes(2, StorageUtils.uuidToBytes(uuid))
                ps.executeUpdate()
            }
        } catch (ex: SQLException) {
            plugin.logger().log(Level.SEVERE, "Error occurred while updating username for UUID: $uuid", ex)
        }
    }

    /**
     * When several rows share the name, only the first row the database returns is used; null
     * means no match or an error.
     */
    override fun getUUID(name: String): UUID? {
        try {
            connection.prepareStatement("SELECT uuid FROM mactime_player WHERE name = ?").use { ps ->
                ps.setString(1, name)
                ps.executeQuery().use { rs ->
                    if (rs.next()) {
                        val bytes = rs.getBytes("uuid")
                        return StorageUtils.bytesToUUID(bytes)
                    }
                }
            }
        } catch (ex: SQLException) {
            plugin.logger().log(Level.SEVERE, "Error occurred while getting player UUID by name", ex)
        }
        return null
    }

    /**
     * Checks mactime_player, not mactime_playerdata; the comparison with true also treats a null
     * result from executeQuery as false.
     */
    override fun hasPlayerData(uuid: UUID): Boolean {
        val sql = "SELECT 1 FROM mactime_player WHERE uuid = ?"
        return StorageUtils.executeQuery(
            sql,
            connection,
            { ps -> ps.setBytes(1, StorageUtils.uuidToBytes(uuid)) },
            { true }
        ) == true
    }

    /**
     * Checks mactime_playerdata, the table savePlayerData updates, so a player listed in
     * mactime_player alone still gets addPlayer called.
     */
    private fun playerDataExists(playerUUID: UUID): Boolean {
        reconnect()
        val sql = "SELECT * FROM mactime_playerdata WHERE player_uuid = ?"
        return StorageUtils.executeQuery(
            sql,
            connection,
            { ps ->
                ps.setBytes(1, StorageUtils.uuidToBytes(playerUUID))
            }
        ) { true } == true
    }

    /**
     * INFORMATION_SCHEMA is filtered by DATABASE(), so only the table in the connected schema is
     * checked; a missing column gives no row and so false.
     */
    private fun checkNewLastDateCheckedType(): Boolean {
        val checkSql =
            "SELECT DATA_TYPE FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_SCHEMA = DATABASE() AND TABLE_NAME = 'mactime_playerdata' AND COLUMN_NAME = 'last_date_checked';"
        // This result decides whether modifyLastDateCheckedColumn runs during load.
        return try {
            connection.prepareStatement(checkSql).use { ps ->
                ps.executeQuery().use { rs ->
                    rs.next() && rs.getString("DATA_TYPE") == "bigint"
                }
            }
        } catch (ex: SQLException) {
            plugin.logger().log(Level.SEVERE, "Error checking last_date_checked column type", ex)
            false
        }
    }

    /**
     * Any row describing daily_afk_time counts as present; its type is not checked.
     */
    private fun checkIfNewAfkColumnsExist(): Boolean {
        val checkSql =
            "SELECT * FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_SCHEMA = DATABASE() AND TABLE_NAME = 'mactime_playerdata' AND COLUMN_NAME = 'daily_afk_time';"
        return try {
            connection.prepareStatement(checkSql).use { ps ->
                ps.executeQuery().use { rs ->
                    rs.next()
                }
            }
        } catch (ex: SQLException) {
            plugin.logger().log(Level.SEVERE, "Error checking daily_afk_time column", ex)
            false
        }
    }

    // Rebuilds mactime_playerdata with last_date_checked as BIGINT, copying the existing rows
    private fun modifyLastDateCheckedColumn() {
        // The temp table uses CREATE IF NOT EXISTS, so a temp table left by an earlier run is
        // reused as it stands.
        val tempPlayerDataTableSQL =
            "CREATE TABLE IF NOT EXISTS " +
                    "mactime_playerdata_temp (\n" +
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
                    "    FOREIGN KEY (player_uuid) REFERENCES mactime_player (uuid)\n" +
                    ");"
        // Copies every row across column by column, with the new table's defaults filling any
        // column not named here.
        val copySQL =
            "INSERT INTO mactime_playerdata_temp (\n" +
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
            // The four steps run in order on one Statement; if one throws, the later ones are
            // skipped and the old table stays in place unless the drop already ran.
            val s = connection.createStatement()
            s.executeUpdate(tempPlayerDataTableSQL)
            s.executeUpdate(copySQL)
            s.executeUpdate(deleteOldTable)
            s.executeUpdate(renameTable)
            plugin.logger().info("Database modification complete")
        } catch (ex: SQLException) {
            plugin.logger().log(Level.SEVERE, "Error occurred while creating new tables", ex)
        }
    }

    // Rebuilds mactime_playerdata with the per-period afk columns; the old afk_time becomes alltime_afk_time
    private fun addNewAfkColumns() {
        // Adds daily, weekly, monthly and yearly AFK columns, each defaulting to 0, next to the
        // existing ontime columns.
        val tempPlayerDataTableSQL =
            "CREATE TABLE IF NOT EXISTS " +
                    "mactime_playerdata_temp (\n" +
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
        // afk_time is copied into alltime_afk_time, so a row with afk_time 500 ends with
        // alltime_afk_time 500 and the four new period AFK columns at 0.
        val copySQL =
            "INSERT INTO mactime_playerdata_temp (\n" +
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
            // Same create, copy, drop, rename order as the date rebuild, each step run as its own
            // prepared statement.
            connection.prepareStatement(tempPlayerDataTableSQL).use { ps -> ps.executeUpdate() }

            connection.prepareStatement(copySQL).use { ps -> ps.executeUpdate() }

            connection.prepareStatement(deleteOldTable).use { ps -> ps.executeUpdate() }

            connection.prepareStatement(renameTable).use { ps -> ps.executeUpdate() }

            plugin.logger().info("1.1.7 - Database modification complete")
        } catch (ex: SQLException) {
            // A failure is logged and load still returns true, so the method is retried on the
            // next load while daily_afk_time is still missing.
            plugin.logger().log(Level.SEVERE, "Error occurred while creating new afk columns", ex)
        }
    }

    /**
     * Sets is_online to 0 on every row that has it at 1; load calls this right after creating the
     * tables.
     */
    fun clearAllStatus() {
        val updateQuery =
            "UPDATE mactime_playerdata SET is_online = 0 WHERE is_online = 1;"

        try {
            val ps = connection.prepareStatement(updateQuery)
            ps.executeUpdate()
        } catch (ex: SQLException) {
            plugin.logger().log(Level.SEVERE, "Error occurred while clearing status for all players", ex)
        }
    }
}
