// Stand-in for Minecraft's RenderSystem: whether depth writes are on.
package com.mojang.blaze3d.systems;

public final class RenderSystem {
    public static boolean depthWrite = true;

    public static void depthMask(final boolean mask) {
        depthWrite = mask;
    }
}
