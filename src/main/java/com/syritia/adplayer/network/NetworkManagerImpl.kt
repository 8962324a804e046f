/*
 * Tracks whether the device has a network and whether that network is metered, and exposes both as
 * state flows. Construction resolves its dependencies from the DI container and reads the initial
 * metered flag at once. That read forces the lazy ConnectivityManager and so needs a usable
 * context, while isConnected starts false. Nothing updates until start() registers a listener: a
 * default-network callback on Nougat and later, or a connectivity broadcast receiver on older
 * releases. Each listener writes a flow only when the new value differs.
 */
package com.syritia.adplayer.network

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import com.syritia.adplayer.utils.ApiLevelChecker
import com.syritia.adplayer.utils.ContextProvider
import com.syritia.adplayermp.di.di
import com.syritia.adplayermp.di.lock
import com.syritia.adplayermp.network.NetworkManager
import com.syritia.adplayermp.platform.log
import com.syritia.adplayermp.utils.CoroutineContextProvider
import java.util.concurrent.locks.Lock
import kotlin.concurrent.withLock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

internal class NetworkManagerImpl : NetworkManager {

    private val contextProvider     : ContextProvider by (lock.lock as Lock).withLock { di.inject(ContextProvider::class) }
    private val coroutineContextProvider: CoroutineContextProvider by (lock.lock as Lock).withLock { di.inject(CoroutineContextProvider::class) }
    /**
     * Reading coroutineContextProvider here forces its injected delegate during construction
     * rather than on first use.
     */
    private val coroutineScope = CoroutineScope(coroutineContextProvider.default)
    private val connectivityManager by lazy { contextProvider.context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager }
    private val apiLevelChecker: ApiLevelChecker by (lock.lock as Lock).withLock { di.inject(ApiLevelChecker::class) }

    override val isConnected: MutableStateFlow<Boolean>
    override val isConnectionMetered: MutableStateFlow<Boolean> = MutableStateFlow(connectivityManager.isActiveNetworkMetered)

    companion object {
        private const val TAG = "NetworkManager"
    }

    init {
        isConnected = MutableStateFlow(false)
    }

    /**
     * On the callback path, metered state changes only through capability updates. On the receiver
     * path, it is re-read after every broadcast.
     */
    override fun start() {
        if (apiLevelChecker.isNougatOrHigher) {
            connectivityManager.registerDefaultNetworkCallback(connectivityCallback)
        } else {
            val connectivityFilter = IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
            @Suppress("DEPRECATION")
            contextProvider.context.registerReceiver(connectivityReceiver, connectivityFilter)
        }
    }

    private val connectivityCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            // network available
            if (!isConnected.value) isConnected.value = true
        }

        override fun onLost(network: Network) {
            // network unavailable
            if (isConnected.value) isConnected.value = false
        }

        override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
            // Metered is the inverse of NOT_METERED. If the flow is true and the capability is
            // present, the flow is set to false. If the flow is false and the capability is
            // absent, it is set to true. Otherwise nothing is written.
            val unMetered = networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED)
            if (isConnectionMetered.value && unMetered) {
                log(TAG, "onCapabilitiesChanged: connection metered false")
                isConnectionMetered.value = false
            }
            else if (!isConnectionMetered.value && !unMetered) {
                isConnectionMetered.value = true
                log(TAG, "onCapabilitiesChanged: connection metered true")
            }
        }
    }

    private val connectivityReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            // A null intent or a missing extra counts as connected, so isConnected becomes true
            // unless the broadcast reports no connectivity.
            val noConnectivity = intent?.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false) ?: false
            if (isConnected.value && noConnectivity) {
                isConnected.value = false
                log(TAG, "onReceive: isConnected false")
            } else if (!isConnected.value && !noConnectivity) {
                isConnected.value = true
                log(TAG, "onReceive: isConnected true")
            }
            // Metered state is re-read after every broadcast, whether or not connectivity changed.
            sentConnectionMeteredIfChanged()
        }
    }

    private fun sentConnectionMeteredIfChanged() {
        coroutineScope.launch {
            // This runs in the scope built from the provider's default context. The flow is
            // written only if isActiveNetworkMetered now differs from its current value.
            val unMetered = connectivityManager.isActiveNetworkMetered
            if (unMetered != isConnectionMetered.value) isConnectionMetered.value = unMetered
        }
    }
}
