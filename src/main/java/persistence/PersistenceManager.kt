package persistence

import storage.StorageRepository

class PersistenceManager(val storage: StorageRepository)
