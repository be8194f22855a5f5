package util.functions;

/**
 * Represents a condition to check, that can result in an exception
 *
 * @param <T> the only input parameter to validate
 */
public interface ThrowingPredicate<T> {
    /**
     * Invoke the code of the predicate
     *
     * @param value input value to test with this predicate
     * @return boolean result of whether this predicate returns true or false
     * @throws Exception when any error occurred
     */
    boolean test(T value) throws Exception;

}
