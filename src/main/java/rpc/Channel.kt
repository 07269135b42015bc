package rpc

// A channel to authority; its address uses http when plaintext, else https.
class Channel(val authority: String, val plaintext: Boolean) {
    val address get() = (if (plaintext) "http://" else "https://") + authority
}
