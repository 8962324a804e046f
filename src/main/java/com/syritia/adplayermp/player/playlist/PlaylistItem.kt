package com.syritia.adplayermp.player.playlist

import com.syritia.adplayermp.platform.PlatformImage
import com.syritia.adplayermp.player.web.JsPlayerContentId

/**
 * A playlist item of a video with a thumbnail url and an optional banner image
 * @property id the id of the video inside the JsPlayer
 * @property title the title of the video
 * @property description the description of the video
 * @property banner a small banner image of the video
 * @property thumbnailUrl a thumbnail url
 */
open class PlaylistItem(val id: JsPlayerContentId, val title: String?,val description: String?,
                   val thumbnailUrl: String,
                   var banner: PlatformImage? = null) {
    /**
     * Copies every field, including the current banner, and adds the loaded thumbnail image.
     */
    fun toItemWithThumbnail(thumbnail: PlatformImage): PlaylistItemWithThumbnail = PlaylistItemWithThumbnail(id, title,
    description, thumbnailUrl, banner, thumbnail)
    override fun equals(other: Any?): Boolean {
        if (other == null) return false
        // Exact class match, so a PlaylistItem never equals a PlaylistItemWithThumbnail with the
        // same fields, keeping equals symmetric.
        if (this::class != other::class) return false
        other as PlaylistItem
        if (id != other.id) return false
        if (title != other.title) return false
        if (description != other.description) return false
        if (thumbnailUrl != other.thumbnailUrl) return false
        if (banner != other.banner) return false
        return true
    }

    /**
     * Uses the same fields as equals; null title, description or banner hash as 0.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + (title?.hashCode() ?: 0)
        result = 31 * result + (description?.hashCode() ?: 0)
        result = 31 * result + thumbnailUrl.hashCode()
        result = 31 * result + (banner?.hashCode() ?: 0)
        return result
    }

    /**
     * Description and banner are left out of the text.
     */
    override fun toString(): String {
        return "PlaylistItem(id='$id', title=$title, thumbnailUrl='$thumbnailUrl')"
    }
}
