package app.di2;

/**
 * Simple static methods to be called at the start of your own methods to verify
 * correct arguments and state.
 */
public final class Preconditions {

    /**
     * Checks if some value is not null.
     *
     * @param value the value to check
     * @param clazz the class type of the value for error description
     * @throws IllegalStateException if the {@code value} is null
     */
    public static <T> void checkIsSet(T value, Class<T> clazz) {
        // An unset value counts as bad state, not a bad argument, so this throws
        // IllegalStateException; getCanonicalName is null for anonymous or local classes, and the
        // message then reads "null must be set".
        if (value == null) {
            throw new IllegalStateException(clazz.getCanonicalName() + " must be set");
        }
    }

    /**
     * Ensures that an object reference passed as a parameter to the calling method is not null.
     *
     * @param reference an object reference
     * @return the non-null reference that was validated
     * @throws NullPointerException if {@code reference} is null
     */
    public static <T> T requireInstance(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        // Returning the checked reference lets callers validate and assign in one expression.
        return reference;
    }

    /**
     * Ensures that an object reference passed as a parameter to the calling method is not null.
     *
     * @param reference    an object reference
     * @param errorMessage the exception message to use if the check fails
     * @return the non-null reference that was validated
     * @throws NullPointerException if {@code reference} is null
     */
    public static <T> T checkNotNull(T reference, String errorMessage) {
        if (reference == null) {
            throw new NullPointerException(errorMessage);
        }
        return reference;
    }

    /**
     * Validates a component method's return value.
     */
    public static <T> T checkComponentReturn(T value) {
        if (value == null) {
            // The two return checks differ only in message, so a failure shows which kind of
            // method returned null.
            throw new NullPointerException(
                    "Cannot return null from a non-@Nullable component method");
        }
        return value;
    }

    /**
     * Validates an {@code @Provides} method's return value.
     */
    public static <T> T checkProvidesReturn(T value) {
        if (value == null) {
            throw new NullPointerException(
                    "Cannot return null from a non-@Nullable @Provides method");
        }
        return value;
    }
}
