package app.startup

// The groups of a match, the first being the whole match.
fun MatchResult.groupValues(): List<String> = groupValues
