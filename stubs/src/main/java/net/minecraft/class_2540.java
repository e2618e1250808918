// Stand-in for Minecraft's PacketByteBuf: a payload's bytes.
package net.minecraft;

public record class_2540(byte[] bytes) {
    public byte[] method_36132() {
        return bytes.clone();
    }
}
