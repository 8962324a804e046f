package com.syritia.adplayer.tags.implicit

/**
 * Empty: declares no members and is visible only inside this module.
 */
internal class InternalAdPlayerClass {
}
