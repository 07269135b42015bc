/*
 * Registers the app's dependency definitions on Koin modules and serves three one-argument
 * helpers, chosen by kind. Kinds 0 to 4 cast the argument to a Module and save one mapping per
 * class. Each mapping pairs a BeanDefinition, holding an initializer from Definitions or
 * DefinitionFactory, with a singleton or factory wrapper. The four ViewModel classes are factories
 * and every other class is a singleton, so each ViewModel lookup gets a new instance while the
 * services it pulls are shared. Kind 5 formats a map entry, kind 6 narrows a coroutine element to
 * a dispatcher, and any other kind picks a random alternative from a regex match.
 */
package app.startup

import app.log.Logger2
import app.ui.UiManager
import com.tencent.mmkv.MMKV
import config.ConfigCache
import config.ConfigManager
import config.ConfigProvider
import config.ConfigRepository
import core.CoreService
import defaults.DefaultsProvider
import definitions.Definitions
import java.util.regex.Pattern
import kotlin.coroutines.CoroutineContext
import localization.LocaleManager
import localization.LocaleRepository
import localization.LocalizerProvider
import org.koin.core.definition.BeanDefinition
import org.koin.core.definition.Kind
import org.koin.core.definition.indexKey
import org.koin.core.instance.FactoryInstanceFactory
import org.koin.core.instance.SingleInstanceFactory
import org.koin.core.module.Module
import persistence.PersistenceManager
import routes.RouteListProvider
import routes.RouteManager
import routes.RouteRepository
import session.SessionManager
import settings.SettingsManager
import settings.SettingsProvider
import settings.SettingsRepository
import settings.SettingsService
import sources.SourceManager
import sources.SourceProvider
import sources.SourceRepository
import storage.StorageCache
import storage.StorageRepository
import viewmodel.ConfigViewModel
import viewmodel.LocaleViewModel
import viewmodel.MainViewModel
import viewmodel.SettingsViewModel

/**
 * Builds the dependency modules and a few small mapping lambdas, selected by [kind].
 */
