package mapping

/** Says that a sourceClass can be turned into a targetClass (Splitter.resolveTypes). */
class TypeMapping(val sourceClass: Class<*>?, val targetClass: Class<*>?)
