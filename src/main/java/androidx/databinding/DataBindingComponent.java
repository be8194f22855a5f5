package androidx.databinding;

/**
 * What the DataBinding compiler would generate for this app: the component that hands out binding
 * adapters. The app's bindings use no instance adapters, so it has no getters.
 */
public interface DataBindingComponent {
}
