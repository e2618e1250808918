// Stand-in for Minecraft's NativeImage: an image's pixels in ABGR.
package net.minecraft;

public class class_1011 implements AutoCloseable {
    private final class_1012 format;
    private final int width;
    private final int height;
    private int[] pixels;

    public class_1011(final class_1012 format, final int width, final int height, final boolean useStb) {
        this.format = format;
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    /**
     * Nothing is checked here: an x past the width wraps into the next row, where NativeImage
     * throws.
     */
    public void method_4305(final int x, final int y, final int color) {
        pixels[y * width + x] = color;
    }

    public int method_4307() {
        return width;
    }

    public int method_4323() {
        return height;
    }

    public class_1012 method_4318() {
        return format;
    }

    @Override
    public void close() {
        pixels = null;
    }

    public enum class_1012 {
        field_4997
    }
}
