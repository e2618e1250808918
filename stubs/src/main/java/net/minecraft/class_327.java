// Stand-in for Minecraft's TextRenderer: 6 units a character, and a record of what it draws.
package net.minecraft;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public class class_327 {
    public final List<String> drawn = new ArrayList<>();

    public int method_1727(final String text) {
        return 6 * text.length();
    }

    public int method_27525(final class_2561 text) {
        return method_1727(text.string());
    }

    /**
     * Draws nothing and ignores vertexConsumers, unlike the game's renderer; it only logs the
     * text, its colour and its transformed position.
     */
    public int method_30882(final class_2561 text, final float x, final float y, final int color, final boolean shadow, final Matrix4f matrix, final class_4597 vertexConsumers, final boolean seeThrough, final int backgroundColor, final int light) {
        final Vector3f at = matrix.transformPosition(x, y, 0f, new Vector3f());
        drawn.add(String.format("text \"%s\" colour %06X at %.4f %.4f %.4f%s", text.string(), text.style().color().rgb(),
                at.x, at.y, at.z, RenderSystem.depthWrite ? "" : " (depth writes off)"));
        return (int) x + method_1727(text.string());
    }
}
