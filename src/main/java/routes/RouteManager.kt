/*
 * Declares RouteManager, a class with no constructor parameters, fields or methods.
 */
package routes

class RouteManager
