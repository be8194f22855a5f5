package app.tasks2

/**
 * Type-safe tab discriminator.
 */
sealed class TabKind(val value: Int) {
    /**
     * This is the only tab kind declared here, and its value is 1.
     */
    object Default : TabKind(1)
}
