/*
 * Activity side of the MVP pairing: the presenter's attachPresenter call stores it through the
 * subclass setter and then calls onViewAttached. The resume, pause and destroy callbacks are
 * passed on to the stored presenter after the framework's own handling, and only when it
 * implements the Presenter contract.
 */
package com.gardevia.washmycar.base.mvp

import android.support.v7.app.AppCompatActivity
import android.view.View
import java.util.HashMap

abstract class MvpActivity<T> : AppCompatActivity(), BaseMVPContract.View<T> {

    abstract fun getPresenter(): T?
    abstract fun setPresenter(presenter: T)

    override fun attachPresenter(presenter: T) {
        setPresenter(presenter)
        if (getPresenter() is BaseMVPContract.Presenter) {
            (getPresenter() as BaseMVPContract.Presenter).onViewAttached()
        }
    }

    override fun onResume() {
        super.onResume()
        if (getPresenter() is BaseMVPContract.Presenter) {
            (getPresenter() as BaseMVPContract.Presenter).onResume()
        }
    }

    override fun onPause() {
        super.onPause()
        if (getPresenter() is BaseMVPContract.Presenter) {
            (getPresenter() as BaseMVPContract.Presenter).onPause()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (getPresenter() is BaseMVPContract.Presenter) {
            (getPresenter() as BaseMVPContract.Presenter).onDestroy()
        }
    }

    /**
     * Created on the first lookup and kept for the activity's lifetime; this class never removes
     * entries.
     */
    private var viewCache: HashMap<Int, View>? = null

    // Looks the view up once and keeps it by id for later calls
    fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view: View? = viewCache?.get(id)
        // A cached null also counts as a miss, so the lookup repeats.
        if (view == null) {
            view = findViewById(id)
            viewCache?.put(id, view)
        }

        return view
    }
}
