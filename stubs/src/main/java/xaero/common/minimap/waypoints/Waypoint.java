// Stand-in for Xaero's Minimap's Waypoint.
package xaero.common.minimap.waypoints;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class Waypoint {
    private final int x;
    private final int y;
    private final int z;
    private String name;
    private String symbol;
    private int color;
    private final int type;
    private final boolean temporary;
    private final boolean yIncluded;
    private int visibilityType;

    public Waypoint(final int x, final int y, final int z, final String name, final String symbol, final int color, final int type, final boolean temporary, final boolean yIncluded) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.name = name;
        this.symbol = symbol;
        this.color = color;
        this.type = type;
        this.temporary = temporary;
        this.yIncluded = yIncluded;
    }
}
