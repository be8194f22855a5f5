/*
 * Processes each registrar's components before registration, keeping their order and count.
 */
package app.registrar;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRegistrarProcessor;
import com.google.firebase.tracing.FirebaseTrace;

import com.google.firebase.components.ComponentRegistrar;

import java.util.ArrayList;
import java.util.List;

public class TracingComponentRegistrar implements ComponentRegistrarProcessor {

    /**
     * Components whose getName() is non-null get a wrapped factory that runs between FirebaseTrace.pushTrace(name) and
     * FirebaseTrace.popTrace(). All other components are passed through unchanged.
     */
    @Override
    public List<Component<?>> processRegistrar(ComponentRegistrar componentRegistrar) {
        List<Component<?>> list = new ArrayList<>();
        for (Component<?> component : componentRegistrar.getComponents()) {
            String name = component.getName();
            if (name != null) {
                // The cast gives the component a concrete type parameter, so withFactory can take
                // the lambda.
                @SuppressWarnings("unchecked")
                Component<Object> original = (Component<Object>) component;

                // The name is captured once here and used by the wrapper on every creation.
                component = original.withFactory(container -> {
                    try {
                        FirebaseTrace.pushTrace(name);

                        // Calls the factory held by the unwrapped component, so the wrapper does
                        // not call itself.
                        return original.getFactory().create(container);
                    } finally {
                        // Runs even when creation throws, so each push is matched by a pop.
                        FirebaseTrace.popTrace();
                    }
                });
            }
            list.add(component);
        }

        return list;
    }

}
