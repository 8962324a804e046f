/*
 * Sets up the SDK once per process, then turns publisher tag configurations into ready tags for
 * callers. Initialization runs under initializeLock and the didInitialize flag. It starts crash
 * and ANR reporting from stored config, registers services in the shared di container (always
 * accessed under lock.lock), starts them, and hooks network, orientation and process lifecycle
 * events into session and placement updates. initializePublisher keeps one TagInitRequest per tag
 * ID in tagInitRequests, launches one download per new request on the IO scope, and queues
 * callers' callbacks on that request. processTagInitResult stores the final status and hands back
 * the queued callbacks, while getTagWhenReady answers from a stored status or joins the queue.
 */
package com.syritia.adplayer

import android.app.Application
import android.content.ComponentCallbacks
import android.content.Context
import android.content.res.Configuration
import android.os.SystemClock
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.ProcessLifecycleOwner
import com.syritia.adplayer.analytics.Analytics
import com.syritia.adplayer.analytics.AnalyticsEvent
import com.syritia.adplayer.analytics.AnalyticsProvider
import com.syritia.adplayer.analytics.SentryAnalyticsProvider
import com.syritia.adplayer.analytics.adserver.AdServerAnalyticsProvider
import com.syritia.adplayer.analytics.crashreporitng.AnrDetector
import com.syritia.adplayer.analytics.crashreporitng.AnrWatchDog
import com.syritia.adplayer.analytics.crashreporitng.CrashesStorageFactoryObject
import com.syritia.adplayer.analytics.crashreporitng.initCrashesHandler
import com.syritia.adplayer.analytics.initAnalyticsDataProvider
import com.syritia.adplayer.analytics.logger.LoggerAnalyticsProvider
import com.syritia.adplayer.analytics.logger.LoggerAnalyticsStorage
import com.syritia.adplayer.analytics.logger.RealtimeReporter
import com.syritia.adplayer.analytics.logger.RealtimeReporterType
import com.syritia.adplayer.analytics.logger.initRealtimeReporter
import com.syritia.adplayer.analytics.statistics.StatisticsCollector
import com.syritia.adplayer.config.StoredSdkConfigProviderObject
import com.syritia.adplayer.config.initSdkConfigProvider
import com.syritia.adplayer.debug.initDebugBridge
import com.syritia.adplayer.network.initNetworkManager
import com.syritia.adplayer.performance.PerformanceRecorder
import com.syritia.adplayer.placements.FloatingManager
import com.syritia.adplayer.placements.PlacementsManager
import com.syritia.adplayer.placements.PlacementsProvider
import com.syritia.adplayer.player.PlaybackManager
import com.syritia.adplayer.player.native_.NativeAdsPresenterFactory
import com.syritia.adplayer.player.native_.ima.NativePlayerAdsResolversFactory
import com.syritia.adplayer.storage.PersistentStorageFactory
import com.syritia.adplayer.storage.PersistentStorageFactoryObject
import com.syritia.adplayer.storage.initPersistentStorage
import com.syritia.adplayer.tags.AdPlayerPublisherConfiguration
import com.syritia.adplayer.tags.AdPlayerTag
import com.syritia.adplayer.tags.AdPlayerTagInitCallback
import com.syritia.adplayer.tags.PlayerTag
import com.syritia.adplayer.tags.PlayerViewProvider
import com.syritia.adplayer.tags.PublisherConfigurationBuilder
import com.syritia.adplayer.tags.TagInitCallbackBuilder
import com.syritia.adplayer.tags.TagInitData
import com.syritia.adplayer.tags.TagsProvider
import com.syritia.adplayer.tags.implicit.InternalAdPlayerClass
import com.syritia.adplayer.utils.ActivityTracker
import com.syritia.adplayer.utils.AdPlayerResult
import com.syritia.adplayer.utils.ApiLevelChecker
import com.syritia.adplayer.utils.ContextProvider
import com.syritia.adplayer.utils.DeviceInformationResolverObject
import com.syritia.adplayer.utils.SessionDataObject
import com.syritia.adplayer.utils.initDeviceInformationResolver
import com.syritia.adplayer.utils.initLocationProvider
import com.syritia.adplayer.utils.initSessionManager
import com.syritia.adplayer.web.PlayerDataProvider
import com.syritia.adplayermp.TagId
import com.syritia.adplayermp.analytics.AnalyticsDataProvider
import com.syritia.adplayermp.config.SdkConfigProvider
import com.syritia.adplayermp.config.UserConfig
import com.syritia.adplayermp.config.UserConfigBuilder
import com.syritia.adplayermp.debug.DebugBridge
import com.syritia.adplayermp.di.DependencyInjection
import com.syritia.adplayermp.di.di
import com.syritia.adplayermp.di.lock
import com.syritia.adplayermp.getPublisherId
import com.syritia.adplayermp.getTagId
import com.syritia.adplayermp.network.NetworkManager
import com.syritia.adplayermp.network.NetworkProvider
import com.syritia.adplayermp.platform.Severity
import com.syritia.adplayermp.platform.developerMessage
import com.syritia.adplayermp.platform.log
import com.syritia.adplayermp.utils.CoroutineContextProvider
import com.syritia.adplayermp.utils.LocationProvider
import com.syritia.adplayermp.utils.PlayerResult
import com.syritia.adplayermp.utils.SessionManager
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

