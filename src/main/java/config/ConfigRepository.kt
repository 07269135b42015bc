package config

import storage.StorageRepository

class ConfigRepository(val storage: StorageRepository)
