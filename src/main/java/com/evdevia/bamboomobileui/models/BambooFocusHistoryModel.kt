/*
 * Stores four constructor values in mutable nullable fields, plus a restore flag that starts
 * unset.
 */
package com.evdevia.bamboomobileui.models

class BambooFocusHistoryModel(treeLevel:String, cIndex:Int, focusedId:String, childFocusPos:Int) {

    var categoryTreeLevel:String? = ""
    var categoryIndex:Int? = 0
    var childFocusedItemId:String? = ""
    var childFocusedPosition:Int? = 0
    /**
     * The only field the constructor leaves alone; it stays null until a caller assigns it.
     */
    var focusPositionRestored: Boolean? = null

    init {
        categoryTreeLevel = treeLevel
        categoryIndex = cIndex
        childFocusedItemId = focusedId
        childFocusedPosition = childFocusPos
    }
}
