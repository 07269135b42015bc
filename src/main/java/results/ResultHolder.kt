package results

/** A box for a value that a suspend method fills in across suspension points. */
class ResultHolder
