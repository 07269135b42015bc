package routes

class RouteManager(val routeListProvider: RouteListProvider)