object AdPlayer {

    const val version = "1.5.0"

    /**
     * Log tag taken from the object's simple name, so it reads "AdPlayer".
     */
    internal val TAG = AdPlayer::class.simpleName.toString()

    /**
     * Set to true at the start of initDependencies or testInit and never reset; doInitialize,
     * checkIfInitialized and isTagInitiated all read it.
     */
    private val didInitialize = AtomicBoolean(false)

    /**
     * Default-dispatcher scope for long-lived collectors and the main-thread lifecycle hookup;
     * SupervisorJob keeps one failing child from cancelling the scope's other children.
     */
    private val coroutineScope: CoroutineScope by lazy { CoroutineScope(SupervisorJob() + Dispatchers.Default) }
    /**
     * Scope on which each tag download coroutine runs; the Job it returns is stored in
     * TagInitRequestStatus.InProgress.
     */
    private val networkCoroutineScope: CoroutineScope by lazy { CoroutineScope(SupervisorJob() + Dispatchers.IO) }

    /**
     * Resolved on first access under the container lock, with any lookup error turned into null;
     * lazy keeps the first result, null included, for the object's lifetime.
     */
    internal val analytics: Analytics? by lazy {
        lock.lock.withLock {
            try {
                di.getOrNull(Analytics::class, null)
            } catch (throwable: Throwable) {
                null
            }
        }
    }
    /**
     * Unlike analytics, a failed lookup here throws to the caller, and lazy retries the lookup on
     * the next access because no value was stored.
     */
    internal val networkManager: NetworkManager by lazy { lock.lock.withLock { di.get(NetworkManager::class) } }

    /**
     * One request per tag ID, shared by every initializePublisher and getTagWhenReady call for
     * that tag; entries are added under initializeLock and never removed.
     */
    private val tagInitRequests: MutableMap<TagId, TagInitRequest> = mutableMapOf()
    /**
     * Guards each request's status and callbacks list, so a result arriving on an IO thread and a
     * caller queuing a callback cannot interleave.
     */
    private val requestsLock = ReentrantLock()
    /**
     * Same null-on-failure lazy lookup as analytics; it is read inside the download coroutine,
     * where null becomes an Internal error for every queued callback.
     */
    private val tagsProvider: TagsProvider? by lazy {
        lock.lock.withLock {
            try {
                di.getOrNull(TagsProvider::class, null)
            } catch (throwable: Throwable) {
                null
            }
        }
    }
    /**
     * Used by the lifecycle observer to start sessions after the first, and by initializePublisher
     * for the default publisher ID.
     */
    private val sessionManager: SessionManager by lazy { lock.lock.withLock { di.get(SessionManager::class) } }
    /**
     * Receives layout-change notices from network reconnects, orientation flips and
     * reportLayoutChange.
     */
    private val placementsManager: PlacementsManager by lazy {
        lock.lock.withLock { di.get(PlacementsManager::class) }
    }

    /**
     * Each time initializeAnrReporting runs with sendAnrReportsAd enabled, the old detector is
     * interrupted and this reference is replaced.
     */
    private var anrDetector: AnrDetector? = null
    private var anrWatchDog: AnrWatchDog? = null
    /**
     * Last event seen by the process lifecycle observer; stays null until the first event is
     * delivered on the main thread.
     */
    internal var lastLifecycleEvent: Lifecycle.Event? = null
    /**
     * Serialises the initialize paths and initializePublisher; getTagWhenReady also takes it to
     * read tagInitRequests.
     */
    private val initializeLock = ReentrantLock()

