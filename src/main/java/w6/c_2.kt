package w6

typealias c_2<T> = org.koin.core.instance.SingleInstanceFactory<T>
