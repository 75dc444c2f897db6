// Stand-in for the Parse SDK's Kotlin module (com.parse.ktx), which no registry here serves:
// property delegates that read and write a ParseObject's field, named after the property unless a
// name is given. Setting null removes the field (ParseObject.put takes no null).
package com.parse.ktx.delegates

import com.parse.ParseObject
import kotlin.reflect.KProperty

private fun ParseObject.putOrRemove(key: String, value: Any?) {
    if (value == null) remove(key) else put(key, value)
}

class ParseDelegate<T>(private val name: String?) {
    @Suppress("UNCHECKED_CAST")
    operator fun getValue(parseObject: ParseObject, property: KProperty<*>): T =
        parseObject.get(name ?: property.name) as T

    operator fun setValue(parseObject: ParseObject, property: KProperty<*>, value: T) =
        parseObject.putOrRemove(name ?: property.name, value)
}

/** Like ParseDelegate, but a field that is absent or of another type reads as null. */
class SafeParseDelegate<T>(private val name: String?) {
    @Suppress("UNCHECKED_CAST")
    operator fun getValue(parseObject: ParseObject, property: KProperty<*>): T? =
        try { parseObject.get(name ?: property.name) as T? } catch (e: ClassCastException) { null }

    operator fun setValue(parseObject: ParseObject, property: KProperty<*>, value: T?) =
        parseObject.putOrRemove(name ?: property.name, value)
}

class IntParseDelegate(private val name: String?) {
    operator fun getValue(parseObject: ParseObject, property: KProperty<*>): Int =
        parseObject.getInt(name ?: property.name)

    operator fun setValue(parseObject: ParseObject, property: KProperty<*>, value: Int) =
        parseObject.put(name ?: property.name, value)
}

class LongParseDelegate(private val name: String?) {
    operator fun getValue(parseObject: ParseObject, property: KProperty<*>): Long =
        parseObject.getLong(name ?: property.name)

    operator fun setValue(parseObject: ParseObject, property: KProperty<*>, value: Long) =
        parseObject.put(name ?: property.name, value)
}

/** A string field; values written go through filter first. */
class StringParseDelegate<S : String?>(private val name: String?, private val filter: (String) -> String) {
    @Suppress("UNCHECKED_CAST")
    operator fun getValue(parseObject: ParseObject, property: KProperty<*>): S =
        parseObject.getString(name ?: property.name) as S

    operator fun setValue(parseObject: ParseObject, property: KProperty<*>, value: S) =
        parseObject.putOrRemove(name ?: property.name, value?.let(filter))
}

fun <S : String?> stringAttribute(name: String? = null, filter: (String) -> String = { it }) =
    StringParseDelegate<S>(name, filter)