    /**
     * With no lambda, a default-built UserConfig is still passed, so onUserConfig runs; the Java
     * initialize(context) overload passes null instead.
     */
    fun Application.initializeAdPlayer(userConfig: (UserConfigBuilder.() -> Unit)? = null) {
        val userConfigBuilder = UserConfigBuilder()
        userConfig?.invoke(userConfigBuilder)
        doInitialize(this, userConfigBuilder.build())
    }

    @Deprecated(
        "Use initialize(context, userConfig) instead",
        ReplaceWith("initialize(context, userConfig)", "com.syritia.adplayer.AdPlayer.initialize", "com.syritia.adplayermp.config.UserConfig")
    )
    @JvmStatic
    fun initialize(context: Context?, userIdentifier: String?) {
        if (context == null) {
            throw NullPointerException(AdPlayer::class.simpleName + " may not be initialized with null context!")
        }

        // A null identifier passes no UserConfig at all, rather than one that carries a null
        // identifier.
        if (userIdentifier != null) {
            doInitialize(context, UserConfig(userIdentifier, null))
        } else {
            doInitialize(context, null)
        }
    }

    @JvmStatic
    fun initialize(context: Context?, userConfig: UserConfig?) {
        if (context == null) {
            throw NullPointerException(AdPlayer::class.simpleName + " may not be initialized with null context!")
        }

        doInitialize(context, userConfig)
    }

    fun initialize(context: Context, userConfig: (UserConfigBuilder.() -> Unit)? = null) {
        val userConfigBuilder = UserConfigBuilder()
        userConfig?.invoke(userConfigBuilder)

        doInitialize(context, userConfigBuilder.build())
    }

    @JvmStatic
    fun initialize(context: Context?) {
        if (context == null) {
            throw NullPointerException(AdPlayer::class.simpleName + " may not be initialized with null context!")
        }

        doInitialize(context, null)
    }

    /**
     * The whole startup runs under initializeLock. A Throwable from any step is logged and
     * reported as AdPlayerInitFailed instead of reaching the caller, and every step after the
     * failing one is skipped.
     */
    private fun doInitialize(context: Context, userConfig: UserConfig?) {
        initializeLock.withLock {
            // initDependencies sets this flag, so a prior initializeWithoutApp or testInit also
            // makes this call return here with the warning.
            if (didInitialize.get()) {
                developerMessage(
                    TAG,
                    "initialize: calling initialize more than once. This call will be ignored.",
                    Severity.WARNING
                )

                return
            }

            log(TAG, "initialize: initializing AdPlayer with userConfig: $userConfig")

            try {
                // elapsedRealtime is monotonic, so wall-clock changes during startup do not
                // distort the InitCompleted duration.
                val startupStartTime = SystemClock.elapsedRealtime()

                // Crash and ANR reporting read the stored config through objects rather than the
                // container, so they can start before initDependencies registers anything.
                initializeCrashReporting(context.applicationContext)

                initializeAnrReporting(context.applicationContext)
                initDependencies(context = context.applicationContext)

                // These services are fetched only after initDependencies registered them; each
                // lookup holds the container lock only for the get, not during the service call.
                lock.lock.withLock { di.get(SessionManager::class) }.startSession()
                lock.lock.withLock { di.get(ActivityTracker::class) }.init()
                lock.lock.withLock { di.get(LocationProvider::class) }.loadLastKnownLocation()
                lock.lock.withLock { di.get(NetworkManager::class) }.start()

                val sdkConfigProvider = lock.lock.withLock { di.get(SdkConfigProvider::class) }
                // Applied before the debug bridge receives the config text and before
                // refreshConfig runs.
                if (userConfig != null) {
                    sdkConfigProvider.onUserConfig(userConfig)
                }

                lock.lock.withLock { di.get(DebugBridge::class) }.onNewConfig(sdkConfigProvider.config.value.toString())

                sdkConfigProvider.refreshConfig(lock.lock.withLock { di.get(AnalyticsDataProvider::class) })

                lock.lock.withLock { di.get(PlacementsManager::class) }.start()

                lock.lock.withLock { di.get(PlaybackManager::class) }.start()

                // Two separate reporters, one per RealtimeReporterType, registered under their
                // diKey in initDependencies and fetched here by the same key.
                lock.lock.withLock { di.get(RealtimeReporter::class, RealtimeReporterType.CRASH.diKey) }.start()
                lock.lock.withLock { di.get(RealtimeReporter::class, RealtimeReporterType.ANALYTICS.diKey) }.start()

                // The collector lives for the process on the Default scope; only a reconnect
                // (true) asks placements to recheck layout, and a disconnect does nothing.
                coroutineScope.launch {
                    networkManager.isConnected.collect { isConnected ->
                        // the first emission is the initial state, not a change
                        if (isFirstNetworkChange) {
                            isFirstNetworkChange = false
                            return@collect
                        }

                        if (isConnected) {
                            placementsManager.onLayoutChanged()
                        }
                    }
                }

                observeOrientation(context.applicationContext)

                // LifecycleRegistry requires addObserver on the main thread, hence
                // Dispatchers.Main; on registration it replays events up to the current state,
                // which is why the first ON_START needs the isFirstRun check.
                coroutineScope.launch(Dispatchers.Main) {
                    ProcessLifecycleOwner.get().lifecycle.addObserver(LifecycleEventObserver { _, event ->
                        lastLifecycleEvent = event

                        if (event == Lifecycle.Event.ON_START) {
                            // the session of the first start was already started above
                            if (isFirstRun) {
                                isFirstRun = false
                            } else {
                                sessionManager.startSession()
                            }
                        }
                    })
                }

                // Duration in milliseconds: a start at 10_000 and an end at 10_350 reports 350.
                // The event is skipped if analytics resolved to null.
                analytics?.onAnalyticsEvent(
                    AnalyticsEvent.InitCompleted(SystemClock.elapsedRealtime().minus(startupStartTime))
                )

                log(TAG, "initialize: initialized AdPlayer")
            } catch (throwable: Throwable) {
                developerMessage(
                    TAG,
                    "initialize: failed to initialize AdPlayer",
                    Severity.ERROR,
                    throwable
                )

                analytics?.onAnalyticsEvent(AnalyticsEvent.Error("AdPlayerInitFailed", throwable.message))
            }
        }
    }

