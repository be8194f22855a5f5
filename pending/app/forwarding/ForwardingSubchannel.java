/*
 * Wraps a subchannel and hands every listed call, including address updates and listener
 * registration, to the subchannel returned by delegate(). Subclasses override only the calls they
 * change, as HealthCheckingSubchannel does for the attributes and the state listener.
 */
package app.forwarding;

import io.grpc.ChannelLogger;
import io.grpc.p0_2;
import io.grpc.w_2;

import java.util.List;

public abstract class ForwardingSubchannel extends p0_2.i_2 {
   @Override
   public List<w_2> b() {
      return this.delegate().b();
   }

   @Override
   public io.grpc.a_2 c() {
      return this.delegate().c();
   }

   @Override
   public ChannelLogger d() {
      return this.delegate().d();
   }

   @Override
   public Object e() {
      return this.delegate().e();
   }

   @Override
   public void f() {
      this.delegate().f();
   }

   @Override
   public void g() {
      this.delegate().g();
   }

   @Override
   public void h(p0_2.k_2 listener) {
      this.delegate().h(listener);
   }

   @Override
   public void i(List<w_2> addresses) {
      this.delegate().i(addresses);
   }

   /**
    * Called on every forwarded call and by toString; a null result makes each of them throw
    * NullPointerException.
    */
   protected abstract p0_2.i_2 delegate();

   @Override
   public String toString() {
      return com.google.common.base.g_2.c(this).d("delegate", this.delegate()).toString();
   }
}
