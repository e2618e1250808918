package com.velradex.votiverp.mods.xaerosminimap.packets;

import lombok.Getter;

// What the server sends on votiverp:minimap, filled from its JSON by SGson.
@Getter
public final class WaypointPacket {
    private String name;
    private String symbol;
    private int x;
    private int y;
    private int z;
    private int color;
    private boolean active;
}
