package app.common;

import android.app.Service;
import android.os.Binder;

import java.lang.ref.WeakReference;

/**
 * Holds the service only weakly, so this binder never keeps it alive.
 */
public class ServiceBinder<S extends Service> extends Binder {

    private WeakReference<S> serviceRef;

    public ServiceBinder(final S parentService) {
        this.serviceRef = new WeakReference<S>(parentService);
    }

}
