// Stand-in for Realm's annotation (Realm's Android build needs native code that cannot load here).
package io.realm.annotations

/**
 * Marks the field whose value identifies a stored object; copyToRealmOrUpdate replaces the object
 * with the same value.
 */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class PrimaryKey
