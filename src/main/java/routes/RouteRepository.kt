/*
 * Declares RouteRepository, a class with no constructor parameters, fields or methods.
 */
package routes

class RouteRepository
