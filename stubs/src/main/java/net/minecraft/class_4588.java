// Stand-in for Minecraft's VertexConsumer: records where the vertices of its layer land.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

public class class_4588 {
    public final List<Vector3f> vertices = new ArrayList<>();

    public class_4588 method_22918(final Matrix4f matrix, final float x, final float y, final float z) {
        vertices.add(matrix.transformPosition(x, y, z, new Vector3f()));
        return this;
    }

    /**
     * Like the setters below it, this drops its argument; the game's consumers write these values
     * into the vertex.
     */
    public class_4588 method_22915(final float red, final float green, final float blue, final float alpha) {
        return this;
    }

    public class_4588 method_22913(final float u, final float v) {
        return this;
    }

    public class_4588 method_22922(final int overlay) {
        return this;
    }

    public class_4588 method_22916(final int light) {
        return this;
    }

    public class_4588 method_23763(final Matrix3f matrix, final float x, final float y, final float z) {
        return this;
    }

    public void method_1344() {
    }
}
