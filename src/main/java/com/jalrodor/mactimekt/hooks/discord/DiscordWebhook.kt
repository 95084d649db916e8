/*
 * Builds a webhook payload by hand and posts it. Setters and addEmbed only collect state.
 * execute() assembles the JSON, writes it as UTF-8, reads the status code and throws IOException
 * for any status outside 200..299: 204 passes and 429 throws.
 */
package com.jalrodor.mactimekt.hooks.discord

import java.awt.Color
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URI

/**
 * A Discord webhook message with embeds, posted as JSON. Texts go in as given, so a "\n" in them is a line break.
 */
class DiscordWebhook(private val url: String) {
    private val embeds = ArrayList<EmbedObject>()
    private var username: String? = null
    private var avatarUrl: String? = null

    fun setUsername(username: String) {
        this.username = username
    }

    fun setAvatarUrl(avatarUrl: String) {
        this.avatarUrl = avatarUrl
    }

    fun addEmbed(embed: EmbedObject) {
        embeds.add(embed)
    }

    @Throws(IOException::class)
    fun execute() {
        val fields = listOfNotNull(username?.let { "\"username\":${quote(it)}" }, avatarUrl?.let { "\"avatar_url\":${quote(it)}" })
        // Username and avatar appear only when set, while embeds is always present, possibly
        // empty. Username "Bot" and one embed titled "Hi" give
        // {"username":"Bot","embeds":[{"title":"Hi"}]}.
        val json = "{" + (fields + ("\"embeds\":[" + embeds.joinToString(",") { it.toJson() } + "]")).joinToString(",") + "}"
        val connection = URI.create(url).toURL().openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/json")
        connection.setRequestProperty("User-Agent", "MacTime")
        connection.outputStream.use { it.write(json.toByteArray(Charsets.UTF_8)) }
        // Reading the code waits for the server's answer, and the connection is closed before the
        // status is checked.
        val code = connection.responseCode
        connection.disconnect()
        if (code !in 200..299) throw IOException("The webhook answered HTTP $code")
    }

    class EmbedObject {
        private var title: String? = null
        private var description: String? = null
        private var color: Color? = null

        fun setTitle(title: String): EmbedObject = apply { this.title = title }
        fun setDescription(description: String): EmbedObject = apply { this.description = description }
        fun setColor(color: Color): EmbedObject = apply { this.color = color }

        /**
         * Color.rgb carries the alpha byte on top, so it is masked off: opaque red gives 16711680.
         */
        internal fun toJson(): String = "{" + listOfNotNull(
            title?.let { "\"title\":${quote(it)}" },
            description?.let { "\"description\":${quote(it)}" },
            color?.let { "\"color\":${it.rgb and 0xFFFFFF}" }
        ).joinToString(",") + "}"
    }

    companion object {
        /**
         * Only double quotes are escaped, so say "hi" becomes "say \"hi\"", and every other
         * character is written as given.
         */
        private fun quote(text: String): String = "\"" + text.replace("\"", "\\\"") + "\""
    }
}
