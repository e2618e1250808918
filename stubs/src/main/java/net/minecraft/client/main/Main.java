// Stand-in for Minecraft's client main: creates the client, lets the loader start the mods, then runs one command a line.
package net.minecraft.client.main;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.systems.RenderSystem;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1297;
import net.minecraft.class_1531;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_238;
import net.minecraft.class_2487;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_809;
import net.minecraft.class_918;

import xaero.common.XaeroMinimapSession;
import xaero.common.minimap.waypoints.Waypoint;

public final class Main {
    private final class_310 client;
    private final class_918 itemRenderer = new class_918();

    // The client exists before the loader starts the client entrypoints.
    public Main(final File gameDirectory) throws ReflectiveOperationException {
        client = new class_310(gameDirectory);
        FabricLoader.getInstance().invokeClientEntrypoints(Main.class.getClassLoader());
    }

    public static void main(final String[] args) throws Exception {
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
        final int gameDir = Arrays.asList(args).indexOf("--gameDir");
        // Of the launch options the game parses, only --gameDir is read here, falling back to the
        // working directory.
        final Main game = new Main(new File(gameDir >= 0 ? args[gameDir + 1] : System.getProperty("user.dir")));
        System.out.println("Loaded mods: " + String.join(", ", FabricLoader.getInstance().getModIds()));
        // Where the game opens its window and render loop, this stub instead reads one command per
        // line from standard input until it ends, printing each reply.
        final BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            System.out.print(game.run(line));
        }
    }

    // Runs the queued game-thread work, then one command; returns what the command prints.
    public String run(final String line) throws InterruptedException {
        // Queued game-thread work runs only when a command arrives, not once per frame as in the
        // game, so work queued by one line waits for the next.
        final int ran = client.runTasks();
        final String[] words = line.trim().split(" +", 4);
        try {
            return switch (words[0]) {
                case "packet" -> packet(new class_2960(words[1]), line.trim().split(" +", 3)[2]);
                case "render" -> render(class_809.class_811.valueOf(words[1]), words[2], words.length > 3 ? words[3] : null);
                case "entity" -> entity(words[1], line.trim().split(" +"));
                case "tick" -> "ran " + ran + " queued task(s)\n";
                case "" -> "";
                default -> "unknown command: " + words[0] + "\n";
            };
        } catch (IndexOutOfBoundsException | IllegalArgumentException | IllegalStateException | JsonParseException e) {
            return "bad line: " + e + "\n";
        }
    }

    // Delivers the packet, then runs the game-thread work that it queued, as the next frame would.
    private String packet(final class_2960 channel, final String json) throws InterruptedException {
        final StringBuilder out = new StringBuilder();
        if (!ClientPlayNetworking.receive(channel, new class_2540(json.getBytes(StandardCharsets.UTF_8)))) {
            out.append("no receiver on ").append(channel).append('\n');
        }
        out.append("ran ").append(client.runTasks()).append(" queued task(s)\n");
        final XaeroMinimapSession session = XaeroMinimapSession.getCurrentSession();
        if (session == null) {
            return out.append("no minimap session\n").toString();
        }
        out.append("waypoints:\n");
        for (final Waypoint waypoint : session.getWaypointsManager().getWaypoints().getList()) {
            out.append(String.format("  %s [%s] %d %d %d colour %d visibility %d%n", waypoint.getName(), waypoint.getSymbol(),
                    waypoint.getX(), waypoint.getY(), waypoint.getZ(), waypoint.getColor(), waypoint.getVisibilityType()));
        }
        return out.toString();
    }

    private String render(final class_809.class_811 mode, final String item, final String nbtJson) {
        final class_1799 stack = new class_1799(item.equals("paper") ? class_1802.field_8407 : new class_1792());
        if (nbtJson != null) {
            final class_2487 nbt = new class_2487();
            for (final Map.Entry<String, JsonElement> entry : JsonParser.parseString(nbtJson).getAsJsonObject().entrySet()) {
                if (entry.getValue().getAsJsonPrimitive().isNumber()) {
                    nbt.method_10569(entry.getKey(), entry.getValue().getAsInt());
                } else {
                    nbt.method_10582(entry.getKey(), entry.getValue().getAsString());
                }
            }
            stack.method_7980(nbt);
        }
        final Map<class_2960, class_4588> layers = new LinkedHashMap<>();
        final int vanillaDraws = itemRenderer.vanillaDraws;
        client.field_1772.drawn.clear();
        // Full light, no overlay.
        itemRenderer.method_23179(stack, mode, false, new class_4587(), layer -> layers.computeIfAbsent(layer.texture(), texture -> new class_4588()), 0xF000F0, 0xA0000, null);

        final StringBuilder out = new StringBuilder();
        layers.forEach((texture, consumer) -> out.append(String.format("layer %s (%s): %d vertices%n", texture,
                resolves(texture) ? "resolves" : "missing", consumer.vertices.size())));
        client.field_1772.drawn.forEach(text -> out.append(text).append('\n'));
        if (itemRenderer.vanillaDraws > vanillaDraws) {
            out.append("drawn by the vanilla renderer\n");
        }
        return out.append("depth writes ").append(RenderSystem.depthWrite ? "on" : "off").append('\n').toString();
    }

    // A texture resolves as a resource on the class path or as a registered dynamic texture.
    private boolean resolves(final class_2960 texture) {
        return client.method_1531().method_4619(texture) != null
                || Main.class.getClassLoader().getResource("assets/" + texture.namespace() + "/" + texture.path()) != null;
    }

    private String entity(final String kind, final String[] words) {
        final class_238 box = new class_238(Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]),
                Double.parseDouble(words[5]), Double.parseDouble(words[6]), Double.parseDouble(words[7]));
        final class_1297 entity = kind.equals("armor_stand") ? new class_1531(box) : new class_1297(box);
        return entity.method_5830() + "\n";
    }
}
