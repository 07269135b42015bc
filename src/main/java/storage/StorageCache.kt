package storage

class StorageCache(val storage: StorageRepository)
