package C6

typealias c_2 = org.koin.core.scope.Scope
