package app.coroutine

// The state a thread-context fold carries.
class ThreadState
