package util.functions;

/**
 * Represents a function that accepts one argument and produces a result, this function can result in an exception
 *
 * @param <T> the only input argument
 * @param <R> the type of the result of the function
 */
public interface ThrowingFunction<T, R> {

    /**
     * Invokes the code of this function,
     *
     * @param val the only input argument
     * @throws Exception any exception error thrown if there is any issue with the process
     */
    public R apply(T val) throws Exception;

}
