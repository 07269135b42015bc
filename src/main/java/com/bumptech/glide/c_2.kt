package com.bumptech.glide

import org.koin.core.definition.indexKey
import org.koin.core.qualifier.Qualifier
import kotlin.reflect.KClass

object c_2 {
    // The key a definition is saved and found under.
    fun i(type: KClass<*>, qualifier: Qualifier?, scopeQualifier: Qualifier): String =
        indexKey(type, qualifier, scopeQualifier)
}
