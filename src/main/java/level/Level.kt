package level

typealias Level = org.koin.core.logger.Level
