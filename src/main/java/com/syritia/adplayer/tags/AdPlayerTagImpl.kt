package com.syritia.adplayer.tags

import android.view.View
import android.view.ViewGroup

/**
 * Ancestor groups, nearest first; empty when the direct parent is not a ViewGroup.
 */
internal val View.parentGroups: List<ViewGroup>
    get() {
        val parents = mutableListOf<ViewGroup>()
        (parent as? ViewGroup)?.also {
            parents.add(it)
        }
        var topParent: View? = parent as? View
        // Ends once the last collected group's parent is not a View.
        while (topParent != null) {
            topParent = parents.lastOrNull()?.parent as? View
            (topParent as? ViewGroup)?.also {
                parents.add(it)
            }
        }
        return parents
    }
