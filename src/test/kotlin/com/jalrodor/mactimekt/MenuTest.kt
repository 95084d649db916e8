/*
 * Drives the ontime menus through scripted clicks and dumps. It covers paging the main menu, the
 * online and offline lists, one player's own page with its buttons, and the task that keeps menu
 * items inside an open menu. A dump's first entry is the title. Each later entry is a slot number,
 * a material and the item's text, with lore joined by " | ".
 */
package com.jalrodor.mactimekt

import org.bukkit.Bukkit
import org.bukkit.entity.Player
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class MenuTest {
    @Test
    fun `the menu lists every tracked player on pages of 28`() {
        TestServer.fresh()
        val server = TestServer()
        server.start()
        // 29 tracked players join and then quit. With the op Admin, the menu counts 30 players,
        // which fills one page of 28 and puts 2 on the next.
        server.run(*(1..29).flatMap { listOf("perm P$it ontime.track", "join P$it") }.toTypedArray(), "sleep 1.5",
            *(1..29).map { "quit P$it" }.toTypedArray(), "sleep 0.5")
        val first = server.run("join Admin op", "sleep 0.5", "as Admin mactime gui", "inv Admin")
        // Slot 50 turns forward. The second click finds no third page, so page two is dumped
        // twice, and its four heads are halved below.
        val second = server.run("click Admin 50", "inv Admin", "click Admin 50", "inv Admin")
        // Slot 48 turns back. The second click stays on page one, so both dumps equal page one.
        val back = server.run("click Admin 48", "inv Admin", "click Admin 48", "inv Admin")
        server.stop()

        val page1 = TestServer.slots(first, "Admin")
        assertEquals("Staff On-Times (30)", page1[0])
        assertEquals(28, page1.count { it.contains(" PLAYER_HEAD ") })
        // An offline head shows the name, the marker, empty lore lines and a daily ontime of a few
        // seconds.
        assertTrue(page1.any { Regex("^\\d+ PLAYER_HEAD P\\d+ \\[●] \\|  \\| \\| Daily Ontime ➡ \\ds").containsMatchIn(it) }, page1.toString())
        assertTrue(page1.contains("50 GREEN_STAINED_GLASS_PANE Next page | Go to page 2/2") && page1.contains("48 BLACK_STAINED_GLASS_PANE "))
        // Corner slots 0 and 53 of the 54-slot menu are part of the black border.
        assertTrue(page1.contains("0 BLACK_STAINED_GLASS_PANE ") && page1.contains("53 BLACK_STAINED_GLASS_PANE "), "border")
        val page2 = TestServer.slots(second, "Admin")
        assertEquals(2, page2.count { it.contains(" PLAYER_HEAD ") } / 2, "the second page, twice: the last forward does nothing")
        assertTrue(page2.contains("48 RED_STAINED_GLASS_PANE Previous page | Go to page 1/2") && page2.contains("50 BLACK_STAINED_GLASS_PANE "))
        assertEquals(page1 + page1, TestServer.slots(back, "Admin"), "back to the first page, and no further")
    }

    @Test
    fun `online and offline menus, and a player's own menu with its buttons`() {
        TestServer.fresh()
        val server = TestServer()
        server.start()
        // Mod holds the menu rights but is not tracked. The online list is therefore empty and
        // shows the barrier in slot 22, while the offline list holds Alice.
        server.run("perm Alice ontime.track", "join Alice", "sleep 1", "quit Alice", "perm Mod mactime.base", "perm Mod mactime.command.*",
            "join Mod", "sleep 0.5")
        val menus = server.run("as Mod mactime gui online", "inv Mod", "as Mod mactime gui offline", "inv Mod")
        // In the offline menu, slot 10 holds Alice's head, which opens her page.
        val own = server.run("click Mod 10", "inv Mod")
        val main = server.run("click Mod 40", "inv Mod")
        // Slot 10 of the main menu again opens Alice's page. Slot 20 asks for a reset in chat and
        // closes the menu.
        val reset = server.run("click Mod 10", "click Mod 20", "sleep 0.5", "inv Mod")
        // The console cannot open a menu, and two arguments get the usage line.
        val console = server.run("mactime gui", "as Mod mactime gui a b")
        server.stop()

        assertEquals(listOf("ONLINE Player On-Times (0)", "22 BARRIER No Players Found"), TestServer.slots(menus, "Mod").take(1) +
                TestServer.slots(menus, "Mod").filter { it.startsWith("22 ") }.take(1))
        assertTrue(TestServer.slots(menus, "Mod").contains("OFFLINE Player On-Times (1)"), menus)
        val data = TestServer.slots(own, "Mod")
        assertEquals("Data for Alice", data[0])
        assertTrue(data.any { it.startsWith("22 PLAYER_HEAD Alice") } && data.contains("20 RED_WOOL Reset Ontime") && data.contains("40 BARRIER Main Menu"), data.toString())
        assertTrue(data.contains("24 WRITABLE_BOOK Past 7 days of ontime | Player has not logged on in the past 7 days!"), data.toString())
        assertEquals("Staff On-Times (1)", TestServer.slots(main, "Mod")[0])
        assertTrue(reset.contains("[to Mod] ☀ MacTime » Are you sure you want to reset Alices ontime stats? [Click to Confirm]"), reset)
        assertTrue(reset.contains("[inv Mod] no inventory open"), reset)
        assertTrue(console.contains("[INFO] [MacTime] This Command cannot be executed by console.") &&
                console.contains("[to Mod]  /mactime gui [groupname:online:offline]"), console)
    }

    @Test
    fun `menu items do not stay in the viewer's own inventory while the menu is open`() {
        TestServer.fresh()
        val server = TestServer()
        server.start()
        server.run("perm Alice ontime.track", "join Alice", "join Admin op", "sleep 0.5", "as Admin mactime gui", "sleep 0.5")
        // The live player object lets the test handle items directly while the menu is open.
        val admin: Player = Bukkit.getOnlinePlayers().first { it.name == "Admin" }
        val menu = admin.openInventory.topInventory
        val head = menu.getItem(10)!!
        // This imitates a head moved out of the menu: a copy goes into the viewer's hotbar and
        // slot 10 is emptied. The one-second sleep gives the check time to run.
        admin.inventory.setItem(0, head.clone())
        menu.setItem(10, null)
        server.run("sleep 1")
        assertNull(admin.inventory.getItem(0), "taken out of the viewer's inventory")
        assertNotNull(menu.getItem(10), "put back into the menu")

        // Once the menu is closed, the check ends, so a menu item left in the viewer's inventory
        // stays there.
        server.run("close Admin", "sleep 0.5")
        admin.inventory.setItem(0, head.clone())
        server.run("sleep 1")
        server.stop()
        assertNotNull(admin.inventory.getItem(0), "the check ended with the menu")
    }
}
