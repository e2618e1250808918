/*
 * Derives a config directory path at class load and, on client start, hooks up minimap waypoint
 * handling only if a mod with id "xaerominimap" is loaded.
 */
package com.velradex.votiverp.client;

import com.velradex.votiverp.mods.xaerosminimap.XaerosMinimap;

import java.nio.file.Path;

import lombok.Getter;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_310;

import org.jetbrains.annotations.NotNull;

public final class VotiveRPClientMod implements ClientModInitializer {
    @Getter
    @NotNull private static final Path configDirectory;

    private int tickCounter = 0;
    
    static {
        // Fixed once, at class load, to config/votiverp beneath the directory held in field_1697.
        configDirectory = class_310.method_1551().field_1697.toPath()
                .resolve("config")
                .resolve("votiverp");
    }

    @Override
    public void onInitializeClient() {
        if (FabricLoader.getInstance().isModLoaded("xaerominimap")) {
            XaerosMinimap.register();
        }
    }
}
