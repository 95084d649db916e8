/*
 * Turns player events (join, leave, AFK start and end, an on-demand ontime report, and periodic
 * save summaries) into Discord embeds. Each log method formats times in the configured zone, fills
 * a configured title and body template through StringUtils placeholders, and picks that event's
 * configured colour, webhook URL and webhook username. Every message then goes through sendEmbed,
 * which falls back to the general webhook URL and swallows send failures. sendEmbed then calls
 * dispatchEmbed, which builds the embed and sets the sender name and an avatar taken from the
 * given username before executing.
 */
package com.jalrodor.mactimekt.hooks.discord

import com.jalrodor.mactimekt.MactimeKT
import com.jalrodor.mactimekt.configuration.Messages
import com.jalrodor.mactimekt.storage.PlayerData
import com.jalrodor.mactimekt.utils.LongUtils
import com.jalrodor.mactimekt.utils.StringUtils
import org.bukkit.entity.Player
import java.awt.Color
import java.net.URLEncoder
import java.time.Instant
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * Reads the configured timezone when the class is built, so a later timezone change only affects
 * logSaving, which reads it again on each call.
 */
class Webhook(private val plugin: MactimeKT) {

    /**
     * ZoneId.of throws on an unknown zone id, so an invalid configured timezone makes construction
     * fail.
     */
    private val zone: ZoneId = ZoneId.of(plugin.configuration.timezone)

    /**
     * Gives the day name, month/day/year, a 12-hour clock with AM/PM and a generic zone name; no
     * locale is passed, so the JVM default locale decides the names.
     */
    private val format: DateTimeFormatter =
        DateTimeFormatter.ofPattern("EEEE MM/d/yyyy 'at' hh:mm:ss a v")

    fun logJoin(player: Player) {

        val now: String = Instant.now().atZone(zone).format(format)

        val embedTitle = StringUtils.parsePlaceholder("\$username", player.name, Messages.webhookJoinTitle)
        val embedDesc = StringUtils.parsePlaceholders(
            arrayOf("\$username", "\$time"),
            arrayOf(player.name, now),
            Messages.webhookJoinContent.toString()
        )

        val embedColor = Messages.webhookJoinColor

        sendEmbed(
            player.name, embedTitle, embedColor, embedDesc,
            plugin.configuration.getSpecificWebhookURL("JOIN"),
            plugin.configuration.getSpecificWebhookUsername("JOIN"),
            "join"
        )
    }

    fun logLeave(player: Player, data: PlayerData) {

        val now: String = Instant.now().atZone(zone).format(format)
        // lastLogin is treated as epoch seconds, so the join moment is rebuilt in the same zone
        // and format as the leave moment.
        val onlineSince: String = Instant.ofEpochSecond(data.lastLogin)
            .atZone(zone).format(format)
        // Session length in seconds. For example, a lastLogin 5400 s before now gives 5400, which
        // formatSeconds renders for $time_online.
        val online: Long = Instant.now().epochSecond - data.lastLogin

        val embedTitle = StringUtils.parsePlaceholder("\$username", player.name, Messages.webhookLeaveTitle)

        val embedColor = Messages.webhookLeaveColor
        val embedDesc = StringUtils.parsePlaceholders(
            arrayOf("\$username", "\$time_joined", "\$time_left", "\$time_online"),
            arrayOf(player.name, onlineSince, now, LongUtils.formatSeconds(online)),
            Messages.webhookLeaveContent.toString()
        )

        sendEmbed(
            player.name, embedTitle, embedColor, embedDesc,
            plugin.configuration.getSpecificWebhookURL("LEAVE"),
            plugin.configuration.getSpecificWebhookUsername("LEAVE"),
            "leave"
        )
    }

    fun logAfkStart(player: Player, data: PlayerData) {

        val now: String = Instant.now().atZone(zone).format(format)
        val embedTitle = StringUtils.parsePlaceholder("\$username", player.name, Messages.webhookAfkStartTitle)
        val embedDesc = StringUtils.parsePlaceholders(
            arrayOf("\$time", "\$afk_time"),
            arrayOf(now, LongUtils.formatSeconds(data.allTimeAfkTime)),
            Messages.webhookAfkStartContent.toString()
        )

        val embedColor = Messages.webhookAfkStartColor

        sendEmbed(
            player.name, embedTitle, embedColor, embedDesc,
            plugin.configuration.getSpecificWebhookURL("AFKSTART"),
            plugin.configuration.getSpecificWebhookUsername("AFKSTART"),
            "afk-start"
        )
    }

