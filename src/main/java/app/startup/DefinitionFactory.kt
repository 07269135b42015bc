/*
 * Builds objects for dependency registrations and supplies small two-argument helpers, picking the
 * behaviour by the kind fixed at construction. Kinds 0 to 2 are initializers: ModuleConfigurer
 * uses 0 for the Logger2 singleton, 1 for the MainViewModel factory and 2 for the MMKV singleton.
 * Kinds 3 to 9 are accumulator-and-element steps of the kind CoroutineContext.fold takes. Kind 10,
 * and every kind outside 0 to 10, compare two items by their sorter field.
 */
package app.startup

import android.app.Application
import app.coroutine.ThreadState
import app.log.Logger2
import com.tencent.mmkv.MMKV
import config.ConfigProvider
import defaults.DefaultsProvider
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.ThreadContextElement
import org.koin.core.scope.Scope
import localization.LocalizerProvider
import servers.ServerGroup
import servers.ServerProfile
import session.SessionManager
import settings.SettingsProvider
import storage.StorageRepository
import viewmodel.MainViewModel

class DefinitionFactory(val kind: Int) : Function2<Any?, Any?, Any?> {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        when (kind) {
        0 -> {
            return Logger2();
        }
        1 -> {
            (p1 as Scope);
            // Resolves the nine dependencies from the scope p1 in argument order, each by class
            // with no qualifier. A class with no matching registration makes the lookup throw
            // before the constructor runs. The eight besides Application are registered by
            // ModuleConfigurer kinds 0 to 4.
            return MainViewModel(
                p1.get(
                    null, null, Application::
                                         class
                ) as Application,
                p1.get(
                    null, null,
                    MMKV::class
                ) as MMKV,
                p1.get(
                    null, null,
                    LocalizerProvider::class
                ) as LocalizerProvider,
                p1.get(
                    null, null,
                    SettingsProvider::class
                ) as SettingsProvider,
                p1.get(
                    null, null,
                    ConfigProvider::class
                ) as ConfigProvider,
                p1.get(
                    null, null,
                    DefaultsProvider::class
                ) as DefaultsProvider,
                p1.get(
                    null, null,
                    SessionManager::class
                ) as SessionManager,
                p1.get(
                    null, null,
                    StorageRepository::class
                ) as StorageRepository,
                p1.get(
                    null, null,
                    Logger2::class
                ) as Logger2
            );
        }
        2 -> {
            // As the MMKV singleton initializer, this makes the registered MMKV the default
            // instance, so MMKV has to be initialized before the first lookup.
            return MMKV.defaultMMKV();
        }
        3 -> {
            // Fold step that keeps the accumulated flag
            (p1 as Boolean);
            return p1;
        }
        4 -> {
            // Fold step that adds the element to the accumulated context
            return (p1 as CoroutineContext).plus(p2 as CoroutineContext.Element)
        }
        5 -> {
            return (p1 as CoroutineContext).plus(p2 as CoroutineContext.Element)
        }
        6 -> {
            // Fold step that counts the elements
            (p1 as Int);
            return p1 + 1;
        }
        7 -> {
            // Counts thread context elements; a zero count yields the element itself
            if (p2 !is ThreadContextElement<*>)
                return p1;
            // A non-Int accumulator counts as 1. Starting from 0, the first thread element is
            // returned itself, the second gives 2 and the third 3; other elements leave the
            // accumulator unchanged.
            val count = (p1 as? Int) ?: 1
            return if (count == 0) p2 else count + 1;
        }
        8 -> {
            // Keeps the first thread context element found
            val found = p1 as ThreadContextElement<*>?
            return found ?: (p2 as? ThreadContextElement<*>);
        }
        9 -> {
            // Fold step that keeps the accumulated state
            (p1 as ThreadState);
            return p1;
        }
        10 -> {
            (p1 as ServerGroup);
            ((p2 as ServerGroup));
            // Negative when p1 sorts first: sorters 3 and 5 give -2. The path below compares
            // ServerProfile the same way.
            return p1.sorter - p2.sorter;
        }
        }
        (p1 as ServerProfile);
        (p2 as ServerProfile);
        return p1.sorter - p2.sorter;
    }
}
