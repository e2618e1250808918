package com.velradex.votiverp;

import net.minecraft.class_2960;

import org.jetbrains.annotations.NotNull;

public final class VotiveRPMod {
    // Identifiers of the mod's own channels and resources live in its namespace.
    @NotNull
    public static class_2960 createIdentifier(@NotNull final String path) {
        return new class_2960("votiverp", path);
    }
}
