/*
 * Forwards each load-balancer call to the balancer returned by delegate(), which is looked up
 * again on every call, so a subclass can override single methods and let the rest pass through
 * unchanged.
 */
package app.forwarding;

import io.grpc.Status;
import io.grpc.p0_2;

public abstract class ForwardingLoadBalancer extends p0_2 {
   @Override
   public boolean b() {
      return this.delegate().b();
   }

   @Override
   public void c(Status status) {
      this.delegate().c(status);
   }

   @Override
   public void d(p0_2.h_2 addresses) {
      this.delegate().d(addresses);
   }

   @Override
   public void e() {
      this.delegate().e();
   }

   protected abstract p0_2 delegate();

   @Override
   public String toString() {
      return com.google.common.base.g_2.c(this).d("delegate", this.delegate()).toString();
   }
}
