package com.zaldelia.utils.anim

/**
 * The same empty-bodied animator listener as the UI library's.
 */
typealias AnimatorEndListener = com.zaldelia.lib.ui.imp.AnimatorEndListener
