// Stand-in for Minecraft's NbtCompound: named string and int values.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_2487 {
    private final Map<String, Object> values = new HashMap<>();

    public boolean method_10545(final String key) {
        return values.containsKey(key);
    }

    public String method_10558(final String key) {
        return values.get(key) instanceof String value ? value : "";
    }

    public int method_10550(final String key) {
        return values.get(key) instanceof Integer value ? value : 0;
    }

    public void method_10582(final String key, final String value) {
        values.put(key, value);
    }

    public void method_10569(final String key, final int value) {
        values.put(key, value);
    }
}
