/*
 * Fetches the latest published version string from a web address inside plugin.runTask and hands
 * it to a callback, then compares version strings by their first major.minor.patch triple.
 */
package com.jalrodor.mactimekt.utils

import com.jalrodor.mactimekt.MactimeKT
import java.io.IOException
import java.net.URI
import java.util.Scanner
import java.util.function.Consumer

class UpdateChecker(private val plugin: MactimeKT) {
    fun getVersion(consumer: Consumer<String>){
        plugin.runTask(true) {
            try {
                // The timestamp parameter makes the request URL differ by time; the consumer
                // receives only the first whitespace-separated token, and is not called at all
                // when the response is empty or an IOException occurs.
                URI.create("https://api.spigotmc.org/legacy/update.php?resource=115715/~&t=${System.currentTimeMillis()}").toURL().openStream().use { inputStream ->
                    Scanner(inputStream).use { scanner ->
                        if (scanner.hasNext()){
                            consumer.accept(scanner.next())
                        }
                    }
                }
            } catch (e: IOException){
                plugin.logger.info("Unable to check for updates: ${e.message}")
            }
        }
    }
    private fun parseVersion(versionStr: String): List<Int> {
        // Regex to match the major.minor.patch part of the version
        val regex = "(\\d+\\.\\d+\\.\\d+)".toRegex()
        val matchResult = regex.find(versionStr)
        require(matchResult != null) { "Invalid version: $versionStr" }
        // Text around the triple is ignored, so "v2.1.0-beta" parses to [2, 1, 0]; without a
        // triple, require throws IllegalArgumentException.
        return matchResult.groupValues[1].split('.').map { it.toInt() }
    }
    fun compareVersions(localVer: String, remoteVer: String?): String {
        // If the remote version is null, force an update
        if (remoteVer == null) {
            return "update"
        }
        val version1 = parseVersion(localVer)
        val version2 = parseVersion(remoteVer)
        // The first differing part decides: local 1.4.0 against remote 1.3.9 returns "dev" at the
        // minor part, and equal triples return "current".
        for (i in 0..2) {
            if (version1[i] > version2[i]) return "dev"
            else if (version1[i] < version2[i]) return "update"
        }
        return "current"
    }
}
