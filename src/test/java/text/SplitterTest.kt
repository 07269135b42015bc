/*
 * Checks how Splitter trims and splits text and which types resolveTypes returns from its
 * mappings.
 */
package text

import mapping.TypeMapping
import org.junit.Assert.assertEquals
import org.junit.Test

class SplitterTest {
  @Test fun splitsTrimmedWithEmptyParts() {
    // The text before "=" is dropped, both ";" and "," split, and empty parts, including the
    // trailing one, are kept.
    assertEquals(listOf("a", "", "b", ""), Splitter("rotate= a;;b ,").parts)
    assertEquals(listOf("x y"), Splitter(" x y ").parts)
    // With the pattern "\\|" only the bar splits, so the comma stays inside a part.
    assertEquals(listOf("a,b", "c"), Splitter("a,b|c", "\\|").parts)
  }

  @Test fun resolveTypes() {
    val i = Int::class.javaObjectType
    val s = Splitter(arrayListOf<Any?>(TypeMapping(Number::class.java, String::class.java),
      TypeMapping(i, Long::class.javaObjectType), TypeMapping(String::class.java, StringBuilder::class.java),
      TypeMapping(i, String::class.java), TypeMapping(Any::class.java, StringBuilder::class.java)))
    // The mappings from Int or a supertype give String, Long, String and StringBuilder; the
    // expected list keeps only the CharSequence results, with String once.
    assertEquals(listOf(String::class.java, StringBuilder::class.java), s.resolveTypes(i, CharSequence::class.java))
    // String is already a CharSequence, and the answer is the target type itself rather than
    // StringBuilder.
    assertEquals(listOf(CharSequence::class.java), s.resolveTypes(String::class.java, CharSequence::class.java))
  }
}
