package com.elrofen.alexandria

//builds a random 11 character id from letters, digits, '-' and '_'
fun courseHashGenerator(): String{
    val source = ('A'..'Z') + ('a'..'z') + ('0'..'9') + '-' + '_'
    // 26 + 26 + 10 + 2 = 64 symbols, so there are 64^11 = 2^66 possible ids.
    val aString = (1..11).map { source.random() }.joinToString("")
    return aString
}
