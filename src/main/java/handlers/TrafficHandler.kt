package handlers

/** One of a tunnel's two traffic handlers: channel 1 primary, 2 secondary. */
class TrafficHandler(val channel: Int)
