package com.syritia.adplayer.tags.implicit

/**
 * Empty: what the publisher DSL's addTag returns; only the SDK makes one.
 */
class InternalAdPlayerClass internal constructor() {
}