class ModuleConfigurer(val kind: Int) : Function1<Any?, Any?> {
    /**
     * Kinds 0 to 4 take a Module, register definitions on it and return Unit; 5 and 6 are small
     * mapping lambdas; every other kind expects a MatchResult.
     */
    override fun invoke(it: Any?): Any? {
        // Every branch returns, so control reaches the MatchResult code at the end only for a kind
        // outside 0 to 6.
        when (kind) {
        // Registers four singletons: MMKV, StorageRepository, StorageCache and PersistenceManager.
        // MMKV and StorageRepository are among the classes DefinitionFactory(1) resolves for
        // MainViewModel.
        0 -> {
            // A kind from 0 to 4 invoked with anything but a Module throws ClassCastException
            // here.
            val o = it as Module;
            // DefinitionFactory(2) returns MMKV.defaultMMKV(). The singleton wrapper keeps the
            // first result, so every MMKV lookup gets that same default instance.
            val initializer =
                DefinitionFactory(2)
            val kind =
                Kind.Singleton
            // Every registration passes this same value to BeanDefinition and as the last argument
            // of indexKey, so the two stay in step.
            val o2 =
                rootScopeQualifier;
            // Arguments are the shared value, the registered class, no qualifier, its initializer
            // and its Kind; the class must match the one given to indexKey below.
            val a2 =
                BeanDefinition(
                    o2,
                    MMKV::class,
                    null,
                    initializer,
                    kind
                );
            // Every Kind.Singleton entry in this class is wrapped with SingleInstanceFactory and
            // every Kind.Factory entry with FactoryInstanceFactory; a changed kind goes with a
            // changed wrapper.
            o.saveMapping(
                indexKey(MMKV::class, null,
                    o2
                ),
                SingleInstanceFactory(
                    a2
                ),
                false
            );
            // Definitions is a separate class from DefinitionFactory; its numbers are its own and
            // do not line up with DefinitionFactory kinds.
            val initializer2 =
                Definitions(2)
            val kind2 =
                Kind.Singleton
            val o3 =
                rootScopeQualifier;
            // No entry uses a qualifier, so each class's key depends only on the class and the
            // shared value, and a class can appear only once per module. A second binding for the
            // same class would need a qualifier in both BeanDefinition and indexKey.
            val a3 =
                BeanDefinition(
                    o3,
                    StorageRepository::class,
                    null,
                    initializer2,
                    kind2
                );
            // The final false disallows overriding. A second mapping saved under the same key in
            // this module is reported as an override rather than silently replacing the first.
            o.saveMapping(
                indexKey(
                    StorageRepository::class,
                    null,
                    o3
                ),
                SingleInstanceFactory(
                    a3
                ),
                false
            );
            // StorageCache and PersistenceManager follow the same pattern with Definitions(3) and
            // Definitions(4). Only the class, in both places, and the number change.
            val initializer3 =
                Definitions(3)
            val kind3 =
                Kind.Singleton
            val o4 =
                rootScopeQualifier;
            val a4 =
                BeanDefinition(
                    o4,
                    StorageCache::class,
                    null,
                    initializer3,
                    kind3
                );
            o.saveMapping(
                indexKey(
                    StorageCache::class,
                    null,
                    o4
                ),
                SingleInstanceFactory(
                    a4
                ),
                false
            );
            val initializer4 =
                Definitions(4)
            val kind4 =
                Kind.Singleton
            val o5 =
                rootScopeQualifier;
            val a5 =
                BeanDefinition(
                    o5,
                    PersistenceManager::class,
                    null,
                    initializer4,
                    kind4
                );
            o.saveMapping(
                indexKey(
                    PersistenceManager::class,
                    null,
                    o5
                ),
                SingleInstanceFactory(
                    a5
                ),
                false
            );
            // saveMapping changes the Module in place; Unit is returned only because Function1
            // needs a result.
            return Unit;
        }
        // Registers SettingsManager, SettingsRepository, SettingsProvider and SettingsService as
        // singletons, then SettingsViewModel as a factory. SettingsProvider is one of the
        // dependencies DefinitionFactory(1) resolves for MainViewModel.
        1 -> {
            val o = it as Module;
            // Definitions 5 to 9 are used here in registration order, one per class.
            val initializer =
                Definitions(5)
            val kind =
                Kind.Singleton
            val o2 =
                rootScopeQualifier;
            val a2 =
                BeanDefinition(
                    o2,
                    SettingsManager::class,
                    null,
                    initializer,
                    kind
                );
            // Nothing here is marked for eager creation, so Definitions(5) runs only when
            // something first asks for SettingsManager. Construction order follows lookups, not
            // the order of these registrations.
            o.saveMapping(
                indexKey(
                    SettingsManager::class,
                    null,
                    o2
                ),
                SingleInstanceFactory(
                    a2
                ),
                false
            );
            val initializer2 =
                Definitions(6)
            val kind2 =
                Kind.Singleton
            val o3 =
                rootScopeQualifier;
            val a3 =
                BeanDefinition(
                    o3,
                    SettingsRepository::class,
                    null,
                    initializer2,
                    kind2
                );
            o.saveMapping(
                indexKey(
                    SettingsRepository::class,
                    null,
                    o3
                ),
                SingleInstanceFactory(
                    a3
                ),
                false
            );
            val initializer3 =
                Definitions(7)
            val kind3 =
                Kind.Singleton
            val o4 =
                rootScopeQualifier;
            val a4 =
                BeanDefinition(
                    o4,
                    SettingsProvider::class,
                    null,
                    initializer3,
                    kind3
                );
            o.saveMapping(
                indexKey(SettingsProvider::
                                          class,
                    null,
                    o4
                ),
                SingleInstanceFactory(
                    a4
                ),
                false
            );
            val initializer4 =
                Definitions(8)
            val kind4 =
                Kind.Singleton
            val o5 =
                rootScopeQualifier;
            val a5 =
                BeanDefinition(
                    o5,
                    SettingsService::class,
                    null,
                    initializer4,
                    kind4
                );
            o.saveMapping(
                indexKey(
                    SettingsService::class,
                    null,
                    o5
                ),
                SingleInstanceFactory(
                    a5
                ),
                false
            );
            val initializer5 =
                Definitions(9)
            // Kind.Factory makes Koin build a new SettingsViewModel on each lookup, which is why
            // this entry uses the FactoryInstanceFactory wrapper.
            val kind5 =
                Kind.Factory
            val o6 =
                rootScopeQualifier;
            val a6 =
                BeanDefinition(
                    o6,
                    SettingsViewModel::class,
                    null,
                    initializer5,
                    kind5
                );
            o.saveMapping(
                indexKey(
                    SettingsViewModel::class,
                    null,
                    o6
                ),
                FactoryInstanceFactory(
                    a6
                ),
                false
            );
            return Unit;
        }
        // Registers thirteen classes: twelve singletons, then ConfigViewModel as a factory.
        // ConfigProvider and DefaultsProvider from this branch are looked up by
        // DefinitionFactory(1).
        2 -> {
            val o = it as Module;
            // The Definitions numbers here do not follow registration order: 10, then 14 to 22,
            // then 11, 12 and 13. Match each initializer to the class beside it, not to its
            // position.
            val initializer =
                Definitions(10)
            val kind =
                Kind.Singleton
            val o2 =
                rootScopeQualifier;
            val a2 =
                BeanDefinition(
                    o2,
                    ConfigRepository::class,
                    null,
                    initializer,
                    kind
                );
            o.saveMapping(
                indexKey(ConfigRepository::
                                        class,
                    null,
                    o2
                ),
                SingleInstanceFactory(
                    a2
                ),
                false
            );
            val initializer2 =
                Definitions(14)
            val kind2 =
                Kind.Singleton
            val o3 =
                rootScopeQualifier;
            val a3 =
                BeanDefinition(
                    o3,
                    ConfigCache::class,
                    null,
                    initializer2,
                    kind2
                );
            o.saveMapping(
                indexKey(
                    ConfigCache::class,
                    null,
                    o3
                ),
                SingleInstanceFactory(
                    a3
                ),
                false
            );
            val initializer3 =
                Definitions(15)
            val kind3 =
                Kind.Singleton
            val o4 =
                rootScopeQualifier;
            val a4 =
                BeanDefinition(
                    o4,
                    SourceRepository::class,
                    null,
                    initializer3,
                    kind3
                );
            o.saveMapping(
                indexKey(
                    SourceRepository::class,
                    null,
                    o4
                ),
                SingleInstanceFactory(
                    a4
                ),
                false
            );
            val initializer4 =
                Definitions(16)
            val kind4 =
                Kind.Singleton
            val o5 =
                rootScopeQualifier;
            val a5 =
                BeanDefinition(
                    o5,
                    CoreService::class,
                    null,
                    initializer4,
                    kind4
                );
            o.saveMapping(
                indexKey(
                    CoreService::class,
                    null,
                    o5
                ),
                SingleInstanceFactory(
                    a5
                ),
                false
            );
            val initializer5 =
                Definitions(17)
            val kind5 =
                Kind.Singleton
            val o6 =
                rootScopeQualifier;
            val a6 =
                BeanDefinition(
                    o6,
                    SourceProvider::class,
                    null,
                    initializer5,
                    kind5
                );
            o.saveMapping(
                indexKey(
                    SourceProvider::class,
                    null,
                    o6
                ),
                SingleInstanceFactory(
                    a6
                ),
                false
            );
            val initializer6 =
                Definitions(18)
            val kind6 =
                Kind.Singleton
            val o7 =
                rootScopeQualifier;
            val a7 =
                BeanDefinition(
                    o7,
                    SourceManager::class,
                    null,
                    initializer6,
                    kind6
                );
            o.saveMapping(
                indexKey(
                    SourceManager::class,
                    null,
                    o7
                ),
                SingleInstanceFactory(
                    a7
                ),
                false
            );
            val initializer7 =
                Definitions(19)
            val kind7 =
                Kind.Singleton
            val o8 =
                rootScopeQualifier;
            // DefinitionFactory(1) resolves ConfigProvider by class with no qualifier, so
            // MainViewModel finds it only while it stays registered under exactly this key.
            val a8 =
                BeanDefinition(
                    o8,
                    ConfigProvider::class,
                    null,
                    initializer7,
                    kind7
                );
            o.saveMapping(
                indexKey(ConfigProvider::
                                        class,
                    null,
                    o8
                ),
                SingleInstanceFactory(
                    a8
                ),
                false
            );
            val initializer8 =
                Definitions(20)
            val kind8 =
                Kind.Singleton
            val o9 =
                rootScopeQualifier;
            val a9 =
                BeanDefinition(
                    o9,
                    ConfigManager::class,
                    null,
                    initializer8,
                    kind8
                );
            o.saveMapping(
                indexKey(
                    ConfigManager::class,
                    null,
                    o9
                ),
                SingleInstanceFactory(
                    a9
                ),
                false
            );
            val initializer9 =
                Definitions(21)
            val kind9 =
                Kind.Singleton
            val o10 =
                rootScopeQualifier;
            val a10 =
                BeanDefinition(
                    o10,
                    RouteRepository::class,
                    null,
                    initializer9,
                    kind9
                );
            o.saveMapping(
                indexKey(
                    RouteRepository::class,
                    null,
                    o10
                ),
                SingleInstanceFactory(
                    a10
                ),
                false
            );
            val initializer10 =
                Definitions(22)
            val kind10 =
                Kind.Singleton
            val o11 =
                rootScopeQualifier;
            val a11 =
                BeanDefinition(
                    o11,
                    RouteListProvider::class,
                    null,
                    initializer10,
                    kind10
                );
            o.saveMapping(
                indexKey(
                    RouteListProvider::
                                            class,
                    null,
                    o11
                ),
                SingleInstanceFactory(
                    a11
                ),
                false
            );
            val initializer11 =
                Definitions(11)
            val kind11 =
                Kind.Singleton
            val o12 =
                rootScopeQualifier;
            val a12 =
                BeanDefinition(
                    o12,
                    RouteManager::class,
                    null,
                    initializer11,
                    kind11
                );
            o.saveMapping(
                indexKey(
                    RouteManager::class,
                    null,
                    o12
                ),
                SingleInstanceFactory(
                    a12
                ),
                false
            );
            val initializer12 =
                Definitions(12)
            val kind12 =
                Kind.Singleton
            val o13 =
                rootScopeQualifier;
            // DefaultsProvider is also looked up with no qualifier by DefinitionFactory(1). Adding
            // a qualifier here would change the key and that lookup would no longer match.
            val a13 =
                BeanDefinition(
                    o13,
                    DefaultsProvider::
                                   class,
                                   null,
                    initializer12,
                    kind12
                );
            o.saveMapping(
                indexKey(DefaultsProvider::
                                      class,
                    null,
                    o13
                ),
                SingleInstanceFactory(
                    a13
                ),
                false
            );
            val initializer13 =
                Definitions(13)
            // ConfigViewModel is a factory like the other ViewModels, so Definitions(13) runs
            // again on every lookup.
            val kind13 =
                Kind.Factory
            val o14 =
                rootScopeQualifier;
            val a14 =
                BeanDefinition(
                    o14,
                    ConfigViewModel::class,
                    null,
                    initializer13,
                    kind13
                );
            o.saveMapping(
                indexKey(
                    ConfigViewModel::class,
                    null,
                    o14
                ),
                FactoryInstanceFactory(
                    a14
                ),
                false
            );
            return Unit;
        }
        // Registers UiManager, LocaleManager, LocaleRepository and LocalizerProvider as singletons
        // with Definitions 23 to 26, then LocaleViewModel as a factory with Definitions(27).
        3 -> {
            val o = it as Module;
            val initializer =
                Definitions(23)
            val kind =
                Kind.Singleton
            val o2 =
                rootScopeQualifier;
            val a2 =
                BeanDefinition(
                    o2,
                    UiManager::class,
                    null,
                    initializer,
                    kind
                );
            o.saveMapping(
                indexKey(UiManager::class,
                    null,
                    o2
                ),
                SingleInstanceFactory(
                    a2
                ),
                false
            );
            val initializer2 =
                Definitions(24)
            val kind2 =
                Kind.Singleton
            val o3 =
                rootScopeQualifier;
            val a3 =
                BeanDefinition(
                    o3,
                    LocaleManager::class,
                    null,
                    initializer2,
                    kind2
                );
            o.saveMapping(
                indexKey(
                    LocaleManager::class,
                    null,
                    o3
                ),
                SingleInstanceFactory(
                    a3
                ),
                false
            );
            val initializer3 =
                Definitions(25)
            val kind3 =
                Kind.Singleton
            val o4 =
                rootScopeQualifier;
            val a4 =
                BeanDefinition(
                    o4,
                    LocaleRepository::class,
                    null,
                    initializer3,
                    kind3
                );
            o.saveMapping(
                indexKey(
                    LocaleRepository::class,
                    null,
                    o4
                ),
                SingleInstanceFactory(
                    a4
                ),
                false
            );
            val initializer4 =
                Definitions(26)
            val kind4 =
                Kind.Singleton
            val o5 =
                rootScopeQualifier;
            // LocalizerProvider is the third dependency DefinitionFactory(1) resolves, after
            // Application and MMKV, and it too is looked up with no qualifier.
            val a5 =
                BeanDefinition(
                    o5,
                    LocalizerProvider::
                                   class,
                                   null,
                    initializer4,
                    kind4
                );
            o.saveMapping(
                indexKey(LocalizerProvider::
                                      class,
                    null,
                    o5
                ),
                SingleInstanceFactory(
                    a5
                ),
                false
            );
            val initializer5 =
                Definitions(27)
            // Each LocaleViewModel lookup builds a new one, while the four singletons above are
            // shared between them.
            val kind5 =
                Kind.Factory
            val o6 =
                rootScopeQualifier;
            val a6 =
                BeanDefinition(
                    o6,
                    LocaleViewModel::class,
                    null,
                    initializer5,
                    kind5
                );
            o.saveMapping(
                indexKey(
                    LocaleViewModel::class,
                    null,
                    o6
                ),
                FactoryInstanceFactory(
                    a6
                ),
                false
            );
            return Unit;
        }
        // Registers the Logger2 and SessionManager singletons and the MainViewModel factory.
        // MainViewModel's initializer also resolves classes that kinds 0 to 3 register. Those
        // lookups happen when a MainViewModel is requested, not when this module is built.
        4 -> {
            val o = it as Module;
            // DefinitionFactory(0) creates a Logger2 with no arguments. As a singleton it runs
            // once, and the result is shared, including with every MainViewModel.
            val initializer =
                DefinitionFactory(0)
            val kind =
                Kind.Singleton
            val o2 =
                rootScopeQualifier;
            val a2 =
                BeanDefinition(
                    o2,
                    Logger2::class,
                    null,
                    initializer,
                    kind
                );
            // The key built from Logger2::class and no qualifier must match the one
            // DefinitionFactory(1) looks up. Its position before MainViewModel does not matter,
            // because resolution happens later.
            o.saveMapping(
                indexKey(
                    Logger2::class,
                    null,
                    o2
                ),
                SingleInstanceFactory(
                    a2
                ),
                false
            );
            // SessionManager, which MainViewModel pulls, is a singleton like its neighbours;
            // Definitions(30) builds it.
            val o4 =
                rootScopeQualifier;
            o.saveMapping(
                indexKey(SessionManager::class, null, o4),
                SingleInstanceFactory(
                    BeanDefinition(o4, SessionManager::class, null, Definitions(30), Kind.Singleton)
                ),
                false
            );
            // DefinitionFactory(1) builds MainViewModel from nine scope lookups. With Kind.Factory
            // those lookups rerun on every request, and the eight dependencies registered in this
            // class all resolve to shared singletons.
            val initializer2 =
                DefinitionFactory(1)
            val kind2 =
                Kind.Factory
            val o3 =
                rootScopeQualifier;
            val a3 =
                BeanDefinition(
                    o3,
                    MainViewModel::class,
                    null,
                    initializer2,
                    kind2
                );
            // No instance is cached under this key. Each request calls DefinitionFactory(1) with
            // the requesting Koin scope as p1, which that code casts to Scope.
            o.saveMapping(
                indexKey(
                    MainViewModel::class,
                    null,
                    o3
                ),
                FactoryInstanceFactory(
                    a3
                ),
                false
            );
            return Unit;
        }
        // Kinds 5 and 6 take no Module. The String type arguments in this cast are erased, so only
        // the Map.Entry part is checked.
        5 -> {
            (it as Map.Entry<String, String>);
            // For example, key Accept and value json give "Accept: json"; key and value are
            // inserted as they are.
            return "${it.key}: ${it.value}";
        }
        // Returns the element itself when it is a CoroutineDispatcher and null for any other
        // element; an argument that is not an Element throws ClassCastException.
        6 -> {
            return ((it as CoroutineContext.Element) as? kotlinx.coroutines.CoroutineDispatcher);
        }
        }
        // Picks one of the delimited alternatives of the first group at random
        val matchResult = it as MatchResult
        // groupValues[1] is the first capturing group, so the pattern behind the match needs at
        // least one group or this index throws. Any of , ; | @ # separates alternatives, and
        // pieces are not trimmed: "a, b|c" gives "a", " b" and "c".
        val alternatives = matchResult.groupValues[1]
            .split(Pattern.compile("[,;|@#]"))
        // Math.random() lies in [0, 1), so the scaled and truncated value is always a valid index.
        // With three alternatives, a draw of 0.7 gives 2.1 and picks the third. split always
        // yields at least one piece, so size is never zero.
        return alternatives[(Math.random() * alternatives.size).toInt()]
    }
}
