// Stand-in for Realm: Realm's Android build needs native code that cannot load here. A small object
// store kept in one file by Java serialization, so stored objects survive an app restart.
package io.realm

import io.realm.annotations.PrimaryKey
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.Closeable
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

class Realm private constructor(private val configuration: RealmConfiguration) : Closeable {

    companion object {
        private var defaultConfiguration: RealmConfiguration? = null

        fun setDefaultConfiguration(configuration: RealmConfiguration) {
            defaultConfiguration = configuration
        }

        fun getDefaultInstance(): Realm {
            val configuration = defaultConfiguration
                    ?: throw IllegalStateException("Call Realm.setDefaultConfiguration first")
            return Realm(configuration)
        }

        /**
         * Writes the stored objects to the file anew.
         */
        fun compactRealm(configuration: RealmConfiguration): Boolean {
            val realm = Realm(configuration)
            realm.write()
            realm.close()
            return true
        }

        @Suppress("UNCHECKED_CAST")
        private fun <T> deserialize(bytes: ByteArray): T =
                ObjectInputStream(ByteArrayInputStream(bytes)).use { it.readObject() as T }

        private fun serialize(value: Any): ByteArray {
            val bytes = ByteArrayOutputStream()
            ObjectOutputStream(bytes).use { it.writeObject(value) }
            return bytes.toByteArray()
        }
    }

    private val objects: ArrayList<RealmObject> = read()

    var isClosed = false
        private set

    private fun read(): ArrayList<RealmObject> {
        val file = configuration.file
        if (!file.exists()) return ArrayList()
        return try {
            deserialize(file.readBytes())
        } catch (e: Exception) {
            if (!configuration.deleteRealmIfMigrationNeeded) throw IllegalStateException("Cannot read ${file.path}", e)
            file.delete()
            ArrayList()
        }
    }

    private fun write() {
        configuration.file.parentFile?.mkdirs()
        configuration.file.writeBytes(serialize(objects))
    }

    fun <E : RealmObject> where(clazz: Class<E>) = RealmQuery(objects, clazz)

    /**
     * Stores the object, replacing a stored one of the same class with the same primary key.
     */
    fun <E : RealmObject> copyToRealmOrUpdate(realmObject: E): E {
        val key = primaryKey(realmObject)
        objects.removeAll { it.javaClass == realmObject.javaClass && key != null && primaryKey(it) == key }
        objects.add(realmObject)
        return realmObject
    }

    /**
     * A detached deep copy.
     */
    fun <E : RealmObject> copyFromRealm(realmObject: E): E = deserialize(serialize(realmObject))

    fun deleteAll() {
        objects.clear()
    }

    /**
     * Runs the block and saves what it changed.
     */
    fun executeTransaction(transaction: (Realm) -> Unit) {
        transaction(this)
        write()
    }

    override fun close() {
        isClosed = true
    }

    private fun primaryKey(realmObject: Any): Any? {
        var type: Class<*>? = realmObject.javaClass
        while (type != null) {
            type.declaredFields.firstOrNull { it.isAnnotationPresent(PrimaryKey::class.java) }?.let {
                it.isAccessible = true
                return it.get(realmObject)
            }
            type = type.superclass
        }
        return null
    }
}
