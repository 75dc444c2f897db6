package math

/** Milliseconds counted in a Double, as whole milliseconds. */
object TimeConverter {
    fun toLong(value: Double): Long = value.toLong()
}
