package com.jalrodor.mactimekt.storage

import com.jalrodor.mactimekt.MactimeKT
import java.util.UUID

interface Storage {
    fun load(plugin: MactimeKT): Boolean
    fun unload()
    fun getPlayerData(uuid: UUID): PlayerData

    /**
     * Save the data to either memory or disk
     * @param data The PlayerData to save
     */
    fun savePlayerData(data: PlayerData)
    fun removePlayerData(uuid: UUID)
    fun hasPlayerData(uuid: UUID): Boolean
    fun getName(uuid: UUID): String?

    /**
     * Update a player's stored name
     * @param uuid uuid of player to update
     * @param name the new name to assign
     */
    fun updateName(uuid: UUID, name: String)
    fun getUUID(name: String): UUID?

    val allNames: MutableList<String>
    val allUUIDs: MutableList<UUID>

    fun getTotalTracked(): Int

    fun type(): StorageType
}
