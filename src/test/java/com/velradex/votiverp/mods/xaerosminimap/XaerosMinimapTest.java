/*
 * Sends JSON waypoint packets on votiverp:minimap through the booted game and reads the waypoint
 * list it prints. A packet adds a waypoint, one with the same coordinates replaces it, and an
 * inactive one removes it. A last check loads the client mod class through the weaving class
 * loader and asks it for its config directory.
 */
package com.velradex.votiverp.mods.xaerosminimap;

import static com.velradex.votiverp.StandInGame.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velradex.votiverp.StandInGame;

import java.nio.file.Path;

import net.fabricmc.loader.impl.launch.knot.KnotClient;

import org.junit.jupiter.api.Test;

class XaerosMinimapTest {
    private static String packet(final String name, final int x, final int y, final int z, final int color, final boolean active) {
        // %.1s cuts the name to its first character for the symbol, so "Bank" gives "B", shown as
        // [B]. %b writes true or false as JSON expects.
        return String.format("packet votiverp:minimap {\"name\":\"%s\",\"symbol\":\"%.1s\",\"x\":%d,\"y\":%d,\"z\":%d,\"color\":%d,\"active\":%b}",
                name, name, x, y, z, color, active);
    }

    @Test
    void packetsAddUpdateAndRemoveWaypoints() {
        // Received on a network thread, the packet is handed to the game thread.
        final String added = run(packet("Bank", 10, 64, -20, 3, true));
        // The output starts with the number of game-thread tasks run, then lists each waypoint
        // indented by two spaces.
        assertTrue(added.startsWith("ran 1 queued task(s)\n") && added.contains("  Bank [B] 10 64 -20 colour 3 visibility 1\n"), added);
        run(packet("Mine", 30, 12, 5, 7, true));

        // Vault has Bank's coordinates, so it takes Bank's place instead of adding a third
        // waypoint. Mine, at other coordinates, stays.
        final String updated = run(packet("Vault", 10, 64, -20, 9, true));
        assertTrue(updated.contains("  Vault [V] 10 64 -20 colour 9 visibility 1\n"));
        assertFalse(updated.contains("Bank"));
        assertTrue(updated.contains("  Mine [M] 30 12 5 colour 7 visibility 1\n"));

        final String removed = run(packet("Vault", 10, 64, -20, 9, false));
        assertFalse(removed.contains("Vault"));
        assertTrue(removed.contains("  Mine [M] 30 12 5"));
    }

    @Test
    void inactivePacketWithNoWaypointThereChangesNothing() {
        final String before = run(packet("Camp", 1, 2, 3, 4, true));
        // No waypoint stands at 5 6 7, so the inactive packet leaves the output exactly as it was.
        assertEquals(before, run(packet("Camp", 5, 6, 7, 4, false)));
    }

    @Test
    void configDirectoryIsUnderTheGameDirectory() throws ReflectiveOperationException {
        final Path expected = StandInGame.gameDirectory.resolve("config").resolve("votiverp");
        // The expected path is the game directory followed by config and then votiverp.
        assertEquals(expected, KnotClient.boot().loadClass("com.velradex.votiverp.client.VotiveRPClientMod").getMethod("getConfigDirectory").invoke(null));
    }
}
