package y6

typealias a_2 = org.koin.core.module.Module
