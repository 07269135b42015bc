package mapping

/** Says that a sourceClass can be turned into a targetClass (Splitter.resolveTypes). */
data class TypeMapping(val sourceClass: Class<*>?, val targetClass: Class<*>?)