    /**
     * Registers dependencies and crash reporting only: no ANR reporting, sessions, network,
     * placements or observers. It still sets didInitialize, after which a full initialize call
     * returns early.
     */
    internal fun initializeWithoutApp(context: Context) {
        initializeLock.withLock {
            try {
                initializeCrashReporting(context)
                initDependencies(context)
            } catch (throwable: Throwable) {
                developerMessage(
                    TAG,
                    "initializeWithoutApp: failed to initialize AdPlayer",
                    Severity.ERROR,
                    throwable
                )

                analytics?.onAnalyticsEvent(
                    AnalyticsEvent.Error(
                        "AdPlayerWithoutAppInitFailed",
                        throwable.message
                    )
                )
            }
        }
    }

    /**
     * Runs only when the config kept in persistent storage has sendCrashReports set; the
     * container's live config is not consulted here.
     */
    private fun initializeCrashReporting(context: Context) {
        if (StoredSdkConfigProviderObject.getStoredConfig(PersistentStorageFactoryObject, context.applicationContext).sendCrashReports) {
            initCrashesHandler(
                context.applicationContext,
                PersistentStorageFactoryObject,
                CrashesStorageFactoryObject,
                StoredSdkConfigProviderObject,
                SessionDataObject,
                DeviceInformationResolverObject.sdkVersionCode
            )
        }
    }

    /**
     * Two independent detectors, each switched on by its own stored flag, with AnrDetector
     * sampling at anrSamplingRateMilli. An existing instance is interrupted before its reference
     * is replaced.
     */
    private fun initializeAnrReporting(context: Context) {
        val config = StoredSdkConfigProviderObject.getStoredConfig(PersistentStorageFactoryObject, context.applicationContext)
        if (config.sendAnrReportsAd) {
            anrDetector?.interrupt()

            anrDetector = AnrDetector(context.applicationContext, config.anrSamplingRateMilli).apply {
                this.start()
            }
        }

        if (config.sendAnrReportsAwd) {
            anrWatchDog?.interrupt()

            anrWatchDog = AnrWatchDog(context.applicationContext).apply {
                this.start()
            }
        }
    }

