/*
 * Provides gRPC method descriptors for the Firestore Write and Listen bidirectional streaming
 * calls, and a factory for an asynchronous stub bound to a channel. Each descriptor is built
 * lazily on first request and cached in a volatile static field. Its marshallers are protobuf-lite
 * marshallers derived from the message types' default instances.
 */
package app.firestore;

import com.google.firestore.v1.ListenRequest;
import com.google.firestore.v1.ListenResponse;
import com.google.firestore.v1.WriteRequest;
import com.google.firestore.v1.WriteResponse;

import io.grpc.CallOptions;
import io.grpc.Channel;
import io.grpc.MethodDescriptor;
import io.grpc.stub.AbstractAsyncStub;
import io.grpc.stub.AbstractStub;

import protolite.ProtoLiteUtils;

public final class FirestoreGrpc {

  private FirestoreGrpc() {
  }

  /**
   * Cached descriptors. They are volatile so that a fully built instance is visible to threads
   * that read the field outside the lock.
   */
  private static volatile MethodDescriptor<WriteRequest,
      WriteResponse> writeMethod;

  private static volatile MethodDescriptor<ListenRequest,
      ListenResponse> listenMethod;

  
  /**
   * Async stub. Changing call options, such as a deadline, produces copies of it through build.
   */
  public static final class FirestoreStub extends AbstractAsyncStub<FirestoreStub> {
    private FirestoreStub(
        Channel channel,
        CallOptions callOptions) {
      super(channel, callOptions);
    }

    /**
     * Called by AbstractStub to create a copy of this stub with the new call options.
     */
    @Override
    protected FirestoreStub build(
        Channel channel,
        CallOptions callOptions) {
      return new FirestoreStub(channel, callOptions);
    }

  }

  public static MethodDescriptor<ListenRequest,
      ListenResponse> getListenMethod() {
    MethodDescriptor<ListenRequest, ListenResponse> listenMethod;
    // Double-checked locking. The unsynchronized read serves the common cached case, and the
    // second read under the class lock makes sure only one descriptor is ever published.
    if ((listenMethod = FirestoreGrpc.listenMethod) == null) {
      synchronized (FirestoreGrpc.class) {
        if ((listenMethod = FirestoreGrpc.listenMethod) == null) {
          FirestoreGrpc.listenMethod = listenMethod =
              MethodDescriptor.<ListenRequest, ListenResponse>newBuilder()
              .setType(MethodDescriptor.MethodType.BIDI_STREAMING)
              .setFullMethodName(MethodDescriptor.generateFullMethodName("google.firestore.v1.Firestore", "Listen"))
              .e(true)
              .setRequestMarshaller(
                  ProtoLiteUtils.marshaller(
                      ListenRequest.getDefaultInstance()))
              .setResponseMarshaller(
                  ProtoLiteUtils.marshaller(
                      ListenResponse.getDefaultInstance()))
              .build();
        }
      }
    }
    return listenMethod;
  }

  public static MethodDescriptor<WriteRequest,
      WriteResponse> getWriteMethod() {
    MethodDescriptor<WriteRequest, WriteResponse> writeMethod;
    // Uses the same lazy, locked initialization as getListenMethod, here for the Write call.
    if ((writeMethod = FirestoreGrpc.writeMethod) == null) {
      synchronized (FirestoreGrpc.class) {
        if ((writeMethod = FirestoreGrpc.writeMethod) == null) {
          FirestoreGrpc.writeMethod = writeMethod =
              MethodDescriptor.<WriteRequest, WriteResponse>newBuilder()
              .setType(MethodDescriptor.MethodType.BIDI_STREAMING)
              .setFullMethodName(MethodDescriptor.generateFullMethodName("google.firestore.v1.Firestore", "Write"))
              .e(true)
              .setRequestMarshaller(
                  ProtoLiteUtils.marshaller(
                      WriteRequest.getDefaultInstance()))
              .setResponseMarshaller(
                  ProtoLiteUtils.marshaller(
                      WriteResponse.getDefaultInstance()))
              .build();
        }
      }
    }
    return writeMethod;
  }

  /**
   * The anonymous factory lets AbstractAsyncStub create the stub with default call options.
   */
  public static FirestoreStub newStub(Channel channel) {
    return AbstractAsyncStub.newStub(
        new AbstractStub.StubFactory<FirestoreStub>() {
          @Override
          public FirestoreStub newStub(
              Channel channel,
              CallOptions callOptions) {
            return new FirestoreStub(channel, callOptions);
          }
        }, channel);
  }
}
