package inappmessaging;

import io.grpc.Channel;

/**
 * Each get() reads the host from hostProvider and builds a new channel from it. No channel is
 * reused between calls.
 */
public final class ChannelFactory implements yb.b_2<Channel> {
    private final ApiModule module;
    private final gg.a_2<String> hostProvider;

    public ChannelFactory(ApiModule module, gg.a_2<String> hostProvider) {
        this.module = module;
        this.hostProvider = hostProvider;
    }

    public static ChannelFactory create(ApiModule module, gg.a_2<String> hostProvider) {
        return new ChannelFactory(module, hostProvider);
    }

    public static Channel provideChannel(ApiModule instance, String endpoint) {
        return yb.d_2.e(instance.createChannel(endpoint));
    }

    @Override
    public Channel get() {
        return provideChannel(this.module, this.hostProvider.get());
    }
}
