// Stand-in for the permission library: asks for runtime permissions through the support library
// and tells the listener the answer.
package com.gun0912.tedpermission

import android.app.AlertDialog
import android.content.Context
import android.content.pm.PackageManager
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v4.content.ContextCompat

class TedPermission(private val context: Context) {

    private var listener: PermissionListener? = null
    private var deniedMessage: String? = null
    private var permissions: Array<out String> = emptyArray()

    fun setPermissionListener(listener: PermissionListener): TedPermission {
        this.listener = listener
        return this
    }

    fun setDeniedMessage(deniedMessage: String): TedPermission {
        this.deniedMessage = deniedMessage
        return this
    }

    fun setPermissions(vararg permissions: String): TedPermission {
        this.permissions = permissions
        return this
    }

    /**
     * Reports granted at once when every permission is held; otherwise asks for the missing ones
     * through a headless fragment of the activity, whose answer comes back to it.
     */
    fun check() {
        val missing = denied(permissions.asList())
        if (missing.isEmpty()) {
            listener?.onPermissionGranted()
            return
        }
        val fragment = RequestFragment()
        fragment.request = this
        // Unlike the library, whose check works from any Context, this stub casts the context to
        // FragmentActivity, so any other context throws ClassCastException when a permission is
        // missing.
        val manager = (context as FragmentActivity).supportFragmentManager
        manager.beginTransaction().add(fragment, RequestFragment::class.java.name).commitNow()
        fragment.requestPermissions(missing.toTypedArray(), 1)
    }

    private fun denied(permissions: List<String>) = ArrayList(permissions.filter {
        ContextCompat.checkSelfPermission(context, it) != PackageManager.PERMISSION_GRANTED
    })

    private fun onResult(permissions: Array<out String>) {
        val missing = denied(permissions.asList())
        if (missing.isEmpty()) {
            listener?.onPermissionGranted()
            return
        }
        deniedMessage?.let {
            AlertDialog.Builder(context).setMessage(it).setPositiveButton("Close", null).show()
        }
        listener?.onPermissionDenied(missing)
    }

    class RequestFragment : Fragment() {
        var request: TedPermission? = null

        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
            fragmentManager?.beginTransaction()?.remove(this)?.commitAllowingStateLoss()
            request?.onResult(permissions)
        }
    }
}
