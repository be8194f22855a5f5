/*
 * Wraps ApiModule.getHost as an injectable String. Its get() output is the kind of value
 * ChannelFactory's host provider supplies.
 */
package inappmessaging;

/**
 * Supplies ApiModule.getHost, passed through Preconditions.checkNotNullFromProvides, anew on every get().
 */
public final class HostFactory implements dagger.internal.Factory<String> {
    private final ApiModule module;

    public HostFactory(ApiModule module) {
        this.module = module;
    }

    public static HostFactory create(ApiModule module) {
        return new HostFactory(module);
    }

    public static String provideHost(ApiModule instance) {
        return dagger.internal.Preconditions.checkNotNullFromProvides(instance.getHost());
    }

    @Override
    public String get() {
        return provideHost(this.module);
    }
}