    fun logAfkEnd(player: Player, afkTime: Long, time: String) {
        val data: PlayerData = plugin.storage.getPlayerData(player.uniqueId)
        // The stored all-time AFK total does not yet include this period, so it is added here. For
        // example, 600 stored plus an afkTime of 120 gives 720 for $total_afk_time.
        val newAfkTime = data.allTimeAfkTime + afkTime
        val formattedAfkTime: String = LongUtils.fs(newAfkTime)

        val embedTitle = StringUtils.parsePlaceholder("\$username", player.name, Messages.webhookAfkEndTitle)
        val embedDesc = StringUtils.parsePlaceholders(
            arrayOf("\$time", "\$afk_time", "\$total_afk_time"),
            arrayOf(time, LongUtils.fs(afkTime), formattedAfkTime),
            Messages.webhookAfkEndContent.toString()
        )

        val embedColor = Messages.webhookAfkEndColor

        sendEmbed(
            player.name, embedTitle, embedColor, embedDesc,
            plugin.configuration.getSpecificWebhookURL("AFKEND"),
            plugin.configuration.getSpecificWebhookUsername("AFKEND"),
            "afk-end"
        )
    }

    /**
     * Unlike the other log methods, this one takes a plain username, so it can report on players
     * who are not online.
     */
    fun logPrint(username: String, data: PlayerData) {

        val online: Boolean = data.isOnline
        // Seconds since the last login. It is used both as the current session length and as the
        // time since the player was last seen.
        val time: Long = Instant.now().epochSecond - data.lastLogin

        // Online gives "Currently Online". Offline with lastLogin 0 (no recorded login) gives
        // "N/A". Otherwise the elapsed seconds are passed to fs, e.g. a logout 3600 s ago passes
        // 3600.
        val lastOnline: String =
            if (!online) if (data.lastLogin != 0L) LongUtils.fs(time) else "N/A"
            else "Currently Online"

        val afkTime = data.allTimeAfkTime

        // While online, the running session is added to each stored period total before
        // checkWithoutAfk; offline players use the stored totals unchanged. The same all-time AFK
        // value is passed for every period.
        val daily = LongUtils.checkWithoutAfk(
            if (online) data.dailyOntime + time else data.dailyOntime,
            afkTime
        )

        val weekly = LongUtils.checkWithoutAfk(
            if (online) data.weeklyOntime + time else data.weeklyOntime,
            afkTime
        )

        val monthly = LongUtils.checkWithoutAfk(
            if (online) data.monthlyOntime + time else data.monthlyOntime,
            afkTime
        )

        val yearly = LongUtils.checkWithoutAfk(
            if (online) data.yearlyOntime + time else data.yearlyOntime,
            afkTime
        )

        val alltime = LongUtils.checkWithoutAfk(
            if (online) data.allTimeOntime + time else data.allTimeOntime,
            afkTime
        )

        val embedTitle = StringUtils.parsePlaceholder("\$username", username, Messages.webhookPrintTitle)
        val embedDesc = StringUtils.parsePlaceholders(
            arrayOf("\$date", "\$uuid", "\$daily_ontime", "\$weekly_ontime", "\$monthly_ontime", "\$yearly_ontime", "\$alltime_ontime", "\$afk_time", "\$last_online"),
            arrayOf(
                Instant.now().atZone(zone).format(format),
                data.playerUUID.toString(),
                LongUtils.fs(daily),
                LongUtils.fs(weekly),
                LongUtils.fs(monthly),
                LongUtils.fs(yearly),
                LongUtils.fs(alltime),
                LongUtils.fs(afkTime),
                lastOnline
            ),
            Messages.webhookPrintContent.toString()
        )

        val embedColor = Messages.webhookPrintColor

        sendEmbed(
            username, embedTitle, embedColor, embedDesc,
            plugin.configuration.getSpecificWebhookURL("PRINT"),
            plugin.configuration.getSpecificWebhookUsername("PRINT"),
            "print"
        )
    }

