/*
 * Converts text with '&' color codes and "#rrggbb" hex colors into an Adventure TextComponent or a
 * legacy section-sign string, and does literal placeholder substitution. Both color methods first
 * rewrite each hex color as "&x" followed by '&' plus each of its six digits, then hand the result
 * to their own serializer or translator.
 */
package com.jalrodor.mactimekt.utils

import net.kyori.adventure.text.TextComponent
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer
import java.util.regex.Pattern
import org.bukkit.ChatColor

class StringUtils {
    companion object {
        // Turns & and hex color codes into a TextComponent
        fun color(text: String): TextComponent {
            var string = text
            val hexCodePattern = Pattern.compile("#[a-fA-F0-9]{6}")
            var matcher = hexCodePattern.matcher(string) // Matches a pattern (aka like "#******") when the color is found and can iterate through each incidence of it.
            while (matcher.find()){ // While the matcher finds a match.
                val hexCode = string.substring(matcher.start(), matcher.end())
                // Example: "#FF0000" becomes "xFF0000" and then, through the loop below,
                // "&x&F&F&0&0&0&0".
                val replaceSharp = hexCode.replace('#', 'x')
                val ch = replaceSharp.toCharArray()
                val builder = StringBuilder()

                for (c in ch) {
                    builder.append("&").append(c)
                }

                val magic = builder.toString()
                // String.replace swaps every copy of this hex code at once, so repeated colors are
                // expanded in one pass.
                string = string.replace(hexCode, magic)
                // The matcher is rebuilt because the string changed, so each search starts again
                // from the beginning of the rewritten text.
                matcher = hexCodePattern.matcher(string)
            }

            // A doubled "&&" is collapsed to a single '&' before deserializing.
            string = string.replace("&&", "&")

            return LegacyComponentSerializer.legacy('&').deserialize(string)
        }
        fun legacyColor(text: String): String {
            var message = text
            val hexCodePattern = Pattern.compile("#[a-fA-F0-9]{6}")
            var matcher = hexCodePattern.matcher(message) // Matches a pattern (aka like "#******") when the color is found and can iterate through each incidence of it.
            while (matcher.find()){ // While the matcher finds a match.
                val hexCode = message.substring(matcher.start(), matcher.end())
                val replaceSharp = hexCode.replace('#', 'x')
                val ch = replaceSharp.toCharArray()
                val builder = StringBuilder()
                for (c in ch) {
                    builder.append("&").append(c)
                }
                val magic = builder.toString()
                message = message.replace(hexCode, magic)
                matcher = hexCodePattern.matcher(message)
            }
            message = ChatColor.translateAlternateColorCodes('&', message)
            // Removes every '&' still present after translation, including ones not followed by a
            // valid code.
            message = message.replace("&", "")
            return message
        }
        fun parsePlaceholder(placeholder: String, replacement: String, text: String): String {
            return if (!text.contains(placeholder)) text
            else text.replace(placeholder, replacement)
        }
        /**
         * Placeholders and replacements are paired by index, so replacements must be at least as
         * long as placeholders or indexing throws.
         */
        fun parsePlaceholders(placeholders: Array<String>, replacements: Array<String>, text: String): String{
            var count = 0
            var message = text
            for (a in placeholders){
                // Checks the original text, not the partly replaced message.
                if (!text.contains(a)) {
                    count++
                }
                else {
                    message = message.replace(a, replacements[count])
                    count++
                }
            }
            return message
        }
    }
}
