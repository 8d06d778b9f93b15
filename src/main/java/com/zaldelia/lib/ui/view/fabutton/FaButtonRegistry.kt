/*
 * Keeps FaButton instances in a private list, appended in call order without duplicate checks.
 */
package com.zaldelia.lib.ui.view.fabutton

class FaButtonRegistry {

    private val buttons:MutableList<FaButton> =  ArrayList()

    fun addButton(listener: FaButton){
        buttons.add(listener)
    }

}
