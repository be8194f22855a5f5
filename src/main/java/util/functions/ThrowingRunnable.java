package util.functions;

/**
 * Represents an operation that does not take any input parameters, does not return a value, and can throw an exception
 */
public interface ThrowingRunnable {

    /**
     * Execute the code of this runnable
     *
     * @throws Exception any exception error thrown when the code is running
     */
    public void run() throws Exception;

}
