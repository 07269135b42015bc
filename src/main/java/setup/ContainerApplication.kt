package setup

typealias ContainerApplication = org.koin.core.KoinApplication
