package com.jalrodor.mactimekt.utils

import com.jalrodor.mactimekt.MactimeKT

class LongUtils {
    companion object {
        /** Seconds as "1d 2h 3m 4s", leaving out the leading units that are zero. */
        fun formatSeconds(seconds: Long): String {
            val parts = listOf(seconds / 86400 to "d", seconds % 86400 / 3600 to "h", seconds % 3600 / 60 to "m")
                .dropWhile { it.first == 0L }.map { "${it.first}${it.second}" }
            return (parts + "${seconds % 60}s").joinToString(" ")
        }

        fun fs(seconds: Long): String = formatSeconds(seconds)

        /** The ontime less the AFK time in it, when the AFK checker is on. */
        fun checkWithoutAfk(ontime: Long, afkTime: Long): Long =
            if (MactimeKT.plugin().configuration.isAFKCheckerEnabled) (ontime - afkTime).coerceAtLeast(0) else ontime
    }
}
