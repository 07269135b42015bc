package app.log

// A change of the log; entry is the new one, or null.
class LogEvent(entry: LogEntry?)
