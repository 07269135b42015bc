package app.startup

/** Base of the holders that keep a client and its running call (HttpClientHolder). */
open class HolderBase
