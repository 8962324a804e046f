package com.syritia.adplayermp.di

/**
 * Marks the interfaces whose implementations the SDK registers in [di].
 */
interface DiProvidable
