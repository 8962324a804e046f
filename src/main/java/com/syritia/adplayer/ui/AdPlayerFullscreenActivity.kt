/*
 * Looks up the tag named in the intent through TagsProvider, and finishes at once if no
 * PlayerTagImpl is found. Otherwise it fills its container with a FullscreenPlacementView for that
 * tag and finishes as soon as fullscreenRequested becomes false. The collection stops with the
 * activity's lifecycle. onDestroy resets both fullscreen flags, however the activity ends.
 */
package com.syritia.adplayer.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.syritia.adplayer.databinding.ActivityAdPlayerFullscreenBinding
import com.syritia.adplayer.placements.FullscreenPlacementView
import com.syritia.adplayer.tags.PlayerTagImpl
import com.syritia.adplayer.tags.TagsProvider
import com.syritia.adplayermp.di.di
import com.syritia.adplayermp.di.lock
import com.syritia.adplayermp.getTagId
import kotlinx.coroutines.launch

/**
 * A tag's player in fullscreen: the activity holds a fullscreen placement for the tag, which
 * takes the player while it lasts. It finishes when the tag leaves fullscreen; going back leaves
 * fullscreen too.
 */
class AdPlayerFullscreenActivity : AppCompatActivity() {
    companion object {
        private const val EXTRA_TAG_ID = "com.syritia.adplayer.tagId"

        internal fun intent(context: Context, tagId: String): Intent =
            Intent(context, AdPlayerFullscreenActivity::class.java).putExtra(EXTRA_TAG_ID, tagId)
    }

    private var playerTag: PlayerTagImpl? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivityAdPlayerFullscreenBinding.inflate(layoutInflater)
        setContentView(binding.root)
        val tagId = intent.getStringExtra(EXTRA_TAG_ID)?.getTagId()
        // Reads the TagsProvider under the DI lock. A missing provider, an unknown id, or a tag
        // that is not a PlayerTagImpl all give null.
        val tag = tagId?.let { lock.withLock { di.getOrNull(TagsProvider::class) }?.localTags?.value?.get(it) } as? PlayerTagImpl
        if (tag == null) {
            // playerTag is still null here, so onDestroy leaves the tag's flags alone.
            finish()
            return
        }
        playerTag = tag
        val placement = FullscreenPlacementView(this).apply { logic.tagId = tag.tagId }
        binding.adplayerFullscreenContainer.addView(
            placement, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        )
        lifecycleScope.launch { tag.fullscreenRequested.collect { if (!it) finish() } }
    }

    override fun onDestroy() {
        playerTag?.let {
            // Resetting here covers a back press, a finish from the collector and a system finish
            // alike.
            it.fullscreenRequested.value = false
            it.didLaunchFullscreenActivity = false
        }
        super.onDestroy()
    }
}
