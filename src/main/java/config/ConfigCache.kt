package config

import storage.StorageRepository

class ConfigCache(val storage: StorageRepository)
