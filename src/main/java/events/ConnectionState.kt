package events

/** A tunnel's own state; STOPPED is both "not started yet" and "stopped". */
enum class ConnectionState { STOPPED, CONNECTING, CONNECTED }
