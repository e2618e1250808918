// Stand-in for Minecraft's MinecraftClient: the game directory, text renderer, textures and game-thread queue.
package net.minecraft;

import java.io.File;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

public class class_310 implements Executor {
    private static class_310 instance;

    public final File field_1697;
    public final class_327 field_1772 = new class_327();
    private final class_1060 textureManager = new class_1060();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    public class_310(final File runDirectory) {
        field_1697 = runDirectory;
        instance = this;
    }

    public static class_310 method_1551() {
        return instance;
    }

    public class_1060 method_1531() {
        return textureManager;
    }

    @Override
    public void execute(final Runnable task) {
        tasks.add(task);
    }

    // Runs the queued work; returns how many tasks ran.
    public int runTasks() {
        int ran = 0;
        for (Runnable task; (task = tasks.poll()) != null; ran++) {
            task.run();
        }
        return ran;
    }
}
