package com.syritia.adplayer.tags
