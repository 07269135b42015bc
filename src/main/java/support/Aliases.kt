package support

typealias GroupCollection = java.util.regex.MatchResult

typealias PatternMatch = kotlin.text.MatchResult

typealias GroupValues = List<String>
