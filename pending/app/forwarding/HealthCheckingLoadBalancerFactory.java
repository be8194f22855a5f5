package app.forwarding;

import com.google.common.base.l_2;

import io.grpc.p0_2;
import io.grpc.p_2;

/**
 * Helper that attaches a health listener to the subchannels it creates. All other calls go to the
 * wrapped helper.
 */
public final class HealthCheckingLoadBalancerFactory extends ForwardingHelper {
   private final p0_2.e_2 helper;

   public HealthCheckingLoadBalancerFactory(p0_2.e_2 helper) {
      this.helper = l_2.p(helper, "helper");
   }

   @Override
   public p0_2.i_2 a(p0_2.b_2 args) {
      p0_2.k_2 healthListener = args.c(p0_2.c);
      // The subchannel is created first so its attributes can be checked for the HAS_HEALTH_PRODUCER_LISTENER_KEY marker.
      p0_2.i_2 subchannel = super.a(args);
      // wrap only when a health listener is given and the subchannel is not already health-checked
      if (healthListener != null && subchannel.c().b(p0_2.d) == null) {
         return new HealthCheckingLoadBalancerFactory.HealthCheckingSubchannel(subchannel, healthListener);
      }

      return subchannel;
   }

   @Override
   protected p0_2.e_2 delegate() {
      return this.helper;
   }

   static final class HealthCheckingSubchannel extends ForwardingSubchannel {
      private final p0_2.i_2 delegate;
      private final p0_2.k_2 healthListener;

      HealthCheckingSubchannel(p0_2.i_2 delegate, p0_2.k_2 healthListener) {
         this.delegate = l_2.p(delegate, "delegate");
         this.healthListener = l_2.p(healthListener, "healthListener");
      }

      @Override
      public io.grpc.a_2 c() {
         // Reports HAS_HEALTH_PRODUCER_LISTENER_KEY as TRUE, so a further health-checking helper sees the marker and does
         // not wrap again.
         return super.c().d().d(p0_2.d, Boolean.TRUE).a();
      }

      @Override
      public void h(final p0_2.k_2 listener) {
         this.delegate.h(new p0_2.k_2() {
            @Override
            public void a(p_2 state) {
               // Each state goes to the caller's listener first, then to the health listener.
               listener.a(state);
               HealthCheckingSubchannel.this.healthListener.a(state);
            }
         });
      }

      @Override
      public p0_2.i_2 delegate() {
         return this.delegate;
      }
   }
}
