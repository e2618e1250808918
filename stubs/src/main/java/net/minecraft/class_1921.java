// Stand-in for Minecraft's RenderLayer: a layer drawn with one texture.
package net.minecraft;

public record class_1921(class_2960 texture) {
    public static class_1921 method_23689(final class_2960 texture) {
        return new class_1921(texture);
    }
}