    fun logSaving(content: String) {

        val now: ZonedDateTime =
            ZonedDateTime.now(ZoneId.of(MactimeKT.plugin().configuration.timezone))

        val rangeFormatter: DateTimeFormatter =
            DateTimeFormatter.ofPattern("M/d/yy", Locale.ENGLISH)

        // Covers the seven days before today through today, with year-short English dates.
        val dateRange =
            (now.minusDays(7).format(rangeFormatter) + " - " + now.format(rangeFormatter))

        // This fixed value is used as the username and therefore as the avatar name for save
        // messages.
        val name = "f78a4d8dd51b4b3998a3230f2de0c670"
        var embedTitle =
            StringUtils.parsePlaceholder("\$range", dateRange, Messages.webhookSavingTitle)
        val embedColor = Messages.webhookSavingColor

        val contentList: MutableList<String> = ArrayList()

        // Long content is split into several embeds. Each split point is the last newline at or
        // before index 4096; if there is none, or only one at index 0, the cut is made at exactly
        // 4096. For example, with newlines at 99, 199, … the first cut is at 3999, and the next
        // chunk starts with that newline.
        if (content.length >= 4096) {

            var oldContent = content

            while (oldContent.length > 4096) {

                // Split at the last line break that keeps the segment within 4096 characters
                var cutoff = oldContent.lastIndexOf("\n", 4096)
                if (cutoff <= 0) cutoff = 4096
                val substring = oldContent.substring(0, cutoff)

                contentList.add(substring)

                oldContent = oldContent.substring(cutoff)
            }

            contentList.add(oldContent)

        } else contentList.add(content)

        // Only the first chunk keeps the range title, so follow-up embeds read as a continuation.
        contentList.forEachIndexed { i, s ->

            if (i != 0) embedTitle = ""

            sendEmbed(
                name, embedTitle, embedColor, s,
                MactimeKT.plugin().configuration
                    .getSpecificWebhookURL("SAVING"),
                MactimeKT.plugin().configuration
                    .getSpecificWebhookUsername("SAVING"), "saving"
            )
        }
    }

    companion object {

        /**
         * Removes square brackets and turns each comma into the two characters backslash and n, so
         * list-style text such as "[a, b]" becomes separate entries.
         */
        private fun trimList(content: String): String =
            content
                .replace("[", "")
                .replace("]", "")
                .replace(",", "\\n")

        fun sendEmbed(
            username: String, title: String, color: String?, content: String,
            webhookUrl: String?, webhookUsername: String?, webhookType: String
        ) {
            // A null or blank event-specific URL falls back to the general webhook URL.
            val url = if (webhookUrl.isNullOrBlank()) MactimeKT.plugin().configuration.getWebhookURL() else webhookUrl

            // Any exception from building or sending is caught and logged, together with the URL
            // used, and is not rethrown, so the calling event code carries on.
            try {
                dispatchEmbed(
                    username, title, color, content,
                    url, webhookUsername?.replace(" ", "")
                )
            } catch (e: Exception) {
                MactimeKT.plugin().logger()
                    .severe("Error occurred while sending embed to the \"$webhookType\" webhook")
                MactimeKT.plugin().logger()
                    .severe("Check if the URL specified is correct")
                MactimeKT.plugin().logger()
                    .severe("URL: $url")
            }
        }

        private fun dispatchEmbed(
            username: String, title: String, color: String?, desc: String,
            url: String? = null, webhookUsername: String? = null
        ) {
            val disc =
                DiscordWebhook(url ?: MactimeKT.plugin().configuration.getWebhookURL())

            // Only a NumberFormatException falls back to white; any other failure from decoding
            // the colour is left to sendEmbed's handler.
            val colorCode: Color = try {
                Color.decode(color)
            } catch (e: NumberFormatException) {
                Color.WHITE
            }

            disc.addEmbed(
                DiscordWebhook.EmbedObject()
                    .setTitle(title)
                    .setColor(colorCode)
                    .setDescription(trimList(desc.lines().joinToString("\\n")))
            )

            // A missing or blank sender name defaults to "MacTime".
            disc.setUsername(if (webhookUsername.isNullOrBlank()) "MacTime" else webhookUsername)

            // URL-encoding keeps unusual names valid in the avatar path; for example, a space
            // becomes "+".
            val encoded = URLEncoder.encode(username, "UTF-8")
            disc.setAvatarUrl("https://minotar.net/helm/$encoded")
            disc.execute()
        }
    }
}
