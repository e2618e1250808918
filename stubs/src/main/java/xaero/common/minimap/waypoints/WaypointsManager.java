// Stand-in for Xaero's Minimap's WaypointsManager: the current waypoint set.
package xaero.common.minimap.waypoints;

import lombok.Getter;

@Getter
public class WaypointsManager {
    private final WaypointSet waypoints = new WaypointSet();
}
