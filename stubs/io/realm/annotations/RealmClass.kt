// Stand-in for Realm's annotation (Realm's Android build needs native code that cannot load here).
package io.realm.annotations

@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class RealmClass
