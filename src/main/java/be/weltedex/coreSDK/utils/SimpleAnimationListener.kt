package be.weltedex.coreSDK.utils

import android.view.animation.Animation

/** An AnimationListener that does nothing; subclasses override the callbacks they need. */
open class SimpleAnimationListener : Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation) {}
    override fun onAnimationEnd(animation: Animation) {}
    override fun onAnimationRepeat(animation: Animation) {}
}
