package numeric

/** The raw number an SDK enum or a stored setting carries, as the app's enums look it up. */
object RawValues {
    fun normalize(value: Int): Int = value
}
