/*
 * Declares SessionManager, a class with no constructor parameters, fields or methods.
 */
package session

class SessionManager
