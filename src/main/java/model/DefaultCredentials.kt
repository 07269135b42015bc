package model

// Credentials that fill a profile's blank ones.
class DefaultCredentials(val username: String? = null, val password: String? = null, val v2rayUUID: String? = null)
