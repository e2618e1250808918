// Stand-in for Fabric Loader: the mods are the fabric.mod.json files on the class path.
package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import net.fabricmc.api.ClientModInitializer;

public final class FabricLoader {
    private static final FabricLoader instance = new FabricLoader();

    private final Map<String, JsonObject> mods = new LinkedHashMap<>();

    private FabricLoader() {
        try {
            for (final URL url : Collections.list(FabricLoader.class.getClassLoader().getResources("fabric.mod.json"))) {
                try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    final JsonObject mod = JsonParser.parseReader(reader).getAsJsonObject();
                    mods.put(mod.get("id").getAsString(), mod);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static FabricLoader getInstance() {
        return instance;
    }

    /**
     * Only ids from fabric.mod.json files on the class path count here. Fabric Loader also reports
     * built-in mods such as minecraft and java.
     */
    public boolean isModLoaded(final String id) {
        return mods.containsKey(id);
    }

    public Set<String> getModIds() {
        return mods.keySet();
    }

    public List<String> getMixinConfigs() {
        return mods.values().stream().flatMap(mod -> strings(mod, "mixins")).toList();
    }

    // Creates each "client" entrypoint through the game's class loader and starts it.
    public void invokeClientEntrypoints(final ClassLoader gameClassLoader) throws ReflectiveOperationException {
        for (final String name : mods.values().stream().flatMap(mod -> strings(mod.getAsJsonObject("entrypoints"), "client")).toList()) {
            ((ClientModInitializer) gameClassLoader.loadClass(name).getConstructor().newInstance()).onInitializeClient();
        }
    }

    private static Stream<String> strings(final JsonObject object, final String key) {
        // Entries must be strings here. Fabric Loader also accepts object entries, and getAsString
        // throws on those.
        return object == null || !object.has(key) ? Stream.empty() : object.getAsJsonArray(key).asList().stream().map(JsonElement::getAsString);
    }
}
