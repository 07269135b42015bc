package instances

typealias InstanceRegistry = org.koin.core.registry.InstanceRegistry
