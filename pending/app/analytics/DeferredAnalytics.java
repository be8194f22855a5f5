/*
 * Wraps a deferred source of an a_2 implementation and forwards calls to the real object once the
 * source's callback hands it over. Until then, d and g drop their calls, and b returns a listener
 * that buffers event-name sets and flushes them into the real registration when it arrives. The
 * delegate field holds the deferred source first and the resolved a_2 afterwards, and it is
 * volatile so other threads see the swap. The methods a, c, clearConditionalUserProperty, e and f
 * return empty values or do nothing, whether or not the delegate has resolved.
 */
package app.analytics;

import android.os.Bundle;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import u9.a_2;

public class DeferredAnalytics implements a_2 {
    /**
     * Collects the event-name sets passed to a() until the deferred callback registers the real
     * listener, then forwards them directly. Its delegate field is null before registration and
     * holds the registration afterwards. SENTINEL makes both paths return without acting, though
     * nothing shown assigns it.
     */
    private static class DeferredEventListener implements a_2.a_3 {
        private static final Object SENTINEL = new Object();

        private volatile Object delegate;
        private Set<String> pending = new HashSet<String>();

        @Override
        public void a(Set<String> events) {
            // The volatile field is read once into a local so that the comparison and the cast see
            // the same value.
            final Object delegate = this.delegate;
            if (delegate == SENTINEL) {
                return;
            } else if (delegate != null) {
                ((a_2.a_3) delegate).a(events);
                return;
            } else {
                // The field is checked again under the lock because the callback may set it
                // between the volatile read and this point. In that case the recursive call takes
                // the forwarding branch, so the events reach the registration instead of pending.
                synchronized (this) {
                    if (this.delegate == null) {
                        pending.addAll(events);
                        return;
                    }
                }
                a(events);
            }
        }

        private DeferredEventListener(final String origin, final a_2.b_2 listener, kc.a_2<a_2> deferred) {
            deferred.a(provider -> {
                if (delegate == SENTINEL) {
                    return;
                } else {
                    final a_2.a_3 reg = provider.get().b(origin, listener);
                    // The delegate is published before the flush, so concurrent a() calls from
                    // here on forward directly.
                    delegate = reg;
                    // hand over the names collected before the connector became available
                    synchronized (DeferredEventListener.this) {
                        if (!pending.isEmpty()) {
                            reg.a(pending);
                            // The set is replaced rather than cleared because reg was handed this
                            // set object itself.
                            pending = new HashSet<String>();
                        }
                    }
                }
            });
        }
    }

    /**
     * Holds the kc.a_2 until its callback runs, then the a_2; the instanceof checks tell the two
     * states apart.
     */
    private volatile Object delegate;

    public DeferredAnalytics(kc.a_2<a_2> deferred) {
        this.delegate = deferred;
        deferred.a(provider -> {
            delegate = provider.get();
        });
    }

    private a_2 getDelegate() {
        final Object delegate = this.delegate;
        if (delegate instanceof a_2) {
            return (a_2) delegate;
        } else {
            return null;
        }
    }

    @Override
    public Map<String, Object> a(boolean includeInternal) {
        return Collections.emptyMap();
    }

    @Override
    public a_2.a_3 b(String origin, a_2.b_2 listener) {
        final Object delegate = this.delegate;
        if (delegate instanceof a_2) {
            return ((a_2) delegate).b(origin, listener);
        } else {
            // The cast relies on delegate being the deferred source whenever it is not yet an a_2.
            return new DeferredEventListener(origin, listener, (kc.a_2<a_2>) delegate);
        }
    }

    @Override
    public void c(a_2.c_2 listener) {

    }


    @Override
    public void clearConditionalUserProperty(String eventName, String userPropertyName, Bundle bundle) {

    }

    @Override
    public void d(String eventType, String logMessage, Bundle bundle) {
        // This returns null until the provider resolves, so events logged before then are dropped,
        // not queued.
        a_2 delegate = getDelegate();
        if (delegate != null) {
            delegate.d(eventType, logMessage, bundle);
        }
    }

    @Override
    public int e(String arg0) {
        return 0;
    }


    @Override
    public List<a_2.c_2> f(String arg0, String arg1) {
        return Collections.emptyList();
    }

    @Override
    public void g(String name, String referrer, Object value) {
        final a_2 delegate = getDelegate();
        if (delegate != null) {
            delegate.g(name, referrer, value);
        }

    }
}
