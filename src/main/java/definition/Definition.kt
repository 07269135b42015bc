package definition

import org.koin.core.definition.BeanDefinition
import org.koin.core.qualifier.Qualifier
import kotlin.reflect.KClass

// Same definition as u6.b_2, under the name KoinModules uses.
fun Definition(scopeQualifier: Qualifier, type: KClass<*>, lambda: Any, kind: Kind): BeanDefinition<Any?> =
    u6.b_2(scopeQualifier, type, lambda, kind)

typealias Kind = org.koin.core.definition.Kind
