package logging

typealias ContainerLogger = org.koin.core.logger.Logger
