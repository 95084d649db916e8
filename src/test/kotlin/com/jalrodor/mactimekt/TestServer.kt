package com.jalrodor.mactimekt

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.OutputStream
import java.io.PrintStream
import java.sql.DriverManager
import standin.server.StandInServer

/**
 * The stand-in server with MacTime loaded from the class path, run in the test's working folder
 * (target/server). [run] feeds console lines and returns what the server printed meanwhile.
 */
class TestServer(private vararg val standIns: String) {
    /**
     * Keeps all output across restarts, so each call returns the text past a length mark taken
     * first. StringBuffer is synchronized, so each append stays whole.
     */
    private val printed = StringBuffer()
    private var server: StandInServer? = null

    fun start(): String {
        val mark = printed.length
        val out = object : OutputStream() {
            // Bytes are gathered per line, so a multi-byte UTF-8 character is decoded whole. A
            // last line without a newline is never recorded.
            private val line = ByteArrayOutputStream()
            override fun write(b: Int) {
                line.write(b)
                if (b == '\n'.code) {
                    printed.append(line.toString(Charsets.UTF_8))
                    System.out.print(line.toString(Charsets.UTF_8))
                    line.reset()
                }
            }
        }
        // Each start builds a new server that writes to the same buffer.
        server = StandInServer(PrintStream(out, true, Charsets.UTF_8), standIns.toList(), true).apply { start() }
        return printed.substring(mark)
    }

    fun run(vararg lines: String): String {
        val mark = printed.length
        // Throws if start has not been called.
        server!!.execute(*lines)
        return printed.substring(mark)
    }

    fun stop(): String {
        val mark = printed.length
        // Without a running server this does nothing and returns an empty string.
        server?.stop()
        server = null
        return printed.substring(mark)
    }

    companion object {
        val dataFolder = File("plugins/MacTime")

        /** A server folder as on a first start, with config.yml settings ("path: value" lines) given before it. */
        fun fresh(vararg settings: Pair<String, Any>): File {
            // Everything under plugins is removed, and the settings are written afterwards, so
            // they are in place for the first start.
            File("plugins").deleteRecursively()
            File("players.txt").delete()
            if (settings.isNotEmpty()) configure(*settings)
            return dataFolder
        }

        /** Writes settings into plugins/MacTime/config.yml, starting from the shipped default. */
        fun configure(vararg settings: Pair<String, Any>) {
            val file = File(dataFolder, "config.yml")
            // An existing file is kept, so repeated calls add up. Only the first call copies the
            // shipped default.
            if (!file.exists()) {
                dataFolder.mkdirs()
                TestServer::class.java.getResourceAsStream("/config.yml")!!.use { file.writeBytes(it.readBytes()) }
            }
            val config = org.bukkit.configuration.file.YamlConfiguration.loadConfiguration(file)
            settings.forEach { (path, value) -> config.set(path, value) }
            config.save(file)
        }

        /** The slots that `inv <viewer>` printed: the title, then a line a filled slot. */
        fun slots(out: String, viewer: String) =
            out.lines().filter { it.startsWith("[inv $viewer] ") }.map { it.removePrefix("[inv $viewer] ") }

        /** Runs SQL, on the SQLite database unless told another: the rows of a query, each a list of its column values. */
        fun query(sql: String, url: String = "jdbc:sqlite:plugins/MacTime/playerdata/mactime.db", user: String? = null,
                  password: String? = null): List<List<Any?>> =
            DriverManager.getConnection(url, user, password).use { c ->
                val statement = c.createStatement()
                // A statement with no result set, such as INSERT, gives an empty list.
                if (!statement.execute(sql)) return emptyList()
                statement.resultSet.use { rs ->
                    generateSequence { if (rs.next()) (1..rs.metaData.columnCount).map { rs.getObject(it) } else null }.toList()
                }
            }

        /** The stored row of a player: name, then the mactime_playerdata columns by name. */
        fun row(name: String): Map<String, Any?>? =
            DriverManager.getConnection("jdbc:sqlite:plugins/MacTime/playerdata/mactime.db").use { c ->
                c.createStatement().executeQuery("SELECT p.name, d.*, w.* FROM mactime_player p JOIN mactime_playerdata d " +
                        "ON d.player_uuid = p.uuid JOIN mactime_week w ON w.player_uuid = p.uuid WHERE p.name = '$name'").use { rs ->
                    if (!rs.next()) null else (1..rs.metaData.columnCount).associate { rs.metaData.getColumnName(it) to rs.getObject(it) }
                }
            }
    }
}
