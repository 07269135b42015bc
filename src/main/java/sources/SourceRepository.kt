/*
 * Declares SourceRepository, a class with no constructor parameters, fields or methods.
 */
package sources

class SourceRepository
