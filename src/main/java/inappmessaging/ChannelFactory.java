/*
 * A Dagger factory that asks hostProvider for an endpoint on every get() and builds a channel to
 * it. provideChannel builds a fresh channel through ApiModule.createChannel on each call and fails
 * fast if the module returns null, so repeated get() calls produce separate channels.
 */
package inappmessaging;

import io.grpc.Channel;

public final class ChannelFactory implements dagger.internal.Factory<Channel> {
    private final ApiModule module;
    private final javax.inject.Provider<String> hostProvider;

    public ChannelFactory(ApiModule module, javax.inject.Provider<String> hostProvider) {
        this.module = module;
        this.hostProvider = hostProvider;
    }

    public static ChannelFactory create(ApiModule module, javax.inject.Provider<String> hostProvider) {
        return new ChannelFactory(module, hostProvider);
    }

    public static Channel provideChannel(ApiModule instance, String endpoint) {
        return dagger.internal.Preconditions.checkNotNullFromProvides(instance.createChannel(endpoint));
    }

    @Override
    public Channel get() {
        return provideChannel(this.module, this.hostProvider.get());
    }
}
