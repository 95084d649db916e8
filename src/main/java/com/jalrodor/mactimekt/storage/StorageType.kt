/*
 * Lists two storage backends, each carrying a readable name in `value`.
 */
package com.jalrodor.mactimekt.storage

enum class StorageType(var value: String) {
    MYSQL("MySQL"),
    SQLITE("SQLite");
}
