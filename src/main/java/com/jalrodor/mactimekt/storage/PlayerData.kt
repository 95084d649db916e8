/*
 * Holds one player's counters as the storage layer keeps them. Ontime is added period by period
 * through separate methods, while an AFK spell goes into every AFK counter at once. The join
 * listener treats zero in firstLogin and lastDateChecked as unset and resets the current counters
 * each session.
 */
package com.jalrodor.mactimekt.storage

import java.util.UUID

/**
 * One player's ontime and AFK counters in seconds, login times in epoch seconds, and the past seven days
 * ("day label" to seconds, oldest first).
 */
class PlayerData(var playerUUID: UUID = UUID(0L, 0L)) {
    var currentOntime = 0L
    var currentAfkTime = 0L
    var dailyOntime = 0L
    var dailyAfkTime = 0L
    var weeklyOntime = 0L
    var weeklyAfkTime = 0L
    var monthlyOntime = 0L
    var monthlyAfkTime = 0L
    var yearlyOntime = 0L
    var yearlyAfkTime = 0L
    var allTimeOntime = 0L
    var allTimeAfkTime = 0L
    var firstLogin = 0L
    var lastLogin = 0L
    var lastDateChecked = 0L
    var status = false
    var skinUrl = ""
    val pastSevenDays: MutableList<Map<String, Long>> = ArrayList()

    val isOnline: Boolean get() = status

    fun addToPastSevenDays(day: String, seconds: Long) {
        pastSevenDays.add(mapOf(day to seconds))
        // Keeps the newest seven entries, so an eighth add drops the first. The loop, rather than
        // one removal, also trims a list that was grown directly, since the list is public.
        while (pastSevenDays.size > 7) pastSevenDays.removeAt(0)
    }

    fun addToDailyOntime(seconds: Long) { dailyOntime += seconds }
    fun addToWeeklyOntime(seconds: Long) { weeklyOntime += seconds }
    fun addToMonthlyOntime(seconds: Long) { monthlyOntime += seconds }
    fun addToYearlyOntime(seconds: Long) { yearlyOntime += seconds }
    fun addToAllTimeOntime(seconds: Long) { allTimeOntime += seconds }

    /** An AFK spell counts in the running session and in every period. */
    fun addToAfkTime(seconds: Long) {
        currentAfkTime += seconds
        dailyAfkTime += seconds
        weeklyAfkTime += seconds
        monthlyAfkTime += seconds
        yearlyAfkTime += seconds
        allTimeAfkTime += seconds
    }

    /**
     * Each reset clears one period; the current and all-time counters have no reset here.
     */
    fun resetDailyOntime() { dailyOntime = 0 }
    fun resetDailyAfkTime() { dailyAfkTime = 0 }
    fun resetWeeklyOntime() { weeklyOntime = 0 }
    fun resetWeeklyAfkTime() { weeklyAfkTime = 0 }
    fun resetMonthlyOntime() { monthlyOntime = 0 }
    fun resetMonthlyAfkTime() { monthlyAfkTime = 0 }
    fun resetYearlyOntime() { yearlyOntime = 0 }
    fun resetYearlyAfkTime() { yearlyAfkTime = 0 }
}
