// Stand-in for Fabric Loader's client launcher: boots Mixin, then loads the game and its mods through a class loader
// that weaves them.
package net.fabricmc.loader.impl.launch.knot;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Arrays;

import net.fabricmc.loader.api.FabricLoader;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;

public final class KnotClient {
    // The game's and the mods' packages; everything else is loaded by the class path as it is.
    private static final String[] GAME_PACKAGES = {"net.minecraft.", "com.mojang.", "net.fabricmc.fabric.", "com.velradex.", "xaero."};

    private static ClassLoader gameClassLoader;

    // The game's thread gets the weaving class loader; a test's thread keeps its own, which its runner needs.
    public static void main(final String[] args) throws Exception {
        Thread.currentThread().setContextClassLoader(boot());
        boot().loadClass("net.minecraft.client.main.Main").getMethod("main", String[].class).invoke(null, (Object) args);
    }

    // Once a JVM: Mixin with every mod's config, in its default phase, and the class loader that weaves.
    public static synchronized ClassLoader boot() throws ReflectiveOperationException {
        if (gameClassLoader == null) {
            MixinBootstrap.init();
            FabricLoader.getInstance().getMixinConfigs().forEach(Mixins::addConfiguration);
            final Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
            gotoPhase.setAccessible(true);
            gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
            gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
            gameClassLoader = new GameClassLoader(KnotClient.class.getClassLoader());
        }
        return gameClassLoader;
    }

    static byte[] readClass(final ClassLoader classLoader, final String name) throws ClassNotFoundException {
        try (InputStream in = classLoader.getResourceAsStream(name.replace('.', '/') + ".class")) {
            if (in == null) {
                throw new ClassNotFoundException(name);
            }
            return in.readAllBytes();
        } catch (IOException e) {
            throw new ClassNotFoundException(name, e);
        }
    }

    private static final class GameClassLoader extends ClassLoader {
        GameClassLoader(final ClassLoader parent) {
            super(parent);
        }

        @Override
        protected Class<?> loadClass(final String name, final boolean resolve) throws ClassNotFoundException {
            if (Arrays.stream(GAME_PACKAGES).noneMatch(name::startsWith)) {
                return super.loadClass(name, resolve);
            }
            synchronized (getClassLoadingLock(name)) {
                Class<?> loaded = findLoadedClass(name);
                if (loaded == null) {
                    final byte[] bytes = MixinServiceKnot.transformer.transformClassBytes(name, name, readClass(getParent(), name));
                    loaded = defineClass(name, bytes, 0, bytes.length);
                }
                return loaded;
            }
        }
    }
}
