// Stand-in for Realm's base class: stored objects are kept by Java serialization.
package io.realm

import java.io.Serializable

abstract class RealmObject : Serializable