    private fun initDependencies(context: Context) {
        // The flag is set before any registration, so a second caller returns at once, even if
        // this run later throws partway through.
        if (didInitialize.getAndSet(true)) {
            return
        }

        // Order matters: the container must exist first, then the context and coroutine providers,
        // and the config providers must be registered before their flags are read below.
        DependencyInjection.init()

        lock.lock.withLock {
            di.registerSingleton(ContextProvider::class, null, AdPlayerContextProviderFactory(context))
        }

        ApiLevelChecker.init()
        lock.lock.withLock {
            di.registerSingleton(CoroutineContextProvider::class, null, AdPlayerCoroutineContextProviderFactory)
        }

        PersistentStorageFactory.init()
        initPersistentStorage(context.applicationContext)

        PerformanceRecorder.init()

        initDeviceInformationResolver()

        ActivityTracker.init(context.applicationContext)

        LoggerAnalyticsStorage.init(context.applicationContext, PersistentStorageFactoryObject, StoredSdkConfigProviderObject)
        initNetworkManager()
        NetworkProvider.init()

        initLocationProvider()
        initDebugBridge()

        initSdkConfigProvider()
        initAnalyticsDataProvider()

        initRealtimeReporter(RealtimeReporterType.CRASH)
        initRealtimeReporter(RealtimeReporterType.ANALYTICS)

        // Provider order is optional Sentry, logger, optional ad server, statistics; with
        // useSentry false and sendTrackingEvents true the list is logger, ad server, statistics.
        val analyticsProviders = mutableListOf<AnalyticsProvider>()

        if (lock.lock.withLock { di.get(SdkConfigProvider::class) }.config.value.useSentry) {
            analyticsProviders.add(SentryAnalyticsProvider())
        }

        analyticsProviders.add(LoggerAnalyticsProvider())

        if (lock.lock.withLock { di.get(SdkConfigProvider::class) }.config.value.sendTrackingEvents) {
            analyticsProviders.add(AdServerAnalyticsProvider())
        }

        analyticsProviders.add(StatisticsCollector())

        Analytics.init(analyticsProviders)

        initSessionManager()

        // Analytics receives the application context only after the session manager has been
        // registered.
        lock.lock.withLock { di.get(Analytics::class) }.init(context.applicationContext)

        NativePlayerAdsResolversFactory.init()
        NativeAdsPresenterFactory.init()

        PlayerViewProvider.init()
        PlayerDataProvider.init()
        TagsProvider.init()

        PlacementsProvider.init()
        PlacementsManager.init()

        PlaybackManager.init()

        FloatingManager.init()

        // The companion-level FloatingManager.init above runs first; this then calls init on the
        // instance the container returns.
        lock.lock.withLock { di.get(FloatingManager::class) }.init()
    }

    /**
     * Nothing keeps a reference to the callback object or unregisters it, so it stays registered
     * for as long as the context lives.
     */
    private fun observeOrientation(context: Context) {
        // registers itself for configuration changes on creation
        object : ComponentCallbacks {
            private var lastOrientation = context.resources.configuration.orientation

            init {
                context.registerComponentCallbacks(this)
            }

            /**
             * Called for any configuration change, so only an orientation change reaches
             * placements: portrait to landscape calls onLayoutChanged, while a locale change in
             * the same orientation returns early.
             */
            override fun onConfigurationChanged(newConfig: Configuration) {
                if (lastOrientation == newConfig.orientation) {
                    return
                }

                lastOrientation = newConfig.orientation

                placementsManager.onLayoutChanged()
            }

            override fun onLowMemory() {
            }
        }
    }

    /**
     * Marks the SDK initialized with only the container and the given coroutine context provider;
     * no other service is registered.
     */
    internal fun testInit(coroutineContextProvider: CoroutineContextProvider) {
        if (didInitialize.getAndSet(true)) {
            return
        }

        DependencyInjection.init()

        lock.lock.withLock {
            di.registerSingleton(CoroutineContextProvider::class, null) { coroutineContextProvider }
        }
    }

