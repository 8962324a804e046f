package com.syritia.adplayermp.di

import kotlin.reflect.KClass

/**
 * The SDK's service locator: singletons registered by type and an optional key, each built by its
 * factory on first lookup and kept from then on.
 */
class DependencyContainer internal constructor() {
    private val factories = HashMap<Pair<KClass<*>, String?>, () -> Any>()
    private val instances = HashMap<Pair<KClass<*>, String?>, Any>()

    /**
     * A second registration under the same type and key replaces the first one.
     */
    @Synchronized
    fun <T : Any> registerSingleton(clazz: KClass<T>, key: String?, factory: () -> T) {
        factories[clazz to key] = factory
        instances.remove(clazz to key)
    }

    /**
     * Throws IllegalStateException when nothing is registered under the type and key.
     */
    fun <T : Any> get(clazz: KClass<T>, key: String? = null): T =
        getOrNull(clazz, key) ?: throw IllegalStateException("${clazz.simpleName} (key $key) is not registered")

    @Suppress("UNCHECKED_CAST")
    @Synchronized
    fun <T : Any> getOrNull(clazz: KClass<T>, key: String? = null): T? {
        instances[clazz to key]?.let { return it as T }
        val factory = factories[clazz to key] ?: return null
        return (factory() as T).also { instances[clazz to key] = it }
    }

    /**
     * The lookup runs on first access of the returned value, not here.
     */
    fun <T : Any> inject(clazz: KClass<T>, key: String? = null): Lazy<T> = lazy { lock.withLock { get(clazz, key) } }

    inline fun <reified T : Any> inject(key: String? = null): Lazy<T> = inject(T::class, key)

    fun <T : Any> injectOrNull(clazz: KClass<T>, key: String? = null): Lazy<T?> =
        lazy { lock.withLock { getOrNull(clazz, key) } }

    @Synchronized
    internal fun clear() {
        factories.clear()
        instances.clear()
    }
}

val di = DependencyContainer()

inline fun <reified T : Any> get(): T = lock.withLock { di.get(T::class) }

inline fun <reified T : Any> inject(): Lazy<T> = di.inject(T::class)

object DependencyInjection {
    /**
     * Starts from an empty container; every registration follows this call.
     */
    fun init() {
        lock.withLock { di.clear() }
    }
}
