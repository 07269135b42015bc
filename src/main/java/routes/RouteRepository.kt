package routes

import storage.StorageRepository

class RouteRepository(val storage: StorageRepository)
