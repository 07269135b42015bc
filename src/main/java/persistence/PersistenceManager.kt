/*
 * Declares PersistenceManager, a class with no constructor parameters, fields or methods.
 */
package persistence

class PersistenceManager
