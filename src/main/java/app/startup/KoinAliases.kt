/*
 * Reaches Koin internals. The suppressed visibility errors let the code use the root scope
 * qualifier and Module.saveMapping, which Koin marks internal, and a reflective getter reads
 * KoinApplication's private override flag. The other helpers wrap Koin calls in the argument order
 * the calling code uses.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.startup

import org.koin.core.KoinApplication
import org.koin.core.instance.InstanceFactory
import org.koin.core.module.Module
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import org.koin.core.registry.ScopeRegistry
import org.koin.core.scope.Scope
import kotlin.reflect.KClass

typealias ModuleDefinitions = ModuleConfigurer

// The root scope's qualifier, which Koin keeps for its own use.
val rootScopeQualifier = ScopeRegistry.rootScopeQualifier

// Saves a definition's factory under its key (Koin keeps this for its own use); Koin checks
// overrides when the module is loaded.
fun Module.saveMapping(key: String, factory: InstanceFactory<*>, allowOverride: Boolean) =
    saveMapping(key, factory)

/**
 * Takes the module first, so callers can register a keyed factory without an extension call.
 */
fun register(module: Module, key: String, factory: InstanceFactory<*>) = module.saveMapping(key, factory, false)

// Looks an instance up by class.
fun Scope.get(qualifier: Qualifier?, parameters: ParametersDefinition?, type: KClass<*>): Any? =
    get(type, qualifier, parameters)

// KoinApplication keeps its override flag private.
val KoinApplication.allowOverride: Boolean
    get() = KoinApplication::class.java.getDeclaredField("allowOverride").apply { isAccessible = true }.getBoolean(this)
