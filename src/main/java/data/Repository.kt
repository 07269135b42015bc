package data

import storage.StorageRepository

class Repository(val storage: StorageRepository)
