package localization

import storage.StorageRepository

class LocaleManager(val storage: StorageRepository)
