/*
 * Compares nullable primitive arrays element by element through Kotlin's contentEquals, so two
 * nulls count as equal while null against any array does not.
 */
package app.stories.arrays

internal object ArrayUtils: ArrayUtilsBase(){

    fun byteArraysEqual(data1: ByteArray?, data2: ByteArray?): Boolean{
        return data1.contentEquals(data2)
    }

    fun shortArraysEqual(data1: ShortArray?, data2: ShortArray?): Boolean{
        return data1.contentEquals(data2)
    }

    fun longArraysEqual(data1: LongArray?, data2: LongArray?): Boolean{
        return data1.contentEquals(data2)
    }

    fun intArraysEqual(data1: IntArray?, data2: IntArray?): Boolean{
        return data1.contentEquals(data2)
    }
}
