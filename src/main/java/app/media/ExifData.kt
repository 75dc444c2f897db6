package app.media

/**
 * The EXIF values of a photo the detail view shows. ISO, aperture, exposure program and focal
 * lengths are -1 when the photo has none.
 */
data class ExifData(
    val width: Int,
    val height: Int,
    val exposureTime: Double,
    val iso: Int,
    val aperture: Double,
    val exposureBias: Double,
    val exposureMode: Short,
    val focalLength: Double,
    val focalLength35: Int
)