    @JvmStatic
    @JvmOverloads
    fun initializePublisher(
        publisherConfiguration: AdPlayerPublisherConfiguration?,
        callback: AdPlayerTagInitCallback? = null
    ) {
        // Logged before taking the lock, so it appears even when the call then throws.
        log(TAG, "initializePublisher() called with: publisherConfiguration = $publisherConfiguration")

        initializeLock.withLock {
            // Throws UninitializedPropertyAccessException if no initialize ran; a null
            // configuration throws NullPointerException after that check. Both reach the caller.
            checkIfInitialized()

            if (publisherConfiguration == null) {
                throw NullPointerException(AdPlayer::class.simpleName + ": unable to initialize null publisher!")
            }

            val performanceRecorder = lock.lock.withLock {
                try {
                    di.getOrNull(PerformanceRecorder::class, null)
                } catch (throwable: Throwable) {
                    null
                }
            }
            performanceRecorder?.info("publisher initialize requested")

            // Only the first publisher initialised becomes the default; later publishers leave it
            // unchanged.
            if (sessionManager.defaultPublisherId == null) {
                log(
                    TAG,
                    "initializePublisher: setting ${publisherConfiguration.publisherId} as default publisher"
                )
                sessionManager.defaultPublisherId =
                    publisherConfiguration.publisherId.getPublisherId()
            }

            // Reuses any request already stored for a tag ID, so repeat calls share one download.
            // A new request starts as New, and its per-tag performance trace starts here.
            val initRequests = publisherConfiguration.tagsConfigurations.values.map { tagConfiguration ->
                val existingRequest = tagInitRequests[tagConfiguration.tagId.getTagId()]
                if (existingRequest != null) {
                    return@map existingRequest
                }

                val tagPerformanceRecorder = lock.lock.withLock {
                    try {
                        di.getOrNull(PerformanceRecorder::class, null)
                    } catch (throwable: Throwable) {
                        null
                    }
                }
                tagPerformanceRecorder?.traceTag(tagConfiguration.tagId.getTagId())?.start()
                val initRequest = TagInitRequest(tagConfiguration.build(publisherConfiguration.publisherId))
                tagInitRequests[tagConfiguration.tagId.getTagId()] = initRequest
                return@map initRequest
            }

            // Each request is answered or queued according to its status. If tag A is already
            // Success and tag B is new, the callback gets onTagReady for A at once, is queued on
            // B, and B's download starts.
            initRequests.forEach { initRequest ->
                val currentStatus = initRequest.status

                when (currentStatus) {
                    is TagInitRequestStatus.Success -> {
                        log(TAG, "initializePublisher: ${initRequest.initData.tagId} is already initialized")

                        callback?.onTagReady(currentStatus.tag)

                        // already initiated, skipping
                        return@forEach
                    }

                    is TagInitRequestStatus.InProgress -> {
                        log(
                            TAG,
                            "initializePublisher: request for init of ${initRequest.initData.tagId} is already in progress"
                        )

                        if (callback != null) {
                            requestsLock.withLock {
                                initRequest.callbacks.add(callback)
                            }
                        }

                        // already in progress, register the callback and skip
                        return@forEach
                    }

                    is TagInitRequestStatus.Failure -> {
                        log(
                            TAG,
                            "initializePublisher: request for tag ${initRequest.initData.tagId} failed"
                        )

                        callback?.onError(
                            currentStatus.error,
                            tagId = initRequest.initData.tagId.value
                        )

                        // already failed, skipping
                        return@forEach
                    }

                    else -> {
                        // not started, init it below
                    }
                }

                // Queued before the launch, so the callback list that processTagInitResult later
                // hands out includes this caller.
                if (callback != null) {
                    requestsLock.withLock {
                        initRequest.callbacks.add(callback)
                    }
                }

                log(
                    TAG,
                    "initializePublisher: requesting tag ${initRequest.initData.tagId} from tags manager"
                )

                // requestsLock is held across launch and the assignment. A download that finishes
                // at once on an IO thread blocks in processTagInitResult until InProgress is
                // stored, so its Success or Failure is written last.
                requestsLock.withLock { initRequest.status = TagInitRequestStatus.InProgress(
                    networkCoroutineScope.launch {
                        val tagsProviderNonNull = tagsProvider

                        if (tagsProviderNonNull == null) {
                            developerMessage(TAG, "initializePublisher: tags provider is null", Severity.ERROR)

                            // Every queued callback, including this caller's, receives the error.
                            val error = AdPlayerError.Internal("Dependencies initialization error: ${TagsProvider::class.simpleName}")
                            processTagInitResult(initRequest, TagInitRequestStatus.Failure(error)).forEach {
                                it.onError(error, tagId = initRequest.initData.tagId.value)
                            }

                            return@launch
                        }

                        // The result callback may run on any thread; processTagInitResult swaps
                        // the status and empties the queue under requestsLock, and the callbacks
                        // then run with no lock held.
                        tagsProviderNonNull.getOrDownloadTag(
                            tagInitData = initRequest.initData,
                            callback = { result: PlayerResult<PlayerTag, AdPlayerError> ->
                                when (result) {
                                    is PlayerResult.Success -> {
                                        processTagInitResult(initRequest, TagInitRequestStatus.Success(result.value)).forEach {
                                            it.onTagReady(result.value)
                                        }
                                    }

                                    is PlayerResult.Failure -> {
                                        processTagInitResult(initRequest, TagInitRequestStatus.Failure(result.error)).forEach {
                                            it.onError(result.error, tagId = initRequest.initData.tagId.value)
                                        }
                                    }
                                }
                            }
                        )
                    }
                ) }
            }
        }
    }

