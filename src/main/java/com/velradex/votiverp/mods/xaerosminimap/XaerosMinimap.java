/*
 * Receives waypoint packets as UTF-8 JSON on the "minimap" channel and applies each one to the
 * current minimap session's waypoint list on the client thread. A waypoint is identified by its
 * exact x, y and z: an active packet updates or adds it, and an inactive one deletes it.
 */
package com.velradex.votiverp.mods.xaerosminimap;

import com.velradex.sgson.SGsonBase;
import com.velradex.votiverp.VotiveRPMod;
import com.velradex.votiverp.mods.xaerosminimap.packets.WaypointPacket;

import java.nio.charset.StandardCharsets;
import java.util.function.Predicate;

import lombok.NonNull;
import lombok.val;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2960;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import xaero.common.XaeroMinimapSession;
import xaero.common.minimap.waypoints.Waypoint;
import xaero.minimap.XaeroMinimap;

public final class XaerosMinimap {
    @NotNull private final static class_2960 channel = VotiveRPMod.createIdentifier("minimap");
    private final static int VISIBILITY_WORLD_MAP_GLO = 1;

    public static void register() {
        ClientPlayNetworking.registerGlobalReceiver(channel, (client, handler, buf, responseSender) -> {
            // The whole payload is read as a UTF-8 JSON string and filled into a fresh
            // WaypointPacket.
            val jsonString = new String(buf.method_36132(), StandardCharsets.UTF_8);
            val waypointPacket = SGsonBase.create().fromJsonToObject(jsonString, new WaypointPacket());
            // Applied on the client thread, which also reads and edits the waypoints.
            client.execute(() -> XaerosMinimap.handle(waypointPacket));
        });
    }

    public static void handle(@NonNull WaypointPacket packet) {
        var session = XaeroMinimapSession.getCurrentSession();

        // With no current session, a new one is created so the packet is not dropped.
        if (session == null)
            session = XaeroMinimap.INSTANCE.createSession();

        val waypointsManager = session.getWaypointsManager();
        val waypointSet = waypointsManager.getWaypoints();
        // A null waypoint set means the packet is silently ignored.
        if (waypointSet != null) {
            val waypoints = waypointSet.getList();
            
            val name = packet.getName();
            val symbol = packet.getSymbol();
            val x = packet.getX();
            val y = packet.getY();
            val z = packet.getZ();
            val color = packet.getColor();
            val active = packet.isActive();

            // Built up front but only added when no waypoint matches and the packet is active.
            val waypoint = new Waypoint(x, y, z, name, symbol, color, 2, true, true);
            waypoint.setVisibilityType(VISIBILITY_WORLD_MAP_GLO);

            // Waypoints are matched by their coordinates
            final Predicate<Waypoint> filter = new Predicate<Waypoint>() {
                @Override
                public boolean test(@Nullable Waypoint input) {
                    if (input == null)
                        return false;

                    return input.getX() == x && input.getY() == y && input.getZ() == z;
                }
            };

            // Example: an active packet at (10, 64, -5) that has a match sets the name, symbol,
            // color and visibility of the first match, leaving its coordinates as they are; with
            // no match, the new waypoint is appended.
            waypoints.stream()
                    .filter(filter)
                    .findFirst()
                    .ifPresentOrElse(
                            present -> {
                                // When inactive, removeIf deletes every waypoint at those
                                // coordinates, not only the first match found.
                                if (active) {
                                    present.setName(name);
                                    present.setSymbol(symbol);
                                    present.setColor(color);
                                    present.setVisibilityType(VISIBILITY_WORLD_MAP_GLO);
                                } else
                                    waypoints.removeIf(filter);
                            },
                            () -> {
                                // An inactive packet with no match changes nothing.
                                if (active)
                                    waypoints.add(waypoint);
                            }
                    );
        }
    }
}
