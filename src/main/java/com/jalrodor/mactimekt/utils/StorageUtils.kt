/*
 * Holds the schema for the three tables, plus helpers that turn UUIDs into their 16-byte keys and
 * read one row. Every table keys on that 16-byte form. Playerdata and week rows reference
 * mactime_player, so a player row must exist before they are inserted, and deleting it deletes
 * them by cascade.
 */
package com.jalrodor.mactimekt.utils

import com.jalrodor.mactimekt.MactimeKT
import java.nio.ByteBuffer
import java.sql.Connection
import java.sql.PreparedStatement
import java.sql.ResultSet
import java.sql.SQLException
import java.util.UUID
import java.util.logging.Level

class StorageUtils {
    companion object {
        // Valid on SQLite and on MySQL/MariaDB
        const val MACTIME_PLAYER = "CREATE TABLE IF NOT EXISTS mactime_player (\n" +
                "    uuid VARBINARY(16) NOT NULL,\n" +
                "    name VARCHAR(36) NOT NULL,\n" +
                "    url VARCHAR(255),\n" +
                "    PRIMARY KEY (uuid)\n" +
                ");"

        /**
         * is_online has no default, so every insert must set it. The all-time columns list AFK
         * before ontime, unlike PlayerData, which matters to any positional insert.
         */
        const val MACTIME_PLAYERDATA = "CREATE TABLE IF NOT EXISTS mactime_playerdata (\n" +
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
                "    FOREIGN KEY (player_uuid) REFERENCES mactime_player (uuid) ON DELETE CASCADE\n" +
                ");"

        /**
         * Seven text day columns, matching the seven-entry cap on PlayerData.pastSevenDays.
         */
        const val MACTIME_WEEK = "CREATE TABLE IF NOT EXISTS mactime_week (\n" +
                "    player_uuid VARBINARY(16),\n" +
                "    day_1 VARCHAR(64),\n" +
                "    day_2 VARCHAR(64),\n" +
                "    day_3 VARCHAR(64),\n" +
                "    day_4 VARCHAR(64),\n" +
                "    day_5 VARCHAR(64),\n" +
                "    day_6 VARCHAR(64),\n" +
                "    day_7 VARCHAR(64),\n" +
                "    PRIMARY KEY (player_uuid),\n" +
                "    FOREIGN KEY (player_uuid) REFERENCES mactime_player (uuid) ON DELETE CASCADE\n" +
                ");"

        /**
         * Writes the most significant half first, big-endian: the UUID
         * 00000000-0000-0001-0000-000000000002 gives bytes 0-7 as 00..01 and bytes 8-15 as 00..02.
         */
        fun uuidToBytes(uuid: UUID): ByteArray =
            ByteBuffer.allocate(16).putLong(uuid.mostSignificantBits).putLong(uuid.leastSignificantBits).array()

        /**
         * Reads the halves back in the order uuidToBytes wrote them; fewer than 16 bytes throws
         * BufferUnderflowException.
         */
        fun bytesToUUID(bytes: ByteArray): UUID {
            val buffer = ByteBuffer.wrap(bytes)
            return UUID(buffer.long, buffer.long)
        }

        /** Runs the query and maps its first row; null when there is no row or the query fails. */
        fun <T> executeQuery(query: String, connection: Connection, setter: (PreparedStatement) -> Unit, mapper: (ResultSet) -> T): T? {
            return try {
                // The statement and result set close even if setter or mapper throws, and the
                // connection stays open for the caller. Only SQLException is caught.
                connection.prepareStatement(query).use { ps ->
                    setter(ps)
                    ps.executeQuery().use { rs -> if (rs.next()) mapper(rs) else null }
                }
            } catch (ex: SQLException) {
                MactimeKT.plugin().logger().log(Level.SEVERE, "Error occurred while executing query: $query", ex)
                // A failed query, no row and a mapper that returns null all give null, so the
                // caller cannot tell them apart.
                null
            }
        }
    }
}
