package module

typealias Module = org.koin.core.module.Module