    /**
     * Passes as soon as initDependencies or testInit has started, not only after a full
     * initialize.
     */
    internal fun checkIfInitialized() {
        if (!didInitialize.get()) {
            throw UninitializedPropertyAccessException("Unable to access " + AdPlayer::class.simpleName + " APIs before calling " + AdPlayer::class.simpleName + ".initialize()!")
        }
    }

    /**
     * Initializes the publisher with the given [id] and the configuration built by [configuration],
     * returning a [TagInitCallbackBuilder] for callback configuration.
     *
     * @param id The publisher ID
     * @param configuration A lambda to configure the publisher
     * @return A [TagInitCallbackBuilder] to set up initialization callbacks
     */
    @Suppress("utility_declaration")
    fun Application.initializeAdPlayerPublisher(id: String, configuration: PublisherConfigurationBuilder.() -> InternalAdPlayerClass): TagInitCallbackBuilder {
        return id.initializePublisher(configuration)
    }

    /**
     * Initializes the publisher with this ID and the configuration built by [configuration],
     * returning a [TagInitCallbackBuilder] for callback configuration.
     *
     * @param configuration A lambda to configure the publisher
     * @return A [TagInitCallbackBuilder] to set up initialization callbacks
     */
    fun String.initializePublisher(configuration: PublisherConfigurationBuilder.() -> InternalAdPlayerClass): TagInitCallbackBuilder {
        val publisherConfigurationBuilder = PublisherConfigurationBuilder()
        configuration.invoke(publisherConfigurationBuilder)

        val tagInitCallbackBuilder = TagInitCallbackBuilder()

        // The adapter reads the builder's callbacks when a result arrives, so callbacks set on the
        // returned builder see later results. Results given during initializePublisher itself,
        // such as for an already ready tag, find those callbacks still unset.
        val publisherCallback = object : AdPlayerTagInitCallback {
            override fun onTagReady(tag: AdPlayerTag) {
                tagInitCallbackBuilder.onTagReadyCallback?.invoke(tag)
            }

            override fun onError(error: AdPlayerError, tagId: String?) {
                tagInitCallbackBuilder.onErrorCallback?.invoke(error, tagId)
            }
        }

        initializePublisher(
            publisherConfigurationBuilder.build(this), publisherCallback
        )

        return tagInitCallbackBuilder
    }

    /**
     * Any stored request counts, whatever its status, Failure included.
     */
    internal fun isTagInitiated(tagId: TagId): Boolean {
        return didInitialize.get() && (tagInitRequests.containsKey(tagId))
    }

    /**
     * Swaps the status and takes the queued callbacks in one locked step, so each callback is
     * returned once, and callers arriving afterwards see the final status instead of queuing.
     */
    internal fun processTagInitResult(initRequest: TagInitRequest, newStatus: TagInitRequestStatus): List<AdPlayerTagInitCallback> {
        log(
            TAG,
            "processTagInitResult() called with: initRequest = ${initRequest.initData.who}, newStatus = $newStatus," + " callbacks ${initRequest.callbacks.size}"
        )

        val callbacks = mutableListOf<AdPlayerTagInitCallback>()

        requestsLock.withLock {
            initRequest.status = newStatus
            callbacks.addAll(initRequest.callbacks)
            initRequest.callbacks.clear()
        }

        return callbacks
    }

