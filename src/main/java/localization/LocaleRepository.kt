package localization

import storage.StorageRepository

class LocaleRepository(val storage: StorageRepository)
