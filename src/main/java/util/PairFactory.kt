package util

/** Makes the (id, name) pairs of the flight chooser's folder path. */
object PairFactory {
    @JvmStatic
    fun <A, B> create(first: A, second: B): Pair<A, B> = Pair(first, second)
}
