package sources

class SourceManager(val provider: SourceProvider)