    @JvmStatic
    fun getTagWhenReady(tagId: String?, callback: AdPlayerTagInitCallback?) {
        log(TAG, "getTagWhenReady() called with: tagId = $tagId, callback = $callback")

        checkIfInitialized()

        if (tagId == null) {
            developerMessage(TAG, "getTagWhenReady: unable to get null tag", Severity.ERROR)

            callback?.onError(
                AdPlayerError.InvalidInput("Unable to get null tag"), tagId = null
            )

            return
        }

        // This branch only reports; the lookup below still runs with a null callback, and any
        // answer for it is dropped by the safe calls.
        if (callback == null || analytics == null) {
            developerMessage(
                TAG,
                "getTagWhenReady: unable to return a tag if no callback is provided",
                Severity.WARNING
            )
            analytics?.onAnalyticsEvent(
                AnalyticsEvent.Misuse(
                    "getTagWhenReady",
                    "nullCallback",
                    mapOf("tagId" to tagId)
                )
            )
        } else {
            analytics?.onAnalyticsEvent(AnalyticsEvent.ApiCall("getTagWhenReady"))
        }

        // Read under initializeLock because initializePublisher adds entries while holding it.
        val initRequest = initializeLock.withLock { tagInitRequests[tagId.getTagId()] }
        val currentStatus = initRequest?.status

        // Failure and Success answer at once, New and InProgress queue the callback for
        // processTagInitResult, and a missing request means the tag never went through
        // initializePublisher, which yields Uninitialized.
        when {
            (currentStatus is TagInitRequestStatus.Failure) -> {
                callback?.onError(currentStatus.error, tagId = tagId)
            }

            (currentStatus is TagInitRequestStatus.InProgress) -> {
                if (callback != null) {
                    requestsLock.withLock {
                        initRequest?.callbacks?.add(callback)
                    }
                }
            }

            (currentStatus is TagInitRequestStatus.New) -> {
                if (callback != null) {
                    requestsLock.withLock {
                        initRequest?.callbacks?.add(callback)
                    }
                }
            }

            (currentStatus is TagInitRequestStatus.Success) -> {
                callback?.onTagReady(currentStatus.tag)
            }

            (currentStatus == null) -> {
                callback?.onError(
                    AdPlayerError.Uninitialized(
                        (AdPlayerTag::class.simpleName + " with ID $tagId" + " is not initialized! Please call AdPlayer.initPublisher() after adding this tag to its' publisher.")
                    ), tagId = tagId
                )
            }
        }
    }

    /**
     * Bridges the callback API to a coroutine: the callback's answer resumes it with the tag or
     * error wrapped in AdPlayerResult, and a null tagId resumes with the InvalidInput failure.
     */
    suspend fun getTagWhenReady(tagId: String?): AdPlayerResult<AdPlayerTag, AdPlayerError> {
        return suspendCoroutine { continuation ->
            getTagWhenReady(tagId, object : AdPlayerTagInitCallback {
                override fun onTagReady(tag: AdPlayerTag) {
                    continuation.resume(AdPlayerResult.success(tag))
                }

                override fun onError(error: AdPlayerError, tagId: String?) {
                    continuation.resume(AdPlayerResult.failure(error))
                }
            })
        }
    }

    @JvmStatic
    fun reportLayoutChange() {
        log(TAG, "reportLayoutChange() called")
        checkIfInitialized()

        // Same placements path that network reconnects and orientation flips take, after the
        // initialize check.
        placementsManager.onLayoutChanged()
    }

    /**
     * status and callbacks change under requestsLock in processTagInitResult, initializePublisher
     * and getTagWhenReady.
     */
    internal data class TagInitRequest(
        val initData: TagInitData,
        var status: TagInitRequestStatus = TagInitRequestStatus.New(),
        val callbacks: MutableList<AdPlayerTagInitCallback> = mutableListOf()
    )

    /**
     * A request moves from New to InProgress(job) to Success or Failure; New is a class, so each
     * request holds its own instance.
     */
    internal sealed class TagInitRequestStatus {
        class New : TagInitRequestStatus()
        data class InProgress(val job: Job) : TagInitRequestStatus()
        data class Success(val tag: AdPlayerTag) : TagInitRequestStatus()
        data class Failure(val error: AdPlayerError) : TagInitRequestStatus()
    }

    /**
     * Read and cleared by the process lifecycle observer on the main thread, so that only later
     * ON_START events start a new session.
     */
    internal var isFirstRun = true
    /**
     * Cleared by the network collector after the first value it receives, which is treated as the
     * initial state.
     */
    internal var isFirstNetworkChange = true
}
