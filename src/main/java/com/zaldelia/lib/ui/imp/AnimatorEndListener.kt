package com.zaldelia.lib.ui.imp

import android.animation.AnimatorListenerAdapter

/**
 * Animator listener with empty callbacks, so users override only the end of the animation.
 */
abstract class AnimatorEndListener : AnimatorListenerAdapter()
