/*
 * Abstract activity that adds nothing to BaseCompatFragmentActivity; subclasses still supply
 * getLayoutId.
 */
package com.zaldelia.lib.ixtafen.ui

import com.zaldelia.lib.ui.activity.BaseCompatFragmentActivity

abstract class EWDefaultActivity : BaseCompatFragmentActivity()
