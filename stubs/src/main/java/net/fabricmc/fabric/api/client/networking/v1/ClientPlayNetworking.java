// Stand-in for Fabric API's client networking: one receiver a channel.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_310;

public final class ClientPlayNetworking {
    private static final Map<class_2960, PlayChannelHandler> receivers = new ConcurrentHashMap<>();

    public static boolean registerGlobalReceiver(final class_2960 channel, final PlayChannelHandler handler) {
        return receivers.putIfAbsent(channel, handler) == null;
    }

    // Hands a payload to its channel's receiver on a network thread, as the game does; false when there is none.
    public static boolean receive(final class_2960 channel, final class_2540 buf) throws InterruptedException {
        final PlayChannelHandler handler = receivers.get(channel);
        if (handler != null) {
            final FutureTask<Void> task = new FutureTask<>(() -> handler.receive(class_310.method_1551(), null, buf, null), null);
            new Thread(task, "Netty Client IO").start();
            try {
                task.get();
            } catch (ExecutionException e) {
                throw e.getCause() instanceof RuntimeException cause ? cause : new IllegalStateException(e.getCause());
            }
        }
        return handler != null;
    }

    public interface PlayChannelHandler {
        void receive(class_310 client, Object handler, class_2540 buf, Object responseSender);
    }
}
