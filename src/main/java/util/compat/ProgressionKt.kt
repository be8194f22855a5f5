package util.compat

/** Calculates the last element of the progression from [start] to [end] with the given [step]. */
internal fun getProgressionLastElement(start: Int, end: Int, step: Int): Int = when {
    // Example: start 1, end 10, step 4 gives (10 - 1) mod 4 = 1, so the last element is 9.
    step > 0 -> {
        if (start >= end) end
        else end - differenceModulo(end, start, step)
    }
    step < 0 -> {
        if (start <= end) end
        else end + differenceModulo(start, end, -step)
    }
    else -> {
        // A zero step has no last element.
        throw IllegalArgumentException("Step is zero.")
    }
}

/**
 * Calculates `(a - b) mod c` for positive [c] without overflowing on `a - b`.
 */
private fun differenceModulo(a: Int, b: Int, c: Int): Int {
    // Both operands are reduced first, keeping the subtraction within (-c, c) so it cannot
    // overflow.
    return mod(mod(a, c) - mod(b, c), c)
}

/**
 * Calculates [value] mod [divisor].
 */
private fun mod(value: Int, divisor: Int): Int {
    val result = value % divisor
    // % keeps the sign of value, e.g. -3 % 4 is -3, corrected to 1.
    return if (result >= 0) result else result + divisor
}
