/*
 * Replaces the normal drawing of one item in the client item renderer when its stack carries
 * broadcast_text. renderBroadcastItem picks a layout by broadcast_type, wraps the slash-separated
 * text into blocks with wrapText, draws a two-sided textured background quad, hands each block to
 * drawTextBlock and then cancels the original call. On the wanted layout it can also draw a
 * picture fetched from the broadcast_image address: getOrLoadImageTexture returns null until
 * loadImageAsync has downloaded the bytes on a background thread and, on the client's own
 * executor, turned them into a registered texture through convertToNativeImage. Two static
 * concurrent maps are the shared state: imageCache maps an address to its texture id, and
 * loadingFutures marks addresses whose download is in flight. A picture therefore appears one or
 * more frames after its first use, and a cached id is dropped and reloaded when the texture
 * manager no longer knows it.
 */
package com.velradex.votiverp.mixins.broadcast;

import com.mojang.blaze3d.systems.RenderSystem;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_1060;
import net.minecraft.class_1087;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1921;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_5251;
import net.minecraft.class_809;
import net.minecraft.class_918;

import org.joml.Quaternionf;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_918.class)
public abstract class ItemRendererMixin {

    /**
     * Background textures for the five layouts; the switch below picks one by broadcast_type, and
     * the red one also serves an empty or unrecognised type.
     */
    @Unique
    private static final class_2960 BROADCAST_TEXTURE_RED = new class_2960("minecraft", "textures/item/broadcast_red.png");

    @Unique
    private static final class_2960 BROADCAST_TEXTURE_GREEN = new class_2960("minecraft", "textures/item/broadcast_green.png");

    @Unique
    private static final class_2960 BROADCAST_TEXTURE_VIOLET = new class_2960("minecraft", "textures/item/broadcast_violet.png");

    @Unique
    private static final class_2960 BROADCAST_TEXTURE_WANTED = new class_2960("minecraft", "textures/item/broadcast_wanted.png");

    @Unique
    private static final class_2960 BROADCAST_TEXTURE_SHORT = new class_2960("minecraft", "textures/item/broadcast_short.png");

    /**
     * Maps an image address to the id of its registered texture; entries are added only by the
     * main-thread task in loadImageAsync and are removed whenever a render finds the id stale.
     */
    @Unique
    private static final Map<String, class_2960> imageCache = new ConcurrentHashMap<>();

    /**
     * Used as a set of addresses whose download is under way; every value is an already completed
     * placeholder, and the entry is removed once the download stage hands back its bytes or null.
     */
    @Unique
    private static final Map<String, CompletableFuture<class_1011>> loadingFutures = new ConcurrentHashMap<>();

