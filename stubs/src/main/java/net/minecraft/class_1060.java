// Stand-in for Minecraft's TextureManager: the dynamic textures registered under their ids.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_1060 {
    private final Map<class_2960, class_1043> textures = new HashMap<>();

    public class_1043 method_4619(final class_2960 id) {
        return textures.get(id);
    }

    // registerDynamicTexture: a new id, minecraft:dynamic/<prefix>_<n>.
    public class_2960 method_4617(final String prefix, final class_1043 texture) {
        final class_2960 id = new class_2960("minecraft", "dynamic/" + prefix + "_" + (textures.size() + 1));
        textures.put(id, texture);
        return id;
    }
}
