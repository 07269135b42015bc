package settings

import storage.StorageRepository

class SettingsRepository(val storage: StorageRepository)
