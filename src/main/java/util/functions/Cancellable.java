package util.functions;

/**
 * Represents something that can be cancelled, where cancelling may raise an exception
 */
public interface Cancellable {
    /**
     * Cancel this object
     *
     * @throws Exception if cancelling fails
     */
    void cancel() throws Exception;
}
