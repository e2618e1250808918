// Stand-in for Minecraft's NativeImageBackedTexture: a texture that owns its image.
package net.minecraft;

public class class_1043 implements AutoCloseable {
    private final class_1011 image;

    public class_1043(final class_1011 image) {
        this.image = image;
    }

    @Override
    public void close() {
        image.close();
    }
}
