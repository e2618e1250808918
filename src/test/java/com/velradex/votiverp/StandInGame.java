package com.velradex.votiverp;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Predicate;

import net.fabricmc.loader.impl.launch.knot.KnotClient;

// The stand-in game, booted once through the stand-in loader as the start command boots it.
public final class StandInGame {
    public static final Path gameDirectory;
    private static final Object game;
    private static final Method run;

    static {
        try {
            gameDirectory = Files.createTempDirectory("votiverp-game");
            final Class<?> main = KnotClient.boot().loadClass("net.minecraft.client.main.Main");
            game = main.getConstructor(File.class).newInstance(gameDirectory.toFile());
            run = main.getMethod("run", String.class);
        } catch (IOException | ReflectiveOperationException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    public static String run(final String line) {
        try {
            return (String) run.invoke(game, line);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    // Ticks and runs the line until its output is done, for at most five seconds.
    public static String runUntil(final String line, final Predicate<String> done) throws InterruptedException {
        String out = run(line);
        for (int tries = 0; tries < 100 && !done.test(out); tries++) {
            Thread.sleep(50);
            run("tick");
            out = run(line);
        }
        return out;
    }
}
