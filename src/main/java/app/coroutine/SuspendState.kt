package app.coroutine

/** The object a suspended CoroutineBody is working on, kept in its frame across suspensions. */
class SuspendState
