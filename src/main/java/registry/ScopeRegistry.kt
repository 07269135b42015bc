package registry

object ScopeRegistry {
    val rootScopeQualifier = B6.a_2.c
}
