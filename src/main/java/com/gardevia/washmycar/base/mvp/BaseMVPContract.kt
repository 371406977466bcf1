/*
 * Declares the lifecycle hooks a presenter gets and the hook a view uses to receive its presenter.
 */
package com.gardevia.washmycar.base.mvp

interface BaseMVPContract {
    interface Presenter {
        fun onViewAttached()
        fun onResume()
        fun onPause()
        fun onDestroy()
    }

    interface View<T> {
        fun attachPresenter(presenter: T)
    }
}
