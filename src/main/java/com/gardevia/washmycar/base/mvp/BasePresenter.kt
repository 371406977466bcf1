/*
 * Base presenter that keeps its view until onDestroy nulls it, and offers itself to that view
 * while being constructed.
 */
package com.gardevia.washmycar.base.mvp

import android.util.Log

abstract class BasePresenter<T>(view: T) : BaseMVPContract.Presenter {
    var view: T? = view
        private set

    // Hands this presenter to the view if the view accepts one
    init {
        try {
            // This runs inside the base constructor, so onViewAttached fires before any subclass
            // fields are initialised.
            if (this.view is BaseMVPContract.View<*>) {
                @Suppress("UNCHECKED_CAST")
                (this.view as BaseMVPContract.View<Any>).attachPresenter(this)
            }
        } catch (e: Exception) {
            Log.d("ololo", e.message)
        }
    }

    override fun onViewAttached() {

    }

    override fun onResume() {

    }

    override fun onPause() {

    }

    override fun onDestroy() {
        view = null
    }
}
