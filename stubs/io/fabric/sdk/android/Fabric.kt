// Stand-in for the crash-report service's SDK: it starts nothing and sends nothing.
package io.fabric.sdk.android

import android.content.Context

object Fabric {
    fun with(context: Context, vararg kits: Any) {
    }
}
