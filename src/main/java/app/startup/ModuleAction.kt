/*
 * Packs several small callbacks into one function type, choosing the behaviour by kind and
 * applying it to the captured target and the single argument. The startup case declares the
 * Android context in Koin and then loads KoinModules.modules. The other kinds read a regex group,
 * rotate through separator-delimited alternatives using the shared Rotation.positions map, report
 * a ping result to the VPN service, copy a config flag into an AtomicBoolean, show a back-press
 * dialog, or turn a collection element into text.
 */
package app.startup

import app.firestore.util.SupportUtils
import com.quatanix.DtApplication
import com.velrifen.service.DtVpnService
import config.AppConfig
import context.ContextDeclaration
import loading.DeferredCall
import messages.ServiceMessage
import org.koin.core.KoinApplication
import org.koin.core.logger.Level
import org.koin.core.module.Module
import org.koin.core.time.measureDuration
import rotation.Rotation
import screens.DialogScreen
import screens.PromptScreen
import ui.BackPressHandle
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean
import java.util.regex.Pattern
import kotlin.jvm.internal.Ref

class ModuleAction(
    @JvmField val target: Any?,
    @JvmField val kind: Int,
) : (Any?) -> Any? {

    override fun invoke(p1: Any?): Any? {
        // Kinds above 6 render an element for a collection's text form, printing "(this
        // Collection)" when the element is the target itself, which avoids recursing into its own
        // toString; a null element prints "null".
        return when (kind) {
            0 -> {
                // Registers the Android context and loads the startup modules.
                val koinApp = p1 as KoinApplication
                val application = target as DtApplication
                val koin = koinApp.koin
                val level = Level.INFO
                val logger = koin.logger
                if (logger.isAt(level)) {
                    logger.log(level, "[init] declare Android Context")
                }
                val contextDeclaration = ContextDeclaration(application, 0)
                val contextModule = Module()
                contextDeclaration.invoke(contextModule)
                // The context module is loaded on its own, with override allowed, before the
                // startup list.
                koin.loadModules(SupportUtils.singletonListOf(contextModule), true)

                val modulesList: List<Module> = KoinModules.modules

                // With INFO logging on, the load runs inside DeferredCall(2, ...) timed by
                // measureDuration, and the logged count is read from the instance registry
                // afterwards; otherwise the list is loaded directly with the app's allowOverride
                // setting.
                if (logger.isAt(level)) {
                    val duration = measureDuration(DeferredCall(2, koinApp, modulesList))
                    logger.log(
                        level,
                        "loaded ${koin.instanceRegistry.instances.size} definitions - ${duration} ms",
                    )
                } else {
                    koin.loadModules(modulesList, koinApp.allowOverride)
                }
                Unit
            }
            1 -> {
                (target as java.util.regex.MatchResult).group(p1 as Int)
            }
            2 -> {
                // Picks the next alternative of a ",;|@#"-separated group, rotating per occurrence.
                val parser = p1 as MatchResult
                val cmd = parser.groupValues[1]

                val dividers = Pattern.compile("[,;|@#]")
                val matcher = dividers.matcher(cmd)
                // Splits on every separator and keeps empty pieces, so "a,,b" gives [a, , b]; text
                // with no separator becomes a one-item list.
                val strings = if (matcher.find()) {
                    val list = ArrayList<String>(10)
                    var index = 0
                    do {
                        list.add(cmd.subSequence(index, matcher.start()).toString())
                        index = matcher.end()
                    } while (matcher.find())
                    list.add(cmd.subSequence(index, cmd.length).toString())
                    list
                } else {
                    SupportUtils.singletonListOf(cmd.toString())
                }

                val counter = target as Ref.IntRef
                // counter.element is this occurrence's slot in Rotation.positions, and a missing
                // slot counts as 0, so "a|b|c" first returns b, then c, then a on later calls that
                // reach the same slot. Incrementing the counter gives the next occurrence its own
                // slot.
                val next = ((Rotation.positions[counter.element] as Int?) ?: 0).plus(1) % strings.size
                Rotation.positions[counter.element] = next
                counter.element++

                strings[next]
            }
            // The Long is zero-padded to at least two ASCII digits, e.g. 7 becomes "07" and 123
            // stays "123".
            3 -> {
                // Reports a ping result to the VPN service.
                ServiceMessage.MSG_PING_RESULT.send(
                    target as DtVpnService,
                    String.format(Locale.ENGLISH, "%02d", p1 as Long),
                )
                Unit
            }
            // Stores true only when the config value is the Boolean true; a missing, null or false
            // value stores false.
            4 -> {
                (target as AtomicBoolean).set(
                    ((p1 as AppConfig).get("APP_DIALOG_ERROR_ENABLED", false).value() as Boolean?) == true
                )
                Unit
            }
            5 -> {
                val backPressHandle = p1 as BackPressHandle
                // The handle is consumed before the dialog is shown, even when backDialog is null,
                // and an already consumed press does nothing, so a press is handled at most once.
                if (!backPressHandle.consumed) {
                    backPressHandle.consume()
                    (target as DialogScreen).backDialog?.show()
                }
                Unit
            }
            // Same handling as kind 5, for a PromptScreen.
            6 -> {
                val backPressHandle = p1 as BackPressHandle
                if (!backPressHandle.consumed) {
                    backPressHandle.consume()
                    (target as PromptScreen).backDialog?.show()
                }
                Unit
            }
            else -> if (p1 === target) "(this Collection)" else p1.toString()
        }
    }
}
