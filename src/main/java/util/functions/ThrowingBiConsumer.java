package util.functions;

/**
 * Type parameterized by two input argument types; it declares no methods
 *
 * @param <T1> first input argument
 * @param <T2> second input argument
 */
public interface ThrowingBiConsumer<T1, T2> {
}
