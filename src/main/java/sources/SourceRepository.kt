package sources

import storage.StorageRepository

class SourceRepository(val storage: StorageRepository)
