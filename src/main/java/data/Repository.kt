/*
 * An empty class with no state or behaviour; Definitions builds it at index 29.
 */
package data

class Repository
