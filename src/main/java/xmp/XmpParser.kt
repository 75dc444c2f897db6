package xmp

import android.util.Xml
import org.xmlpull.v1.XmlPullParser
import java.io.ByteArrayInputStream

/**
 * Reads an XMP packet (as a JPEG's APP1 segment holds it) into its values by property name,
 * without the namespace prefix: DJI writes its flight and gimbal values as attributes of the
 * rdf:Description (drone-dji:GimbalPitchDegree="-90.00"), other writers as elements.
 */
object XmpParser {

    data class XmpData(val values: Map<String, String>) {
        fun get(name: String): String? = values[name]
    }

    /** An unreadable packet gives the values read up to the fault. */
    fun parse(bytes: ByteArray): XmpData {
        val values = LinkedHashMap<String, String>()
        val parser = Xml.newPullParser()
        try {
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true)
            parser.setInput(ByteArrayInputStream(bytes), "UTF-8")
            var element: String? = null
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                when (parser.eventType) {
                    XmlPullParser.START_TAG -> {
                        element = parser.name
                        for (i in 0 until parser.attributeCount) {
                            values[parser.getAttributeName(i)] = parser.getAttributeValue(i)
                        }
                    }
                    XmlPullParser.TEXT -> if (element != null && !parser.isWhitespace) {
                        values[element] = parser.text.trim()
                    }
                    XmlPullParser.END_TAG -> element = null
                }
            }
        } catch (e: Exception) {
            // keeps what was read
        }
        return XmpData(values)
    }
}
