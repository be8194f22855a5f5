package util.functions;

/**
 * Represents an operation that accepts an input argument and returns no result
 * @param <T1> the only input argument of this function, and we can throw exception
 */
public interface ThrowingConsumer<T1>{
        /**
         * Invokes the code of this consumer, it does not return a value but can throw an exception
         *
         * @param value the only input argument
         * @throws Exception any exception error thrown if any issue happened during the process
         */
        public void accept(T1 value) throws Exception;
}
