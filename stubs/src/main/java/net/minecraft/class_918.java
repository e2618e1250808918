// Stand-in for Minecraft's ItemRenderer: the vanilla renderer only counts what it draws.
package net.minecraft;

public class class_918 {
    public int vanillaDraws;

    // renderItem
    public void method_23179(final class_1799 stack, final class_809.class_811 renderMode, final boolean leftHanded, final class_4587 matrices, final class_4597 vertexConsumers, final int light, final int overlay, final class_1087 model) {
        vanillaDraws++;
    }
}