    /**
     * Runs at the start of renderItem and can cancel it: matching stacks are drawn entirely here,
     * while each early return leaves the call uncancelled so the item renders as usual.
     */
    @Inject(
            method = "renderItem(Lnet/minecraft/item/ItemStack;Lnet/minecraft/client/render/model/json/ModelTransformation$Mode;ZLnet/minecraft/client/util/math/MatrixStack;Lnet/minecraft/client/render/VertexConsumerProvider;IILnet/minecraft/client/render/model/BakedModel;)V",
            at = @At("HEAD"),
            cancellable = true
    )
    private void renderBroadcastItem(final class_1799 stack, final class_809.class_811 renderMode, final boolean leftHanded, final class_4587 matrices, final class_4597 vertexConsumers, final int light, final int overlay, final class_1087 model, final CallbackInfo ci) {
        // Stacks of any other item return here and render normally.
        if (!stack.method_31574(class_1802.field_8407)) return;

        // A stack of that item without a tag or without broadcast_text also falls through; the
        // later tag reads rely on the tag existing.
        if (!stack.method_7985() || !stack.method_7969().method_10545("broadcast_text")) return;

        String text = stack.method_7969().method_10558("broadcast_text");
        // Each slash starts a new block, e.g. "Title/Body/Footer" gives three parts; text with no
        // slash stays one part and is laid out as a single continuous block below.
        String[] parts = text.split("/");
        String btype = stack.method_7969().method_10558("broadcast_type");
        // An empty type falls back to red; any other unknown value reaches the default branch,
        // which uses the same red layout.
        if (btype.isEmpty()) {
            btype = "red";
        }

        class_2960 texture;
        int capColor;
        int[] maxLines;
        int[] lineHeights;
        float[] startXs;
        float[] startYs;

        // Each layout fixes parallel arrays indexed by block number: how many lines the block may
        // show, its line spacing and its top-left start in text-layer pixels. They are created
        // fresh on every call, so later code may overwrite or replace them without affecting other
        // renders.
        switch (btype) {
            case "green":
                texture = BROADCAST_TEXTURE_GREEN;
                capColor = 0x114B19;
                maxLines = new int[]{17, 4, 4}; lineHeights = new int[]{11, 11, 11};
                startXs = new float[]{-65f, -65f, -65f};
                startYs = new float[]{-81f, -25f, 27f};
                break;
            case "violet":
                texture = BROADCAST_TEXTURE_VIOLET;
                capColor = 0x4B114B;
                maxLines = new int[]{17, 4, 4}; lineHeights = new int[]{11, 11, 11};
                startXs = new float[]{-65f, -65f, -65f};
                startYs = new float[]{-98f, -51f, 8f};
                break;
            case "wanted":
                texture = BROADCAST_TEXTURE_WANTED;
                capColor = 0x000000;
                maxLines = new int[]{2, 2}; lineHeights = new int[]{11, 11};
                startXs = new float[]{-75f, -75f};
                startYs = new float[]{-110f, 70f};
                break;
            case "short":
                texture = BROADCAST_TEXTURE_SHORT;
                capColor = 0x403E36;
                maxLines = new int[]{7}; lineHeights = new int[]{11};
                startXs = new float[]{-65f};
                startYs = new float[]{10f};
                break;
            default:
                texture = BROADCAST_TEXTURE_RED;
                capColor = 0x4B1911;
                maxLines = new int[]{17, 4, 4}; lineHeights = new int[]{11, 11, 11};
                startXs = new float[]{-75f, -75f, -75f};
                startYs = new float[]{-98f, -51f, 8f};
                break;
        }

        // Blocks the layout offers: three for red, green and violet, two for wanted and one for
        // short.
        int numBlocks = maxLines.length;

        List<List<String>> blockLines = new ArrayList<>();
        class_327 textRenderer = class_310.method_1551().field_1772;
        int maxWidthPixels = 150; // 150px max width

        // For single part, use continuous max lines from stack or fallback to total of all blocks
        int continuousMaxLines = 0;
        // Sum of all block limits, e.g. 17 + 4 + 4 = 25 for red, 2 + 2 = 4 for wanted and 7 for
        // short; used only when the text has a single part.
        for (int ml : maxLines) continuousMaxLines += ml;

        if (parts.length == 1) {
            // Copy maxLines data from stack if available, else use total max from defaults
            if (stack.method_7969().method_10545("max_lines")) {
                // An integer max_lines entry on the stack overrides that sum, so one stack can
                // show more or fewer lines than the layout's blocks hold together.
                continuousMaxLines = stack.method_7969().method_10550("max_lines");
            }
            // The arrays are replaced by one-element ones holding the new limit and block 0's
            // spacing and start, so the whole text flows from block 0's position; e.g. red text
            // wraps from (-75, -98) downward for up to 25 lines of 11 px.
            maxLines = new int[]{continuousMaxLines};
            lineHeights = new int[]{lineHeights[0]};
            startXs = new float[]{startXs[0]};
            startYs = new float[]{startYs[0]};
            numBlocks = 1;

            List<String> allLines = wrapText(parts[0].trim(), maxWidthPixels, textRenderer);
            // Truncate to maxLines
            List<String> thisBlock = new ArrayList<>();
            // Lines beyond the limit are discarded here; a limit of zero or less leaves the block
            // empty, so only the background is drawn.
            for (int line = 0; line < continuousMaxLines && line < allLines.size(); line++) {
                thisBlock.add(allLines.get(line));
            }
            blockLines.add(thisBlock); // Block 0
        } else {
            // Wrap each part
            int maxParts = Math.min(parts.length, numBlocks);
            // Parts beyond the layout's block count are ignored, e.g. "a/b/c/d" on red keeps three
            // blocks and short text with a slash keeps only its first part. Lines are not
            // truncated here; drawTextBlock cuts each block to its own limit.
            for (int block = 0; block < maxParts; block++) {
                List<String> lines = wrapText(parts[block].trim(), maxWidthPixels, textRenderer);
                blockLines.add(lines);
            }
        }

        // May be fewer than the layout's blocks when the text has fewer parts; the arrays are read
        // only up to this count.
        int blocksToRender = blockLines.size();

        // Outer push matching the pop just before ci.cancel(); every transform below, including
        // the text layer's nested push, stays inside it.
        matrices.method_22903();

        // Transforms are simulated based on renderMode
        float tx = 0f, ty = 0f, tz = 0f; // translations
        // rx and rz stay zero in every branch; only the Y turn, the translations and the uniform
        // scale vary with the display mode.
        float rx = 0f, ry = 0f, rz = 0f; // rotations
        float sx = 1f, sy = 1f, sz = 1f; // all scales

        // Each display mode gets its own offset, 180° Y turn and uniform scale; modes not listed
        // keep the identity values, and the short layout gets an extra lift only in the last mode
        // checked.
        if (renderMode == class_809.class_811.field_4322) {
            // Translations are written in sixteenths and divided by 16 below, e.g. ty = 7.5
            // becomes 0.46875 along y.
            ty = 7.5f; sz = 1.5f; sy = 1.5f; sx = 1.5f;
        } else if (renderMode == class_809.class_811.field_4321) {
            ty = 7.5f; ry = 180f; sz = 1.5f; sy = 1.5f; sx = 1.5f;
        } else if (renderMode == class_809.class_811.field_4320) {
            ty = 3.5f; tz = -0.05f;
        } else if (renderMode == class_809.class_811.field_4323) {
            ty = 2.0f; tz = -0.05f; ry = 180f;
        } else if (renderMode == class_809.class_811.field_4316) {
            ry = 180f; sz = 2.5f; sy = 2.5f; sx = 2.5f;
        } else if (renderMode == class_809.class_811.field_4317) {
            sz = 1.5f; sy = 1.5f; sx = 1.5f;
        } else if (renderMode == class_809.class_811.field_4318) {
            ty = 5.0f;
        } else if (renderMode == class_809.class_811.field_4319) {
            tz = -0.25f; ry = 180f;
            sz = 3.5f; sy = 3.5f; sx = 3.5f;
            if (btype.equals("short")) {
                ty = 5.0f;
            }
        }

        // Apply transforms: translate, rotate, then scale
        matrices.method_46416(tx / 16f, ty / 16f, tz / 16f);
        // Rotations go X, then Y, then Z after the translation, and the scale is applied last so
        // it does not shrink the translation just made.
        matrices.method_22907(new Quaternionf().rotateX((float) Math.toRadians(rx)));
        matrices.method_22907(new Quaternionf().rotateY((float) Math.toRadians(ry)));
        matrices.method_22907(new Quaternionf().rotateZ((float) Math.toRadians(rz)));
        matrices.method_22905(sx, sy, sz);

        // Background quad
        class_1921 renderLayer = class_1921.method_23689(texture);
        // The background uses the layout texture; the same provider later supplies separate
        // buffers for the picture and the text.
        class_4588 consumer = vertexConsumers.getBuffer(renderLayer);

        // Render the background image on both sides of a plane
        float z = 0.00001f; // Free space for text without depth issues
        // Front
        vertex(consumer, matrices, -0.5f, -0.5f, -z, 0f, 1f, light, overlay, 0f, 1f, 0f);
        // The square spans -0.5 to 0.5 on x and y, and v runs from 1 at the bottom to 0 at the top
        // so the texture appears upright.
        vertex(consumer, matrices,  0.5f, -0.5f, -z, 1f, 1f, light, overlay, 0f, 1f, 0f);
        vertex(consumer, matrices,  0.5f,  0.5f, -z, 1f, 0f, light, overlay, 0f, 1f, 0f);
        vertex(consumer, matrices, -0.5f,  0.5f, -z, 0f, 0f, light, overlay, 0f, 1f, 0f);

        // Back - reversed order to flip
        vertex(consumer, matrices, -0.5f,  0.5f,  z, 0f, 0f, light, overlay, 0f, -1f, 0f);
        vertex(consumer, matrices,  0.5f,  0.5f,  z, 1f, 0f, light, overlay, 0f, -1f, 0f);
        vertex(consumer, matrices,  0.5f, -0.5f,  z, 1f, 1f, light, overlay, 0f, -1f, 0f);
        vertex(consumer, matrices, -0.5f, -0.5f,  z, 0f, 1f, light, overlay, 0f, -1f, 0f);

        // Text rendering
        float textScale = 0.002f;
        // Colours and offsets below are in text-layer pixels; the defaults give the drop cap 1.5x
        // size, a one-pixel shadow toward +x and +y, and a one-pixel doubled pass for faux bold.
        int color = 0x000000; // Black
        int shadowColor = 0xB9B19E;
        float firstLetterScale = 1.5f;
        float firstLetterXOffset = 0f;
        float firstLetterYOffset = -3f;
        float shadowOffsetX = 1f; // Offset shadow to +x and +y
        float shadowOffsetY = 1f;
        float shadowZOffset = -0.0005f; // Behind main, but in front of quad
        float boldOffset = 1f; // Px offset for fake bold overlay

        // Z gaps between the stacked passes: shadows at shadowZOffset, their bold copy at
        // shadowZOffset + boldZOffset, main glyphs at 0.001 and their bold copy at 0.001 +
        // boldZOffset.
        float boldZOffset = 0.0001f; // Z offset for overlay closer to main
        float restTextScale = 1.f;
        float restXOffset = 0f;
        float restYOffset = 0f;
        float maxTextWidth = maxWidthPixels;
        boolean centerText = false;
        // Special for wanted
        if (btype.equals("wanted")) {
            // Text made only of slashes splits into an empty array; then no blocks are built and
            // the heading check sees an empty string.
            String firstPart = parts.length > 0 ? parts[0].trim() : "";
            // Two specific headings switch the wanted layout to a large centred title: first
            // letter at 4.5x, the rest of the first line at 3x, block 0 moved to (-70, -120) and
            // shifted by the rest offsets, the first heading a further 5 px left.
            if (firstPart.equals("Розыск") || firstPart.equals("Пропавший")) {
                capColor = 0x2C1202;
                firstLetterScale = 4.5f; // Much larger ~3x
                firstLetterXOffset = 0f;
                firstLetterYOffset = 0f;
                startXs[0] = -70f;
                startYs[0] = -120f; // Move up into border approx
                restTextScale = 3f;
                restXOffset = -4f;
                restYOffset = 10f;
                centerText = true;
                if (firstPart.equals("Розыск")) {
                    restXOffset -= 5f;
                }
                // Wider z gaps (0.01 and -0.01 instead of 0.0001 and -0.0005) keep the large
                // title's passes apart.
                boldZOffset = 0.01f; // For main
                shadowZOffset = -0.01f;
            }
        }

        // Disable depth writes for text transparency
        boolean depthMaskDisabled = false;
        // Depth writes are turned off only for the first two display modes checked above, and the
        // finally below turns them back on even if drawing throws.
        if (renderMode == class_809.class_811.field_4322 || renderMode == class_809.class_811.field_4321) {
            RenderSystem.depthMask(false);
            depthMaskDisabled = true;
        }

        try {
            // Push for text layer
            matrices.method_22903();
            // The inner try keeps the text layer's push and pop paired if any drawing call throws.
            try {
                // Apply to textLayer: translate Z before scale, matching quad Z
                matrices.method_22904(0, 0, -z + 0.001);
                // The negative y scale flips the axis so text coordinates grow downward; at 0.002
                // per pixel the quad spans -250 to 250 pixels and the 150 px wrap width covers 0.3
                // of it. The z shift of -z + 0.001 places the layer at 0.00099 in quad units.
                matrices.method_22905(textScale, -textScale, textScale);

                // Render image if for wanted and image present
                class_2960 imageId = null;
                String imageUrl = "";
                boolean isSkin = false;
                // Only wanted stacks with a broadcast_image entry get a picture; the address is
                // both the cache key and the download source.
                if (btype.equals("wanted") && stack.method_7969().method_10545("broadcast_image")) {
                    imageUrl = stack.method_7969().method_10558("broadcast_image");
                    // Addresses with this prefix are drawn from two sub-regions of the texture
                    // instead of the whole image.
                    isSkin = imageUrl.startsWith("https://skins.broadcast-host.example/SKIN/STORAGE/");
                    // Null until download and registration have finished, so the first frames for
                    // a new address show text only.
                    imageId = getOrLoadImageTexture(imageUrl);
                    if (imageId != null) {
                        // Re-validate texture still exists before using it
                        try {
                            class_1060 texManager = class_310.method_1551().method_1531();
                            // A cached id the texture manager no longer knows is dropped from the
                            // cache, so the next call to getOrLoadImageTexture starts a fresh
                            // load.
                            if (texManager == null || texManager.method_4619(imageId) == null) {
                                System.err.println("[VotiveRP] Texture ID is invalid or deleted: " + imageId + " for URL: " + imageUrl);
                                imageCache.remove(imageUrl);
                                imageId = null;
                            }
                        } catch (Exception e) {
                            System.err.println("[VotiveRP] Exception while validating texture: " + imageId);
                            e.printStackTrace();
                            imageId = null;
                        }
                    }

                    if (imageId != null) {
                        try {
                            // The picture is a 129 by 129 pixel square from (-59, -70) to (70, 59)
                            // in text-layer pixels, with the four corners given bottom-left first.
                            float imgX = -59f; // -75 + 16
                            float imgY = -70f;
                            float imgWidth = 129f; // 144 - 15
                            float imgHeight = 129f; // 144 - 15
                            class_1921 imgLayer = class_1921.method_23689(imageId);
                            class_4588 imgConsumer = vertexConsumers.getBuffer(imgLayer);

                            if (isSkin) {
                                // Base skin layer.
                                float minU_base = 16f / 128f;
                                // Texture coordinates are fractions of a 128 by 64 sheet: the base
                                // layer takes u 16/128 = 0.125 to 32/128 = 0.25 and v 8/64 = 0.125
                                // to 16/64 = 0.25.
                                float maxU_base = 32f / 128f;
                                float minV = 8f / 64f;
                                float maxV = 16f / 64f;
                                vertex(imgConsumer, matrices, imgX, imgY + imgHeight, 0.001f, minU_base, maxV, light, overlay, 0f, -1f, 0f);
                                vertex(imgConsumer, matrices, imgX + imgWidth, imgY + imgHeight, 0.001f, maxU_base, maxV, light, overlay, 0f, -1f, 0f);
                                vertex(imgConsumer, matrices, imgX + imgWidth, imgY, 0.001f, maxU_base, minV, light, overlay, 0f, -1f, 0f);
                                vertex(imgConsumer, matrices, imgX, imgY, 0.001f, minU_base, minV, light, overlay, 0f, -1f, 0f);

                                // Outer hat layer.
                                float minU_hat = 80f / 128f;
                                // The hat layer repeats the same square 0.001 further along z,
                                // using u 80/128 = 0.625 to 96/128 = 0.75 with the same v range.
                                float maxU_hat = 96f / 128f;
                                vertex(imgConsumer, matrices, imgX, imgY + imgHeight, 0.002f, minU_hat, maxV, light, overlay, 0f, -1f, 0f);
                                vertex(imgConsumer, matrices, imgX + imgWidth, imgY + imgHeight, 0.002f, maxU_hat, maxV, light, overlay, 0f, -1f, 0f);
                                vertex(imgConsumer, matrices, imgX + imgWidth, imgY, 0.002f, maxU_hat, minV, light, overlay, 0f, -1f, 0f);
                                vertex(imgConsumer, matrices, imgX, imgY, 0.002f, minU_hat, minV, light, overlay, 0f, -1f, 0f);
                            } else {
                                // Any other image is stretched over the full 0 to 1 texture range
                                // whatever its aspect ratio.
                                vertex(imgConsumer, matrices, imgX, imgY + imgHeight, 0.001f, 0f, 1f, light, overlay, 0f, -1f, 0f);
                                vertex(imgConsumer, matrices, imgX + imgWidth, imgY + imgHeight, 0.001f, 1f, 1f, light, overlay, 0f, -1f, 0f);
                                vertex(imgConsumer, matrices, imgX + imgWidth, imgY, 0.001f, 1f, 0f, light, overlay, 0f, -1f, 0f);
                                vertex(imgConsumer, matrices, imgX, imgY, 0.001f, 0f, 0f, light, overlay, 0f, -1f, 0f);
                            }
                        } catch (Exception e) {
                            System.err.println("[VotiveRP] Exception while rendering image texture: " + imageId);
                            e.printStackTrace();
                            // Continue rendering text anyway
                        }
                    }
                }

                // Render each block in its own coordinate space (start from top)
                for (int block = 0; block < blocksToRender; block++) {
                    // On wanted only the first block gets the drop cap; on every other layout each
                    // rendered block does, since a single-part text produces only block 0.
                    boolean useDropCap = btype.equals("wanted") ? (block == 0) : (parts.length > 1 || block == 0);
                    List<String> lines = blockLines.get(block);

                    // Only block 0 receives the title scale and offsets; later blocks draw the
                    // rest of their first line at normal size with no shift.
                    drawTextBlock(lines, startXs[block], startYs[block], maxLines[block], lineHeights[block],
                            textRenderer, matrices, vertexConsumers,
                            color, shadowColor, capColor, shadowOffsetX, shadowOffsetY, light,
                            firstLetterScale, firstLetterXOffset, firstLetterYOffset, shadowZOffset,
                            boldOffset, boldZOffset, useDropCap, block == 0 ? restTextScale : 1f,
                            block == 0 ? restXOffset : 0f, block == 0 ? restYOffset : 0f,
                            maxTextWidth, centerText);
                }
            } finally {
                matrices.method_22909(); // Pop textLayer push
            }
        } finally {
            // Restore depth writes
            if (depthMaskDisabled) {
                RenderSystem.depthMask(true);
            }
        }

        // End matrices push
        matrices.method_22909();

        // Cancelling stops the normal renderer from drawing the item model as well; the matrix
        // stack and depth mask are already back to their state on entry.
        ci.cancel();
    }

