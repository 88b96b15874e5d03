package net.minecraft;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for Minecraft's registry: values by identifier. */
public class class_2378<T> {
    private final Map<class_2960, T> entries = new HashMap<>();

    /**
     * Replaces a duplicate id's value; Minecraft's registries reject duplicates.
     */
    public void register(class_2960 id, T value) {
        entries.put(id, value);
    }

    public boolean method_10250(class_2960 id) {
        return entries.containsKey(id);
    }

    public T method_63535(class_2960 id) {
        return entries.get(id);
    }
}
