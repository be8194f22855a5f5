/*
 * Supplies the fixed in-app messaging host and builds a gRPC channel targeting a given endpoint.
 */
package inappmessaging;

import io.grpc.Channel;
import io.grpc.ManagedChannelBuilder;

public class ApiModule {

    public Channel createChannel(String endpoint) {
        return ManagedChannelBuilder.forTarget(endpoint).build();
    }

    public String getHost() {
        return "firebaseinappmessaging.googleapis.com";
    }
}