    /**
     * Returns the texture id for an address if it is registered and still known to the texture
     * manager; otherwise makes sure one background load is running and returns null, so callers
     * retry on later frames.
     */
    @Unique
    private static class_2960 getOrLoadImageTexture(String url) {
        // Check if already cached
        class_2960 id = imageCache.get(url);
        if (id != null) {
            // Validate that texture still exists
            try {
                class_1060 texManager = class_310.method_1551().method_1531();
                // A stale id, or any exception during the lookup, removes the cache entry and
                // falls through to start a new load.
                if (texManager != null && texManager.method_4619(id) != null) {
                    return id; // Texture is still valid
                }
                // Texture was deleted, remove from cache
                imageCache.remove(url);
            } catch (Exception e) {
                // Texture doesn't exist anymore, remove from cache
                imageCache.remove(url);
            }
        }

        // Check if already loading
        CompletableFuture<class_1011> future = loadingFutures.putIfAbsent(url, CompletableFuture.completedFuture(null)); // placeholder to indicate loading started
        // putIfAbsent returns null only for the caller that inserted the marker, so repeated or
        // concurrent calls start loadImageAsync once while a load is in flight.
        if (future == null) {
            // Start loading
            loadImageAsync(url);
        }

        // Also returned while another call's load is running; once a failed load clears its
        // marker, the next call starts a new attempt.
        return null; // Not ready yet
    }

