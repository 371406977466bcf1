// Stand-in for the permission library's listener.
package com.gun0912.tedpermission

interface PermissionListener {
    fun onPermissionGranted()
    fun onPermissionDenied(deniedPermissions: ArrayList<String>?)
}
