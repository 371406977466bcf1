// Stand-in for Realm's query: only findFirst.
package io.realm

class RealmQuery<E : RealmObject>(private val objects: List<RealmObject>, private val clazz: Class<E>) {

    /**
     * The first stored object of the class, or null.
     */
    fun findFirst(): E? = objects.firstOrNull { clazz.isInstance(it) }?.let { clazz.cast(it) }
}