    // The address comes from item data, so no local files, other schemes, this machine or its local network.
    @Unique
    private static boolean isPublicWebAddress(String url) {
        // Failure to parse the address or resolve its host throws an IOException subtype, which
        // rejects it.
        try {
            URL address = new URL(url);
            // Only http and https pass; every other scheme is refused before any host lookup.
            if (!address.getProtocol().equals("http") && !address.getProtocol().equals("https")) {
                return false;
            }
            // Every address the host name resolves to must pass, so one local or private result
            // rejects the whole address.
            for (InetAddress host : InetAddress.getAllByName(address.getHost())) {
                // Rejects wildcard, loopback, link-local and site-local addresses, plus IPv6
                // addresses whose first byte is 0xfc or 0xfd: 0xfd & 0xfe = 0xfc matches, 0xfe &
                // 0xfe = 0xfe does not.
                if (host.isAnyLocalAddress() || host.isLoopbackAddress() || host.isLinkLocalAddress() || host.isSiteLocalAddress()
                        || (host instanceof Inet6Address && (host.getAddress()[0] & 0xfe) == 0xfc)) {
                    return false;
                }
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Fetches the bytes on the default async pool, then schedules decoding and texture
     * registration on the client's executor; the loadingFutures marker is removed once the
     * download stage completes, before that scheduled task runs.
     */
    @Unique
    private static void loadImageAsync(String url) {
        // Load bytes in background thread
        CompletableFuture<byte[]> future = CompletableFuture.supplyAsync(() -> {
            // The address check runs on the background thread because it resolves the host name.
            if (!isPublicWebAddress(url)) {
                System.err.println("[VotiveRP] Refused image URL (only http or https on a public host): " + url);
                return null;
            }
            try (InputStream in = new URL(url).openStream()) {
                // Reads at most one byte past the limit of 10 * 1024 * 1024 = 10,485,760 bytes, so
                // a larger body is detected after 10,485,761 bytes without reading the rest.
                byte[] bytes = in.readNBytes(10 * 1024 * 1024 + 1); // Max 10MB
                if (bytes == null || bytes.length == 0) {
                    System.err.println("[VotiveRP] Failed to read bytes from URL: " + url);
                    return null;
                }
                if (bytes.length > 10 * 1024 * 1024) {
                    System.err.println("[VotiveRP] Image too large (over 10MB) for URL: " + url);
                    return null;
                }
                return bytes;
            } catch (IOException e) {
                System.err.println("[VotiveRP] IOException while loading bytes from URL: " + url);
                e.printStackTrace();
                return null;
            } catch (Exception e) {
                System.err.println("[VotiveRP] Unexpected exception while loading bytes from URL: " + url);
                e.printStackTrace();
                return null;
            }
        });

        // Runs after the download stage; null or empty bytes only clear the marker, so a later
        // call can retry.
        future.thenAccept(bytes -> {
            try {
                if (bytes != null && bytes.length > 0) {
                    // Create texture on main thread
                    class_310.method_1551().execute(() -> {
                        // The thread name is logged to show which thread creates the texture.
                        String threadName = Thread.currentThread().getName();
                        System.out.println("[VotiveRP] [" + threadName + "] Starting texture creation for URL: " + url);

                        class_1011 image = null;
                        try {
                            // Double-check not already cached
                            if (imageCache.containsKey(url)) {
                                System.out.println("[VotiveRP] Texture already registered for URL (skipping): " + url);
                                return;
                            }

                            // Validate bytes
                            if (bytes.length > 10 * 1024 * 1024) { // Max 10MB
                                System.err.println("[VotiveRP] Image too large: " + bytes.length + " bytes for URL: " + url);
                                return;
                            }

                            System.out.println("[VotiveRP] [" + threadName + "] Loading image from bytes for URL: " + url);

                            // Load and convert image
                            BufferedImage bufferedImage = null;
                            try {
                                bufferedImage = ImageIO.read(new ByteArrayInputStream(bytes));
                                // ImageIO returns null when no installed reader recognises the
                                // bytes, ending the task without caching anything.
                                if (bufferedImage == null) {
                                    System.err.println("[VotiveRP] ImageIO.read() returned null for URL: " + url);
                                    return;
                                }
                                System.out.println("[VotiveRP] Successfully loaded BufferedImage: " +
                                        bufferedImage.getWidth() + "x" + bufferedImage.getHeight());

                                // Convert BufferedImage to NativeImage
                                image = convertToNativeImage(bufferedImage);
                                System.out.println("[VotiveRP] Successfully converted to NativeImage");
                            } catch (Exception readEx) {
                                System.err.println("[VotiveRP] Failed to load/convert image for URL: " + url);
                                readEx.printStackTrace();
                                return;
                            }
                            if (image == null) {
                                System.err.println("[VotiveRP] NativeImage.read() returned null for URL: " + url);
                                return;
                            }

                            // Validate image dimensions
                            if (image.method_4307() <= 0 || image.method_4323() <= 0) {
                                System.err.println("[VotiveRP] Invalid image dimensions: " +
                                        image.method_4307() + "x" + image.method_4323() + " for URL: " + url);
                                image.close();
                                return;
                            }
                            // Each early exit before the texture is built closes the image itself,
                            // since nothing else owns it yet.
                            if (image.method_4318() == null) {
                                System.err.println("[VotiveRP] Invalid image format (null) for URL: " + url);
                                image.close();
                                return;
                            }

                            class_1060 texManager = class_310.method_1551().method_1531();
                            if (texManager == null) {
                                System.err.println("[VotiveRP] TextureManager is null, cannot register texture for URL: " + url);
                                image.close();
                                return;
                            }

                            // Create and register texture - this can only be done on render thread
                            class_1043 texture = new class_1043(image);
                            // Don't manually close image - dynamic texture takes ownership

                            // Named after the URL's hash, so each image gets a texture of its own
                            String textureName = "broadcast_image_" + Integer.toHexString(url.hashCode());
                            // The name is "broadcast_image_" plus the hex hash of the address,
                            // e.g. a hash of 255 gives broadcast_image_ff; the returned id is what
                            // the cache stores.
                            class_2960 id = texManager.method_4617(textureName, texture);
                            if (id == null) {
                                System.err.println("[VotiveRP] Failed to register dynamic texture for URL: " + url + " - registerDynamicTexture returned null");
                                texture.close();
                                return;
                            }

                            // Atomically add to cache if not already present
                            class_2960 existingId = imageCache.putIfAbsent(url, id);
                            // Because the marker is cleared before this task runs, a second load
                            // for the same address can finish first; putIfAbsent keeps that
                            // earlier id and this texture is closed.
                            if (existingId != null) {
                                // Another thread already registered this texture, clean up
                                System.out.println("[VotiveRP] Texture was registered by another thread, cleaning up duplicate for URL: " + url);
                                texture.close();
                                return;
                            }

                            System.out.println("[VotiveRP] Successfully registered texture: " + id + " for URL: " + url);

                        } catch (Exception e) {
                            System.err.println("[VotiveRP] Exception while creating/registering texture for URL: " + url);
                            e.printStackTrace();
                            if (image != null) {
                                try {
                                    image.close();
                                } catch (Exception closeEx) {
                                    System.err.println("[VotiveRP] Failed to close NativeImage after failure");
                                    closeEx.printStackTrace();
                                }
                            }
                        }
                    });
                }
            } finally {
                // Always remove from loading futures
                loadingFutures.remove(url);
            }
        });
    }

    /**
     * Draws up to maxLines lines of one block from (startX, startY), one every lineHeight pixels.
     * Each line gets a shadow from the stripped text, offset by the shadow offsets, and the
     * coloured text; with useDropCap the first line's first character is drawn enlarged in
     * capColor with a doubled bold pass.
     */
    @Unique
    private void drawTextBlock(List<String> lines, float startX, float startY, int maxLines, int lineHeight, class_327 textRenderer, class_4587 matrices, class_4597 vertexConsumers, int color, int shadowColor, int capColor, float shadowOffsetX, float shadowOffsetY, int light, float firstLetterScale, float firstLetterXOffset, float firstLetterYOffset, float shadowZOffset, float boldOffset, float boldZOffset, boolean useDropCap, float restTextScale, float restXOffset, float restYOffset, float maxTextWidth, boolean center) {
        // Lines past the block's limit are never drawn, e.g. green block 1 with six wrapped lines
        // shows only four.
        for (int i = 0; i < Math.min(maxLines, lines.size()); i++) {
            String line = lines.get(i);
            // Blank lines from empty paragraphs draw nothing but still take up their row, since y
            // comes from the index.
            if (line.isEmpty()) continue;

            // E.g. red block 1 starts at -51, so its third line (i = 2) sits at -51 + 2 * 11 =
            // -29.
            float y = startY + i * lineHeight;
            float x = startX;

            if (i == 0 && useDropCap) { // Drop cap for first char with fake bold overlay
                // The line is non-empty here, so substring(0, 1) cannot fail.
                String firstChar = line.substring(0, 1);
                String shadowFirstChar = stripMCFormatting(firstChar); // Strip codes for shadow

                class_2561 firstText = class_2561.method_43470(firstChar).method_27694(style ->
                        style.method_27703(class_5251.method_27717(capColor)));
                class_2561 firstShadow = class_2561.method_43470(shadowFirstChar).method_27694(style ->
                        style.method_27703(class_5251.method_27717(shadowColor)));

                float origWidth = textRenderer.method_27525(firstText);
                // Width the enlarged letter takes including its bold shift: a 6 px glyph at scale
                // 1.5 with boldOffset 1 takes (6 + 1) * 1.5 = 10.5 px, and the rest of the line
                // starts there.
                float scaledWidth = origWidth * firstLetterScale + boldOffset * firstLetterScale; // Approximate scaled width with bold
                String rest = line.substring(1);
                float restWidth = textRenderer.method_1727(rest) * restTextScale; // Scaled width for rest
                // Centring uses the full scaled width: with startX -70, maxTextWidth 150 and a
                // total of 90 px, x = -70 + (150 - 90) / 2 = -40.
                if (center) {
                    float totalWidth = scaledWidth + restWidth;
                    x = startX + (maxTextWidth - totalWidth) / 2f;
                }

                // Shadow first char (offset, scaled) - rendered behind
                matrices.method_22903();
                // Four passes draw the letter, two shadow copies and two coloured copies, each
                // pair one boldOffset apart on x; every pass pushes, scales about its own origin
                // and pops so the scale does not leak into the next.
                matrices.method_46416(x + firstLetterXOffset + shadowOffsetX + boldOffset, y + firstLetterYOffset + shadowOffsetY, shadowZOffset);
                matrices.method_22905(firstLetterScale, firstLetterScale, 1f);
                textRenderer.method_30882(firstShadow, 0f, 0f, 0xFFFFFF, false, matrices.method_23760().method_23761(), vertexConsumers, false, 0, light);
                matrices.method_22909();

                // Bold overlay shadow for first char (same color, offset for fake bold) - rendered slightly behind
                matrices.method_22903();
                matrices.method_46416(x + firstLetterXOffset + shadowOffsetX, y + firstLetterYOffset + shadowOffsetY, shadowZOffset + boldZOffset);
                matrices.method_22905(firstLetterScale, firstLetterScale, 1f);
                textRenderer.method_30882(firstShadow, 0f, 0f, 0xFFFFFF, false, matrices.method_23760().method_23761(), vertexConsumers, false, 0, light);
                matrices.method_22909();

                // Main first char in cap color - rendered in front
                matrices.method_22903();
                // Coloured copies sit at z 0.001 and 0.001 + boldZOffset, in front of both shadow
                // copies.
                matrices.method_46416(x + firstLetterXOffset + boldOffset, y + firstLetterYOffset, 0.001f);
                matrices.method_22905(firstLetterScale, firstLetterScale, 1f);
                textRenderer.method_30882(firstText, 0f, 0f, 0xFFFFFF, false, matrices.method_23760().method_23761(), vertexConsumers, false, 0, light);
                matrices.method_22909();

                // Bold overlay main for first char (same color, offset for boldness) - rendered slightly in front
                matrices.method_22903();
                matrices.method_46416(x + firstLetterXOffset, y + firstLetterYOffset, boldZOffset + 0.001f);
                matrices.method_22905(firstLetterScale, firstLetterScale, 1f);
                textRenderer.method_30882(firstText, 0f, 0f, 0xFFFFFF, false, matrices.method_23760().method_23761(), vertexConsumers, false, 0, light);
                matrices.method_22909();

                // Rest of line (offset right, scaled, with shadow)
                String shadowRest = stripMCFormatting(rest); // Strip codes for shadow
                // A one-character line has an empty rest and ends after the drop cap.
                if (!rest.isEmpty()) {
                    class_2561 restText = class_2561.method_43470(rest).method_27694(style ->
                            style.method_27703(class_5251.method_27717(color)));
                    class_2561 restShadow = class_2561.method_43470(shadowRest).method_27694(style ->
                            style.method_27703(class_5251.method_27717(shadowColor)));

                    // The rest begins right after the enlarged letter, shifted by the title
                    // offsets when given.
                    float restX = x + scaledWidth + restXOffset;
                    float restY = y + restYOffset;

                    // Shadow for rest with scale
                    matrices.method_22903();
                    matrices.method_46416(0f, 0f, shadowZOffset);
                    matrices.method_22905(restTextScale, restTextScale, 1f);
                    // Coordinates are divided by the scale because the scale is applied before
                    // drawing, e.g. restX 30 at scale 3 is passed as 10 and lands back at 30; the
                    // shadow offset is divided too so it stays one unscaled pixel.
                    textRenderer.method_30882(restShadow, (restX + shadowOffsetX) / restTextScale, (restY + shadowOffsetY) / restTextScale, 0xFFFFFF, false, matrices.method_23760().method_23761(), vertexConsumers, false, 0, light);
                    matrices.method_22909();

                    // Main rest with scale
                    matrices.method_22903();
                    // The main rest pass adds no z shift, so it lies between the shadows at
                    // shadowZOffset and the drop-cap copies at 0.001.
                    matrices.method_22905(restTextScale, restTextScale, 1f);
                    textRenderer.method_30882(restText, restX / restTextScale, restY / restTextScale, 0xFFFFFF, false, matrices.method_23760().method_23761(), vertexConsumers, false, 0, light);
                    matrices.method_22909();
                }
            } else {
                String shadowLine = stripMCFormatting(line); // Strip codes for shadow
                // Width is measured on the stripped text so formatting codes do not skew the
                // centring.
                float lineWidth = textRenderer.method_1727(shadowLine);
                if (center) {
                    x = startX + (maxTextWidth - lineWidth) / 2f;
                }

                // Shadow (slightly behind)
                matrices.method_22903();
                matrices.method_46416(0f, 0f, shadowZOffset);
                class_2561 lineShadow = class_2561.method_43470(shadowLine).method_27694(style ->
                        style.method_27703(class_5251.method_27717(shadowColor)));
                // The shadow is drawn from the stripped line in shadowColor, while the main pass
                // below keeps any formatting codes.
                textRenderer.method_30882(lineShadow, x + shadowOffsetX, y + shadowOffsetY, 0xFFFFFF, false, matrices.method_23760().method_23761(), vertexConsumers, false, 0, light);
                matrices.method_22909();

                // Main text
                class_2561 lineText = class_2561.method_43470(line).method_27694(style ->
                        style.method_27703(class_5251.method_27717(color)));
                textRenderer.method_30882(lineText, x, y, 0xFFFFFF, false, matrices.method_23760().method_23761(), vertexConsumers, false, 0, light);
            }
        }
    }

    /**
     * Greedy word wrap: '^' forces a line break and words are packed onto a line while its
     * measured width stays within maxWidth. A single word wider than the limit is kept whole on
     * its own line.
     */
    @Unique
    private List<String> wrapText(String text, int maxWidth, class_327 renderer) {
        List<String> lines = new ArrayList<>();
        // '^' is escaped because split takes a regex; split drops trailing empty pieces, so "a^"
        // yields only a, while "a^^b" yields a, an empty line and b.
        String[] paragraphs = text.split("\\^");
        for (String para : paragraphs) {
            if (para.isEmpty()) {
                lines.add("");
                continue;
            }
            String[] words = para.split(" ");
            StringBuilder currentLine = new StringBuilder();
            for (String word : words) {
                // Runs of spaces produce empty words, which are skipped so they never add extra
                // spaces.
                if (word.isEmpty()) continue;
                String temp = currentLine.length() > 0 ? currentLine + " " + word : word;
                // E.g. with maxWidth 150, "one two" measuring 40 px is kept, while a word that
                // would push the candidate past 150 px starts the next line instead.
                if (renderer.method_1727(temp) <= maxWidth) {
                    currentLine = new StringBuilder(temp);
                } else {
                    // Without this check a word too wide for an empty line would emit an empty
                    // line before it.
                    if (currentLine.length() > 0) {
                        lines.add(currentLine.toString());
                    }
                    currentLine = new StringBuilder(word);
                }
            }
            if (currentLine.length() > 0) {
                lines.add(currentLine.toString());
            }
        }
        return lines;
    }

    @Unique
    private String stripMCFormatting(String input) {
        // Removes § followed by one format or colour character (0-9, a-f, k-o or r, either case),
        // e.g. "§aHi§r" becomes "Hi"; a lone § or one followed by any other character stays.
        return input.replaceAll("§[0-9a-fk-orA-FK-OR]", "");
    }

    /**
     * Copies every pixel of a decoded image into a new native image of the same size; the caller
     * owns the result and must close it or hand it to a texture.
     */
    @Unique
    private static class_1011 convertToNativeImage(BufferedImage bufferedImage) {
        int width = bufferedImage.getWidth();
        int height = bufferedImage.getHeight();

        // A NativeImage of the same size, filled below
        class_1011 nativeImage = new class_1011(class_1011.class_1012.field_4997, width, height, false);

        // Convert pixel by pixel
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // getRGB yields packed ARGB in the default RGB colour space whatever the source
                // format.
                int rgb = bufferedImage.getRGB(x, y);

                // Extract RGBA components
                int alpha = (rgb >> 24) & 0xFF;
                // The channels are repacked with red and blue swapped, e.g. ARGB 0x80FF8000
                // becomes 0x800080FF.
                int red = (rgb >> 16) & 0xFF;
                int green = (rgb >> 8) & 0xFF;
                int blue = rgb & 0xFF;

                // NativeImage uses ABGR format: 0xAABBGGRR
                int abgr = (alpha << 24) | (blue << 16) | (green << 8) | red;

                // If no alpha, assume fully opaque (alpha = 0xFF)
                if (!bufferedImage.getColorModel().hasAlpha()) {
                    // Images without an alpha channel are forced fully opaque.
                    abgr = (0xFF << 24) | (blue << 16) | (green << 8) | red;
                }

                nativeImage.method_4305(x, y, abgr);
            }
        }

        return nativeImage;
    }

    /**
     * Emits one vertex: the position goes through the current matrix entry, the colour is opaque
     * white (1, 1, 1, 1), then u/v, overlay, light and the normal transformed with the same entry;
     * callers supply four vertices per quad.
     */
    @Unique
    private void vertex(final class_4588 consumer, final class_4587 matrices, final float x, final float y, final float z, final float u, final float v, final int light, final int overlay, final float nx, final float ny, final float nz) {
        final class_4587.class_4665 entry = matrices.method_23760();
        consumer.method_22918(entry.method_23761(), x, y, z)
                .method_22915(1f, 1f, 1f, 1f)
                .method_22913(u, v)
                .method_22922(overlay)
                .method_22916(light)
                .method_23763(entry.method_23762(), nx, ny, nz)
                .method_1344();
    }
}
