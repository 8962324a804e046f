/*
 * Extends a playlist item with an already loaded thumbnail image; instances come from
 * PlaylistItem.toItemWithThumbnail, which copies the base fields and adds the image.
 */
package com.syritia.adplayermp.player.playlist

import com.syritia.adplayermp.platform.PlatformImage
import com.syritia.adplayermp.player.web.JsPlayerContentId

/**
 * A playlist item that also holds the loaded thumbnail image
 * @property thumbnail the thumbnail of this video
 * @see PlaylistItem
 */
class PlaylistItemWithThumbnail(id: JsPlayerContentId, title: String?,
                                description: String?,
                                thumbnailUrl: String,
                                banner: PlatformImage? = null,
                                var thumbnail: PlatformImage): PlaylistItem(id, title, description, thumbnailUrl, banner) {
    override fun equals(other: Any?): Boolean {
        if (other == null) return false
        // Exact class matching means a plain PlaylistItem never equals this subclass, even with
        // identical shared fields, so equality stays symmetric.
        if (this::class != other::class) return false
        other as PlaylistItemWithThumbnail
        if (id != other.id) return false
        if (title != other.title) return false
        if (description != other.description) return false
        if (thumbnailUrl != other.thumbnailUrl) return false
        if (thumbnail != other.thumbnail) return false
        if (banner != other.banner) return false
        return true
    }

    /**
     * Uses the same six fields as equals; thumbnail is non-null, so it needs no zero fallback.
     * Change both methods together.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + (title?.hashCode() ?: 0)
        result = 31 * result + (description?.hashCode() ?: 0)
        result = 31 * result + thumbnailUrl.hashCode()
        result = 31 * result + (thumbnail.hashCode())
        result = 31 * result + (banner?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        // Omits description, thumbnailUrl and banner.
        return "PlaylistItemWithThumbnail(id='$id', title=$title, thumbnail=$thumbnail)"
    }


}
