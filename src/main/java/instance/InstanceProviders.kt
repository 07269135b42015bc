package instance

typealias SingleInstanceProvider<T> = org.koin.core.instance.SingleInstanceFactory<T>

typealias NewInstanceProvider<T> = org.koin.core.instance.FactoryInstanceFactory<T>
