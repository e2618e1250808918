// Stand-in for Xaero's Minimap's mod instance.
package xaero.minimap;

import xaero.common.XaeroMinimapSession;

public class XaeroMinimap {
    public static final XaeroMinimap INSTANCE = new XaeroMinimap();

    // The new session becomes the current one.
    public XaeroMinimapSession createSession() {
        return new XaeroMinimapSession();
    }
}
