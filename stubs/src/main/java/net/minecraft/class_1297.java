// Stand-in for Minecraft's Entity: an entity with its bounding box.
package net.minecraft;

public class class_1297 {
    private final class_238 box;

    public class_1297(final class_238 box) {
        this.box = box;
    }

    // getVisibilityBoundingBox: the box that decides whether the entity is drawn.
    public class_238 method_5830() {
        return box;
    }
}
