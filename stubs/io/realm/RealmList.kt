// Stand-in for Realm's list type: a plain list that is stored with its owner.
package io.realm

open class RealmList<E> : ArrayList<E>()
