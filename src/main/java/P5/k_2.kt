package P5

object k_2 {
    // A count padded with zeros to width digits: I(2, "5") gives "05".
    fun I(width: Int, text: String) = text.padStart(width, '0')
}
