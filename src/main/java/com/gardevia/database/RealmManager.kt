package com.gardevia.database

import android.content.Context
import io.realm.Realm
import io.realm.RealmConfiguration

object RealmManager {

    fun compactRealm(context: Context) {
        // Same settings as setDefaultConfig.
        val builder = RealmConfiguration.Builder(context)
            .deleteRealmIfMigrationNeeded()
            .build()
        Realm.compactRealm(builder)
    }

    fun setDefaultConfig(context: Context) {
        // A schema mismatch deletes the existing database instead of migrating it.
        val builder =
            RealmConfiguration.Builder(context)
                .deleteRealmIfMigrationNeeded()
                .build()
        Realm.setDefaultConfiguration(builder)
    }
}
