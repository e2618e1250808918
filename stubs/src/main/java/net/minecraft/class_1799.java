// Stand-in for Minecraft's ItemStack: an item and its NBT.
package net.minecraft;

public class class_1799 {
    private final class_1792 item;
    private class_2487 nbt;

    public class_1799(final class_1792 item) {
        this.item = item;
    }

    public boolean method_31574(final class_1792 item) {
        return this.item == item;
    }

    /**
     * This stub counts an empty compound as NBT; Minecraft's hasNbt also needs it non-empty.
     */
    public boolean method_7985() {
        return nbt != null;
    }

    public class_2487 method_7969() {
        return nbt;
    }

    public void method_7980(final class_2487 nbt) {
        this.nbt = nbt;
    }
}
