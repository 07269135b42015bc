package K

// A pair of values.
class b_2<A, B>(val a: A, val b: B)
