@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package B6

import org.koin.core.registry.ScopeRegistry

object a_2 {
    // The root scope's qualifier, which Koin keeps for its own use.
    val c = ScopeRegistry.rootScopeQualifier
}
