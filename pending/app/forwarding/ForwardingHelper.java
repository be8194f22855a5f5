package app.forwarding;

import io.grpc.ChannelLogger;
import io.grpc.ConnectivityState;
import io.grpc.e1_2;
import io.grpc.p0_2;

import java.util.concurrent.ScheduledExecutorService;

/**
 * Passes every call to delegate(), which is called anew each time. Subclasses override only what
 * they change, as the health-checking helper does for createSubchannel.
 */
public abstract class ForwardingHelper extends p0_2.e_2 {
   @Override
   public p0_2.i_2 a(p0_2.b_2 args) {
      return this.delegate().a(args);
   }

   @Override
   public ChannelLogger b() {
      return this.delegate().b();
   }

   @Override
   public ScheduledExecutorService c() {
      return this.delegate().c();
   }

   @Override
   public e1_2 d() {
      return this.delegate().d();
   }

   @Override
   public void e() {
      this.delegate().e();
   }

   @Override
   public void f(ConnectivityState state, p0_2.j_2 picker) {
      this.delegate().f(state, picker);
   }

   /**
    * Must return a non-null helper. Every call, including toString, goes through it.
    */
   protected abstract p0_2.e_2 delegate();

   @Override
   public String toString() {
      return com.google.common.base.g_2.c(this).d("delegate", this.delegate()).toString();
   }
}
