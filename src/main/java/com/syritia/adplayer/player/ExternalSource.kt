package com.syritia.adplayer.player

/**
 * Who asked a player to play or pause from outside the SDK's own choice: the user (a click in the
 * player) or the host app (the tag's API).
 */
internal enum class ExternalSource {
    USER,
    API
}
