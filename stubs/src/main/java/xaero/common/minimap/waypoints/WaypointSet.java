// Stand-in for Xaero's Minimap's WaypointSet.
package xaero.common.minimap.waypoints;

import java.util.ArrayList;

import lombok.Getter;

@Getter
public class WaypointSet {
    private final ArrayList<Waypoint> list = new ArrayList<>();
}
