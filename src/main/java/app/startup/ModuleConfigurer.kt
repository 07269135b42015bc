package app.startup

import app.log.Logger2
import app.ui.UiManager
import com.bumptech.glide.c_2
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
import org.koin.core.definition.Kind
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
     * Kinds 0 to 4 take a y6.a_2, register definitions on it and return Unit; 5 and 6 are small
     * mapping lambdas; every other kind expects a MatchResult.
     */
    override fun invoke(it: Any?): Any? {
        when (kind) {
        // Registers MMKV, StorageRepository, StorageCache and PersistenceManager, all as
        // singletons.
        0 -> {
            // A kind from 0 to 4 invoked with anything but a y6.a_2 throws ClassCastException
            // here.
            val o = it as y6.a_2;
            val initializer =
                DefinitionFactory(2)
            // This local shadows the kind property; the when subject was read before, so only the
            // later uses in this branch see Kind.Singleton.
            val kind =
                Kind.Singleton
            // Every registration passes this same value to u6.b_2 and as the last argument of
            // c_2.i, so the two stay in step.
            val o2 =
                B6.a_2.c;
            // Arguments are the shared value, the registered class, its initializer and its Kind;
            // the class must match the one given to c_2.i below.
            val a2 =
                u6.b_2(
                    o2,
                    MMKV::class,
                    initializer,
                    kind
                );
            // Every Kind.Singleton entry in this class is wrapped with w6.c_2 and every
            // Kind.Factory entry with w6.a_2; a changed kind goes with a changed wrapper.
            o.a(
                c_2.i(MMKV::class, null,
                    o2
                ),
                w6.c_2(
                    a2
                ),
                false
            );
            // Definitions and DefinitionFactory are separate classes, so Definitions(2) and the
            // DefinitionFactory(2) above are different initializers despite the same index.
            val initializer2 =
                Definitions(2)
            val kind2 =
                Kind.Singleton
            val o3 =
                B6.a_2.c;
            val a3 =
                u6.b_2(
                    o3,
                    StorageRepository::class,
                    initializer2,
                    kind2
                );
            o.a(
                c_2.i(
                    StorageRepository::class,
                    null,
                    o3
                ),
                w6.c_2(
                    a3
                ),
                false
            );
            val initializer3 =
                Definitions(3)
            val kind3 =
                Kind.Singleton
            val o4 =
                B6.a_2.c;
            val a4 =
                u6.b_2(
                    o4,
                    StorageCache::class,
                    initializer3,
                    kind3
                );
            o.a(
                c_2.i(
                    StorageCache::class,
                    null,
                    o4
                ),
                w6.c_2(
                    a4
                ),
                false
            );
            val initializer4 =
                Definitions(4)
            val kind4 =
                Kind.Singleton
            val o5 =
                B6.a_2.c;
            val a5 =
                u6.b_2(
                    o5,
                    PersistenceManager::class,
                    initializer4,
                    kind4
                );
            o.a(
                c_2.i(
                    PersistenceManager::class,
                    null,
                    o5
                ),
                w6.c_2(
                    a5
                ),
                false
            );
            // Module-building kinds return Unit to satisfy the Function1 contract.
            return Unit;
        }
        // Registers SettingsManager, SettingsRepository, SettingsProvider and SettingsService as
        // singletons, then SettingsViewModel as a factory.
        1 -> {
            val o = it as y6.a_2;
            val initializer =
                Definitions(5)
            val kind =
                Kind.Singleton
            val o2 =
                B6.a_2.c;
            val a2 =
                u6.b_2(
                    o2,
                    SettingsManager::class,
                    initializer,
                    kind
                );
            o.a(
                c_2.i(
                    SettingsManager::class,
                    null,
                    o2
                ),
                w6.c_2(
                    a2
                ),
                false
            );
            val initializer2 =
                Definitions(6)
            val kind2 =
                Kind.Singleton
            val o3 =
                B6.a_2.c;
            val a3 =
                u6.b_2(
                    o3,
                    SettingsRepository::class,
                    initializer2,
                    kind2
                );
            o.a(
                c_2.i(
                    SettingsRepository::class,
                    null,
                    o3
                ),
                w6.c_2(
                    a3
                ),
                false
            );
            val initializer3 =
                Definitions(7)
            val kind3 =
                Kind.Singleton
            val o4 =
                B6.a_2.c;
            val a4 =
                u6.b_2(
                    o4,
                    SettingsProvider::class,
                    initializer3,
                    kind3
                );
            o.a(
                c_2.i(SettingsProvider::
                                          class,
                    null,
                    o4
                ),
                w6.c_2(
                    a4
                ),
                false
            );
            val initializer4 =
                Definitions(8)
            val kind4 =
                Kind.Singleton
            val o5 =
                B6.a_2.c;
            val a5 =
                u6.b_2(
                    o5,
                    SettingsService::class,
                    initializer4,
                    kind4
                );
            o.a(
                c_2.i(
                    SettingsService::class,
                    null,
                    o5
                ),
                w6.c_2(
                    a5
                ),
                false
            );
            val initializer5 =
                Definitions(9)
            // Kind.Factory makes Koin build a new SettingsViewModel on each lookup, which is why
            // this entry uses the w6.a_2 wrapper.
            val kind5 =
                Kind.Factory
            val o6 =
                B6.a_2.c;
            val a6 =
                u6.b_2(
                    o6,
                    SettingsViewModel::class,
                    initializer5,
                    kind5
                );
            o.a(
                c_2.i(
                    SettingsViewModel::class,
                    null,
                    o6
                ),
                w6.a_2(
                    a6
                ),
                false
            );
            return Unit;
        }
        // Registers eleven config, source, route and defaults singletons, then ConfigViewModel as
        // a factory. The Definitions indices run 10, 14 to 22, then 11 to 13, so each block
        // carries its own index when blocks are moved.
        2 -> {
            val o = it as y6.a_2;
            val initializer =
                Definitions(10)
            val kind =
                Kind.Singleton
            val o2 =
                B6.a_2.c;
            val a2 =
                u6.b_2(
                    o2,
                    ConfigRepository::class,
                    initializer,
                    kind
                );
            o.a(
                c_2.i(ConfigRepository::
                                        class,
                    null,
                    o2
                ),
                w6.c_2(
                    a2
                ),
                false
            );
            val initializer2 =
                Definitions(14)
            val kind2 =
                Kind.Singleton
            val o3 =
                B6.a_2.c;
            val a3 =
                u6.b_2(
                    o3,
                    ConfigCache::class,
                    initializer2,
                    kind2
                );
            o.a(
                c_2.i(
                    ConfigCache::class,
                    null,
                    o3
                ),
                w6.c_2(
                    a3
                ),
                false
            );
            val initializer3 =
                Definitions(15)
            val kind3 =
                Kind.Singleton
            val o4 =
                B6.a_2.c;
            val a4 =
                u6.b_2(
                    o4,
                    SourceRepository::class,
                    initializer3,
                    kind3
                );
            o.a(
                c_2.i(
                    SourceRepository::class,
                    null,
                    o4
                ),
                w6.c_2(
                    a4
                ),
                false
            );
            val initializer4 =
                Definitions(16)
            val kind4 =
                Kind.Singleton
            val o5 =
                B6.a_2.c;
            val a5 =
                u6.b_2(
                    o5,
                    CoreService::class,
                    initializer4,
                    kind4
                );
            o.a(
                c_2.i(
                    CoreService::class,
                    null,
                    o5
                ),
                w6.c_2(
                    a5
                ),
                false
            );
            val initializer5 =
                Definitions(17)
            val kind5 =
                Kind.Singleton
            val o6 =
                B6.a_2.c;
            val a6 =
                u6.b_2(
                    o6,
                    SourceProvider::class,
                    initializer5,
                    kind5
                );
            o.a(
                c_2.i(
                    SourceProvider::class,
                    null,
                    o6
                ),
                w6.c_2(
                    a6
                ),
                false
            );
            val initializer6 =
                Definitions(18)
            val kind6 =
                Kind.Singleton
            val o7 =
                B6.a_2.c;
            val a7 =
                u6.b_2(
                    o7,
                    SourceManager::class,
                    initializer6,
                    kind6
                );
            o.a(
                c_2.i(
                    SourceManager::class,
                    null,
                    o7
                ),
                w6.c_2(
                    a7
                ),
                false
            );
            val initializer7 =
                Definitions(19)
            val kind7 =
                Kind.Singleton
            val o8 =
                B6.a_2.c;
            val a8 =
                u6.b_2(
                    o8,
                    ConfigProvider::class,
                    initializer7,
                    kind7
                );
            o.a(
                c_2.i(ConfigProvider::
                                        class,
                    null,
                    o8
                ),
                w6.c_2(
                    a8
                ),
                false
            );
            val initializer8 =
                Definitions(20)
            val kind8 =
                Kind.Singleton
            val o9 =
                B6.a_2.c;
            val a9 =
                u6.b_2(
                    o9,
                    ConfigManager::class,
                    initializer8,
                    kind8
                );
            o.a(
                c_2.i(
                    ConfigManager::class,
                    null,
                    o9
                ),
                w6.c_2(
                    a9
                ),
                false
            );
            val initializer9 =
                Definitions(21)
            val kind9 =
                Kind.Singleton
            val o10 =
                B6.a_2.c;
            val a10 =
                u6.b_2(
                    o10,
                    RouteRepository::class,
                    initializer9,
                    kind9
                );
            o.a(
                c_2.i(
                    RouteRepository::class,
                    null,
                    o10
                ),
                w6.c_2(
                    a10
                ),
                false
            );
            val initializer10 =
                Definitions(22)
            val kind10 =
                Kind.Singleton
            val o11 =
                B6.a_2.c;
            val a11 =
                u6.b_2(
                    o11,
                    RouteListProvider::class,
                    initializer10,
                    kind10
                );
            o.a(
                c_2.i(
                    RouteListProvider::
                                            class,
                    null,
                    o11
                ),
                w6.c_2(
                    a11
                ),
                false
            );
            // Index 11 comes after 22 here; the numbers do not follow registration order.
            val initializer11 =
                Definitions(11)
            val kind11 =
                Kind.Singleton
            val o12 =
                B6.a_2.c;
            val a12 =
                u6.b_2(
                    o12,
                    RouteManager::class,
                    initializer11,
                    kind11
                );
            o.a(
                c_2.i(
                    RouteManager::class,
                    null,
                    o12
                ),
                w6.c_2(
                    a12
                ),
                false
            );
            val initializer12 =
                Definitions(12)
            val kind12 =
                Kind.Singleton
            val o13 =
                B6.a_2.c;
            val a13 =
                u6.b_2(
                    o13,
                    DefaultsProvider::
                                   class,
                    initializer12,
                    kind12
                );
            o.a(
                c_2.i(DefaultsProvider::
                                      class,
                    null,
                    o13
                ),
                w6.c_2(
                    a13
                ),
                false
            );
            val initializer13 =
                Definitions(13)
            val kind13 =
                Kind.Factory
            val o14 =
                B6.a_2.c;
            val a14 =
                u6.b_2(
                    o14,
                    ConfigViewModel::class,
                    initializer13,
                    kind13
                );
            o.a(
                c_2.i(
                    ConfigViewModel::class,
                    null,
                    o14
                ),
                w6.a_2(
                    a14
                ),
                false
            );
            return Unit;
        }
        // Registers UiManager, LocaleManager, LocaleRepository and LocalizerProvider as
        // singletons, then LocaleViewModel as a factory.
        3 -> {
            val o = it as y6.a_2;
            val initializer =
                Definitions(23)
            val kind =
                Kind.Singleton
            val o2 =
                B6.a_2.c;
            val a2 =
                u6.b_2(
                    o2,
                    UiManager::class,
                    initializer,
                    kind
                );
            o.a(
                c_2.i(UiManager::class,
                    null,
                    o2
                ),
                w6.c_2(
                    a2
                ),
                false
            );
            val initializer2 =
                Definitions(24)
            val kind2 =
                Kind.Singleton
            val o3 =
                B6.a_2.c;
            val a3 =
                u6.b_2(
                    o3,
                    LocaleManager::class,
                    initializer2,
                    kind2
                );
            o.a(
                c_2.i(
                    LocaleManager::class,
                    null,
                    o3
                ),
                w6.c_2(
                    a3
                ),
                false
            );
            val initializer3 =
                Definitions(25)
            val kind3 =
                Kind.Singleton
            val o4 =
                B6.a_2.c;
            val a4 =
                u6.b_2(
                    o4,
                    LocaleRepository::class,
                    initializer3,
                    kind3
                );
            o.a(
                c_2.i(
                    LocaleRepository::class,
                    null,
                    o4
                ),
                w6.c_2(
                    a4
                ),
                false
            );
            val initializer4 =
                Definitions(26)
            val kind4 =
                Kind.Singleton
            val o5 =
                B6.a_2.c;
            val a5 =
                u6.b_2(
                    o5,
                    LocalizerProvider::
                                   class,
                    initializer4,
                    kind4
                );
            o.a(
                c_2.i(LocalizerProvider::
                                      class,
                    null,
                    o5
                ),
                w6.c_2(
                    a5
                ),
                false
            );
            val initializer5 =
                Definitions(27)
            val kind5 =
                Kind.Factory
            val o6 =
                B6.a_2.c;
            val a6 =
                u6.b_2(
                    o6,
                    LocaleViewModel::class,
                    initializer5,
                    kind5
                );
            o.a(
                c_2.i(
                    LocaleViewModel::class,
                    null,
                    o6
                ),
                w6.a_2(
                    a6
                ),
                false
            );
            return Unit;
        }
        // Uses DefinitionFactory, not Definitions: index 0 returns a new Logger2 and index 1
        // builds MainViewModel.
        4 -> {
            val o = it as y6.a_2;
            val initializer =
                DefinitionFactory(0)
            val kind =
                Kind.Singleton
            val o2 =
                B6.a_2.c;
            val a2 =
                u6.b_2(
                    o2,
                    Logger2::class,
                    initializer,
                    kind
                );
            o.a(
                c_2.i(
                    Logger2::class,
                    null,
                    o2
                ),
                w6.c_2(
                    a2
                ),
                false
            );
            // SessionManager, which MainViewModel pulls, is a singleton like its neighbours;
            // Definitions(30) builds it.
            val o4 =
                B6.a_2.c;
            o.a(
                c_2.i(SessionManager::class, null, o4),
                w6.c_2(u6.b_2(o4, SessionManager::class, Definitions(30), Kind.Singleton)),
                false
            );
            // MainViewModel pulls MMKV and StorageRepository (kind 0), SettingsProvider (kind 1),
            // ConfigProvider and DefaultsProvider (kind 2), LocalizerProvider (kind 3), Logger2
            // (this kind), Application and SessionManager.
            val initializer2 =
                DefinitionFactory(1)
            // As a factory each lookup gets a new view model, while the singletons it depends on
            // stay shared.
            val kind2 =
                Kind.Factory
            val o3 =
                B6.a_2.c;
            val a3 =
                u6.b_2(
                    o3,
                    MainViewModel::class,
                    initializer2,
                    kind2
                );
            o.a(
                c_2.i(
                    MainViewModel::class,
                    null,
                    o3
                ),
                w6.a_2(
                    a3
                ),
                false
            );
            return Unit;
        }
        // Formats a map entry as "key: value", so the entry ("lang", "en") gives "lang: en".
        5 -> {
            (it as Map.Entry<String, String>);
            return "${it.key}: ${it.value}";
        }
        6 -> {
            // Safe cast: an element of another type yields null instead of throwing.
            return ((it as CoroutineContext.Element) as? kotlinx.coroutines.CoroutineDispatcher);
        }
        }
        // Picks one of the delimited alternatives of the first group at random
        val matchResult = it as MatchResult
        // Group 1 must exist. The split set ,;|@# is wider than Splitter's default [,;#].
        val alternatives = matchResult.groupValues[1]
            .split(Pattern.compile("[,;|@#]"))
        // Math.random() lies in [0, 1), so the index stays below size; split never returns an
        // empty list, so a group "a|b,c" picks a, b or c with equal chance and an empty group
        // yields "".
        return alternatives[(Math.random() * alternatives.size).toInt()]
    }
}
