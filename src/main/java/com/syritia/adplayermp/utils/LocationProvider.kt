package com.syritia.adplayermp.utils

import com.syritia.adplayermp.di.DiProvidable

interface LocationProvider : DiProvidable {
    /**
     * Stores the device's last known location, when reporting it is allowed.
     */
    fun loadLastKnownLocation()
}
