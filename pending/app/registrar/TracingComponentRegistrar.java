package app.registrar;

import ba.c_2;
import ba.i_2;

import com.google.firebase.components.ComponentRegistrar;

import java.util.ArrayList;
import java.util.List;

public class TracingComponentRegistrar implements i_2 {

    /**
     * Components whose i() is non-null get a wrapped factory that runs between bd.c_2.b(name) and
     * bd.c_2.a(). All other components are passed through unchanged.
     */
    @Override
    public List<c_2<?>> a(ComponentRegistrar componentRegistrar) {
        List<c_2<?>> list = new ArrayList<>();
        for (c_2<?> component : componentRegistrar.getComponents()) {
            String name = component.i();
            if (name != null) {
                c_2<?> original = component;

                component = original.r(container -> {
                    try {
                        bd.c_2.b(name);

                        return original.h().a(container);
                    } finally {
                        bd.c_2.a();
                    }
                });
            }
            list.add(component);
        }

        return list;
    }

}
