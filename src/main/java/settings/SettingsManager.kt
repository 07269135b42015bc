package settings

import storage.StorageRepository

class SettingsManager(val storage: StorageRepository)
