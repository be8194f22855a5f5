/*
 * Wraps an object that must be an android.view.inputmethod.InputContentInfo behind a small Impl
 * interface, so callers can pass it around as Object and still read its content URI, link URI and
 * description, or ask for URI permission. wrap builds the wrapper around PlatformImpl, each public
 * method forwards to it, and unwrap hands back the platform object.
 */
package inputmethod;

import android.content.ClipDescription;
import android.net.Uri;
import android.view.inputmethod.InputContentInfo;

public final class InputContentInfoWrapper {
    private final Impl impl;

    private InputContentInfoWrapper(Impl impl) {
        this.impl = impl;
    }

    /**
     * Null maps to null; a non-null object that is not an InputContentInfo fails with
     * ClassCastException in the PlatformImpl constructor.
     */
    public static InputContentInfoWrapper wrap(Object inputContentInfo) {
        if (inputContentInfo == null) {
            return null;
        }
        return new InputContentInfoWrapper(new PlatformImpl(inputContentInfo));
    }

    public Uri getContentUri() {
        return impl.getContentUri();
    }

    public ClipDescription getDescription() {
        return impl.getDescription();
    }

    public Uri getLinkUri() {
        return impl.getLinkUri();
    }

    /**
     * Forwards to the platform call, which grants the app temporary read access to the content
     * URI.
     */
    public void requestPermission() {
        impl.requestPermission();
    }

    /**
     * Returns the very object that was given to wrap.
     */
    public Object unwrap() {
        return impl.getInputContentInfo();
    }

    private static final class PlatformImpl implements Impl {
        final InputContentInfo info;

        PlatformImpl(Object inputContentInfo) {
            info = (InputContentInfo) inputContentInfo;
        }

        @Override
        public Uri getContentUri() {
            return info.getContentUri();
        }

        @Override
        public void requestPermission() {
            info.requestPermission();
        }

        @Override
        public Uri getLinkUri() {
            return info.getLinkUri();
        }

        @Override
        public ClipDescription getDescription() {
            return info.getDescription();
        }

        @Override
        public Object getInputContentInfo() {
            return info;
        }
    }

    private interface Impl {
        Uri getContentUri();

        void requestPermission();

        Uri getLinkUri();

        ClipDescription getDescription();

        Object getInputContentInfo();
    }
}
