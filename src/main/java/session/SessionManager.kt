package session

import storage.StorageRepository

class SessionManager(val storage: StorageRepository)
