/*
 * Strips colour codes from console messages and looks up a player's skin texture URL by UUID from
 * the Mojang session server. getUrl fetches the profile JSON and passes it to extractSkinUrl,
 * which Base64-decodes the first property's value and reads textures.SKIN.url from it.
 */
package com.jalrodor.mactimekt.utils

import com.jalrodor.mactimekt.MactimeKT
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import java.io.IOException
import java.io.InputStreamReader
import java.net.URI
import java.util.Base64
import java.util.logging.Level
import kotlin.text.Charsets

class Utils {
    companion object {
        fun sendConsoleMessage(msg: String) {
            val plugin = MactimeKT.plugin()
            // Strip legacy '&' colour codes and '#RRGGBB' hex colours before logging
            plugin.logger().info(msg.replace("&.|#[0-9a-fA-F]{6}".toRegex(), ""))
        }

        fun getUrl(uuid: String): String {
            // UUIDs beginning with eight zeros skip the network lookup entirely and yield an empty
            // string.
            if (!uuid.startsWith("00000000")) {
                try {
                    val profileUrl = URI.create("https://sessionserver.mojang.com/session/minecraft/profile/$uuid?unsigned=false").toURL()
                    InputStreamReader(profileUrl.openStream()).use { profileReader ->
                        val parsedJson = JsonParser.parseReader(profileReader)
                        if (parsedJson.isJsonObject) {
                            return extractSkinUrl(parsedJson)
                        }
                    }
                } catch (ex: IOException) {
                    // Only IOException is caught here, after which control falls through to the
                    // empty-string return.
                    MactimeKT.plugin().logger().log(Level.WARNING, "Unable to acquire head texture for: $uuid", ex)
                }
            }
            return ""
        }

        private fun extractSkinUrl(parsedJson: JsonElement): String {
            // Only the first properties entry is read, and a missing key or mismatched JSON type
            // throws instead of returning empty.
            val propertiesArray = parsedJson.asJsonObject["properties"].asJsonArray
            val textureProperty = propertiesArray[0].asJsonObject
            val value = textureProperty["value"].asString
            val decodedValue = String(Base64.getDecoder().decode(value), Charsets.UTF_8)
            val decodedJson = JsonParser.parseString(decodedValue).asJsonObject
            return decodedJson["textures"].asJsonObject["SKIN"].asJsonObject["url"].asString
        }
    }
}
