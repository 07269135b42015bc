package K0

// The path matchers of the asset loader, tried in order.
class c_2(val a: List<b_2>)
