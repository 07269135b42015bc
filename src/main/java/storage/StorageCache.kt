/*
 * Declares StorageCache, a class with no constructor parameters, fields or methods.
 */
package storage

class StorageCache
