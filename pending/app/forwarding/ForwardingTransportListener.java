/*
 * Relays each of the thirteen callbacks, with their int, long, attribute and metadata arguments
 * unchanged, to the object returned by delegate(), which is fetched afresh for every call. A
 * subclass overrides only the callbacks it needs, and the rest pass straight through.
 */
package app.forwarding;

import io.grpc.v0_2;

public abstract class ForwardingTransportListener extends io.grpc.j_2 {
   @Override
   public void a(int value) {
      this.delegate().a(value);
   }

   @Override
   public void b(int id, long first, long second) {
      this.delegate().b(id, first, second);
   }

   @Override
   public void c(long value) {
      this.delegate().c(value);
   }

   @Override
   public void d(long value) {
      this.delegate().d(value);
   }

   @Override
   public void e(int value) {
      this.delegate().e(value);
   }

   @Override
   public void f(int id, long first, long second) {
      this.delegate().f(id, first, second);
   }

   @Override
   public void g(long value) {
      this.delegate().g(value);
   }

   @Override
   public void h(long value) {
      this.delegate().h(value);
   }

   @Override
   public void j() {
      this.delegate().j();
   }

   @Override
   public void k() {
      this.delegate().k();
   }

   @Override
   public void l(v0_2 metadata) {
      this.delegate().l(metadata);
   }

   @Override
   public void m() {
      this.delegate().m();
   }

   @Override
   public void n(io.grpc.a_2 attributes, v0_2 metadata) {
      this.delegate().n(attributes, metadata);
   }

   /**
    * Looked up on every callback and again in toString, which prints this value under the key
    * delegate.
    */
   protected abstract io.grpc.j_2 delegate();

   @Override
   public String toString() {
      return com.google.common.base.g_2.c(this).d("delegate", this.delegate()).toString();
   }
}
