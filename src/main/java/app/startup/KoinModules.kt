/*
 * Holds the dependency-injection modules loaded at startup, and builds a Channel for a host and
 * port. The module list is built once, when the object initializes. ModuleDefinitions fills five
 * entries with indexes 0 to 4. Two more are registered inline in the root scope, a Repository
 * singleton and a ScreenModel factory, each keyed by indexKey of its type, a null qualifier and
 * the root qualifier. ModuleAction reads this list when starting Koin.
 */
package app.startup

import data.Repository
import factories.DefinitionLambda
import org.koin.core.definition.BeanDefinition
import org.koin.core.definition.Kind
import org.koin.core.definition.indexKey
import org.koin.core.instance.FactoryInstanceFactory
import org.koin.core.instance.SingleInstanceFactory
import org.koin.core.module.Module
import rpc.Channel
import rpc.ChannelBuilder
import ui.ScreenModel
import java.net.URI
import java.net.URISyntaxException

/**
 * Dependency modules loaded at startup, and the channel factory.
 */
object KoinModules {

    @JvmField
    val modules: List<Module> = listOf(
        Module().also { ModuleDefinitions(0).invoke(it) },
        Module().also { ModuleDefinitions(1).invoke(it) },
        Module().also { ModuleDefinitions(2).invoke(it) },
        Module().also { ModuleDefinitions(3).invoke(it) },
        Module().also { module ->
            val definitionLambda = DefinitionLambda(29)
            val kind = Kind.Singleton
            val type = Repository::class
            val rootQualifier = rootScopeQualifier
            val definition = BeanDefinition(rootQualifier, type, null, definitionLambda, kind)
            // SingleInstanceFactory gives one shared Repository for every lookup in the root
            // scope.
            register(
                module,
                indexKey(type, null, rootQualifier),
                SingleInstanceFactory(definition),
            )
        },
        Module().also { module ->
            val definitionLambda = DefinitionLambda(28)
            val kind = Kind.Factory
            val type = ScreenModel::class
            val rootQualifier = rootScopeQualifier
            val definition = BeanDefinition(rootQualifier, type, null, definitionLambda, kind)
            // FactoryInstanceFactory makes a fresh ScreenModel on each lookup, unlike the Repository
            // singleton above.
            register(
                module,
                indexKey(type, null, rootQualifier),
                FactoryInstanceFactory(definition),
            )
        },
        Module().also { ModuleDefinitions(4).invoke(it) },
    )

    @JvmStatic
    fun buildHostRequest(port: Int, host: String): Channel {
        val authority = try {
            URI(null, null, host, port, null, null, null).authority
        } catch (e: URISyntaxException) {
            throw IllegalArgumentException("Invalid host or port: $host $port", e)
        }
        val builder = ChannelBuilder(authority)
        builder.options.mode = 1
        builder.options.refresh()
        return builder.build() as Channel
    }
}
