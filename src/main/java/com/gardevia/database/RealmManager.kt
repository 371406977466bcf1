/*
 * Builds the Realm configuration used app-wide; a schema change deletes the local database rather
 * than migrating it.
 */
package com.gardevia.database

import android.content.Context
import io.realm.Realm
import io.realm.RealmConfiguration

object RealmManager {

    /**
     * Uses the same configuration as setDefaultConfig, so it compacts the same file.
     */
    fun compactRealm(context: Context) {
        val config = RealmConfiguration.Builder(context)
            .deleteRealmIfMigrationNeeded()
            .build()
        Realm.compactRealm(config)
    }

    fun setDefaultConfig(context: Context) {
        val config =
            RealmConfiguration.Builder(context)
                .deleteRealmIfMigrationNeeded()
                .build()
        Realm.setDefaultConfiguration(config)
    }
}
