package com.gardevia.ui

import android.animation.Animator

// Empty defaults so implementers only have to handle the end of the animation.
interface AnimationListener : Animator.AnimatorListener {

    override fun onAnimationStart(animation: Animator?) {}

    /**
     * Implementers who need start events should override both overloads, since this one no longer
     * forwards to the one-argument form.
     */
    override fun onAnimationStart(animation: Animator?, isReverse: Boolean) {}

    override fun onAnimationRepeat(animation: Animator?) {}

    override fun onAnimationCancel(animation: Animator?) {}
}
