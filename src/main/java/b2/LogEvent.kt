package b2

import app.log.LogEntry

// A change of the log; entry is the new one, or null.
class LogEvent(entry: LogEntry?)
