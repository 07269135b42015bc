package u6

import org.koin.core.definition.BeanDefinition
import org.koin.core.definition.Definition
import org.koin.core.definition.Kind
import org.koin.core.qualifier.Qualifier
import kotlin.reflect.KClass

// A Koin definition with no qualifier; the lambda builds the instance from the scope.
@Suppress("UNCHECKED_CAST")
fun b_2(scopeQualifier: Qualifier, type: KClass<*>, lambda: Any, kind: Kind): BeanDefinition<Any?> =
    BeanDefinition(scopeQualifier, type, null, lambda as Definition<Any?>, kind)
