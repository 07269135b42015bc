package sources

class SourceProvider(val repository: SourceRepository)
