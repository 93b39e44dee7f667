/*
 * Keeps one instance per class in a static map, and the synchronized get keeps two threads from
 * building two instances.
 */
package common.lib.viewmodel;

import java.util.HashMap;
import java.util.Map;

/**
 * One shared instance per class, made with its no-argument constructor on first use.
 */
public class ServiceLocator {
    private static final Map<Class<?>, Object> instances = new HashMap<>();

    public static synchronized <T> T get(Class<T> type) {
        Object instance = instances.get(type);
        if (instance == null) {
            try {
                // A class with no accessible no-argument constructor, or whose constructor throws,
                // ends in IllegalStateException. Nothing is stored in that case, so the next call
                // tries again.
                instance = type.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create " + type.getName(), e);
            }
            instances.put(type, instance);
        }
        return type.cast(instance);
    }
}
