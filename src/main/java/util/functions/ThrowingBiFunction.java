package util.functions;

/**
 * Represents a function that accepts two arguments and produces a result, any of the actions performed by this function can result in an Exception
 *
 * @param <T1> first argument data type
 * @param <T2> second argument data type
 * @param <R>  result data type, data type of the result of this function
 */
public interface ThrowingBiFunction<T1, T2, R> {

    /**
     * Invokes the code of this function,
     *
     * @param value1 first argument of the function
     * @param value2 second argument of the function
     * @throws Exception any exception error thrown if any issue happened during the process
     */
    public R apply(T1 value1, T2 value2) throws Exception;

}
