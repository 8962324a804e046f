/*
 * The internal side of a tag, beyond the public AdPlayerTag: state flows that player views and
 * placements read, the tag's player config and page, and calls for sizing, showing, closing and
 * laying out its player.
 */
package com.syritia.adplayer.tags

import com.syritia.adplayer.placements.PlacementType
import com.syritia.adplayer.placements.PlayerPlacement
import com.syritia.adplayer.player.PlayerState
import com.syritia.adplayer.web.HtmlProvider
import com.syritia.adplayer.web.config.PlayerConfig
import com.syritia.adplayer.web.config.Position
import com.syritia.adplayermp.TagId
import com.syritia.adplayermp.config.SdkConfig
import com.syritia.adplayermp.utils.DisplayData
import kotlinx.coroutines.flow.StateFlow

interface PlayerTag : AdPlayerTag {
    companion object {
        /**
         * PlayerTagImpl seeds adMutedState with this value, so ads start muted.
         */
        const val AD_MUTED_DEFAULT = true
    }

    val who: String
    val shouldPlay: StateFlow<Boolean>
    val playerGuiState: StateFlow<PlayerGuiState>
    val contentVolumeState: StateFlow<Float>
    val adMutedState: StateFlow<Boolean>
    val internalPlayerState: StateFlow<PlayerState>
    val showPlaylist: StateFlow<Boolean>
    /**
     * Null while no placement shows the tag, which PlayerTagImpl reports as the NOT_DISPLAYED
     * display mode.
     */
    val attachedToPlacement: StateFlow<PlayerPlacement?>
    var didLaunchFullscreenActivity: Boolean
    val playerConfig: PlayerConfig
    val playlistEnabled: StateFlow<Boolean>
    fun shouldShowCloseButton(placementType: PlacementType?): Boolean
    val closeButtonPosition: Position
    val hasPlayer: Boolean
    val playlistBackgroundColor: Int
    val playlistHighlightColor: Int
    fun getCloseButtonSize(config: SdkConfig?, displayData: DisplayData): Int
    fun showPlayer()
    fun hidePlayer()
    fun close()
    fun setContentVolume(volume: Float)
    fun setAdMuted(muted: Boolean)
    fun shouldHidePlaylist()
    fun onPlayerSizeChanged()
    fun requestPlayerLayout()
    fun canShowPlaylist()
    val script: HtmlProvider
    val tagId: TagId
    val type: PlayerType
    /**
     * PlayerTagImpl adds the playlist's height to the player's height, for in-read placements
     * only.
     */
    fun getPlacementHeightForWidth(width: Int, type: PlacementType): Int
    /**
     * PlayerTagImpl uses the config's aspect ratio when both dimensions are positive, and 16:9
     * otherwise.
     */
    fun getPlayerHeightForWidth(width: Int, type: PlacementType): Int
}
