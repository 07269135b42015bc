@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.startup

import org.koin.core.Koin
import org.koin.core.KoinApplication
import org.koin.core.instance.InstanceFactory
import org.koin.core.logger.Level
import org.koin.core.logger.Logger
import org.koin.core.module.Module
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope
import kotlin.reflect.KClass

typealias ModuleDefinitions = ModuleConfigurer

// Saves a definition's factory under its key (Koin keeps this for its own use); Koin checks
// overrides when the module is loaded.
fun Module.a(key: String, factory: InstanceFactory<*>, allowOverride: Boolean) = saveMapping(key, factory)

fun register(module: Module, key: String, factory: InstanceFactory<*>) = module.a(key, factory, false)

// Looks an instance up by class.
fun Scope.a(qualifier: Qualifier?, parameters: ParametersDefinition?, type: KClass<*>): Any? =
    get(type, qualifier, parameters)

val KoinApplication.container: Koin get() = koin

// KoinApplication keeps its override flag private.
val KoinApplication.allowOverride: Boolean
    get() = KoinApplication::class.java.getDeclaredField("allowOverride").apply { isAccessible = true }.getBoolean(this)

fun Logger.isLoggable(level: Level) = isAt(level)

val Koin.registry get() = instanceRegistry
