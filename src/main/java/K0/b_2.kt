package K0

// Matches https requests to authority a whose path starts with prefix b; c serves them.
class b_2(val b: String, val c: a_2) {
    val a = "appassets.androidplatform.net"
}
