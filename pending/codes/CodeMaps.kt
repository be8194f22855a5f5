package codes

import app.common.v_2

object CodeMaps {

    val codeMap: Map<Int, Int> =
        mapOf(
            v_2.q to 1,
            v_2.p to 2,
            v_2.t to 3
        )

    /**
     * mapOf keeps insertion order, so codeArray follows the order of the entries above.
     */
    val codeArray: IntArray =
        codeMap.keys.toIntArray()
}
