// Stand-in for Xaero's Minimap's session, with the current one.
package xaero.common;

import lombok.Getter;

import xaero.common.minimap.waypoints.WaypointsManager;

@Getter
public class XaeroMinimapSession {
    @Getter
    private static XaeroMinimapSession currentSession;

    private final WaypointsManager waypointsManager = new WaypointsManager();

    public XaeroMinimapSession() {
        currentSession = this;
    }
}
