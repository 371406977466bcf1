// Stand-in for Realm's configuration: where the object store file lies.
package io.realm

import android.content.Context
import java.io.File

class RealmConfiguration private constructor(val file: File, val deleteRealmIfMigrationNeeded: Boolean) {

    class Builder(private val context: Context) {
        private var deleteIfMigrationNeeded = false

        /**
         * A file that cannot be read is dropped and the store starts empty.
         */
        fun deleteRealmIfMigrationNeeded(): Builder {
            deleteIfMigrationNeeded = true
            return this
        }

        fun build() = RealmConfiguration(File(context.filesDir, "default.realm"), deleteIfMigrationNeeded)
    }
}
