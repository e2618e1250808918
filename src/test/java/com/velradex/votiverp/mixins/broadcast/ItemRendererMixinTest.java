package com.velradex.votiverp.mixins.broadcast;

import static com.velradex.votiverp.StandInGame.run;
import static com.velradex.votiverp.StandInGame.runUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ItemRendererMixinTest {
    private static String paper(final String nbt) {
        return "render field_4317 paper " + nbt;
    }

    private static String wanted(final Path image) {
        return paper("{\"broadcast_text\":\"Розыск/Иван\",\"broadcast_type\":\"wanted\",\"broadcast_image\":\"" + image.toUri() + "\"}");
    }

    @Test
    void paperWithBroadcastTextIsDrawnAsAPoster() {
        final String out = run("render field_4322 paper {\"broadcast_text\":\"Hello world/Second\",\"broadcast_type\":\"red\"}");
        assertTrue(out.startsWith("layer minecraft:textures/item/broadcast_red.png (resolves): 8 vertices\n"), out);
        assertTrue(out.contains("text \"H\" colour 4B1911"), out);
        assertTrue(out.contains("text \"ello world\" colour 000000"), out);
        assertTrue(out.contains("text \"S\" colour 4B1911"), out);
        assertTrue(out.contains("(depth writes off)") && out.endsWith("depth writes on\n"), out);
        assertFalse(out.contains("vanilla"), out);
    }

    @Test
    void typePicksTextureAndCapColourWithRedWhenAbsent() {
        for (final String[] type : new String[][]{{"green", "114B19"}, {"violet", "4B114B"}, {"wanted", "000000"}, {"short", "403E36"}}) {
            final String out = run(paper("{\"broadcast_text\":\"Hi\",\"broadcast_type\":\"" + type[0] + "\"}"));
            assertTrue(out.startsWith("layer minecraft:textures/item/broadcast_" + type[0] + ".png (resolves)"), out);
            assertTrue(out.contains("text \"H\" colour " + type[1]), out);
        }
        final String out = run(paper("{\"broadcast_text\":\"Hi\"}"));
        assertTrue(out.startsWith("layer minecraft:textures/item/broadcast_red.png (resolves)") && out.contains("\"H\" colour 4B1911"), out);
    }

    @Test
    void textIsSplitIntoTheTypesBlocksWrappedAndCutAtMaxLines() {
        final String blocks = run(paper("{\"broadcast_text\":\"one/two/three/four\"}"));
        assertTrue(blocks.contains("text \"hree\" colour 000000"), blocks);
        assertFalse(blocks.contains("our\""), blocks);

        // 25 characters of 6 units fit in 150; '^' starts a paragraph.
        final String wrapped = run(paper("{\"broadcast_text\":\"aaaa bbbb cccc dddd eeee ffff^gggg\",\"broadcast_type\":\"short\",\"max_lines\":2}"));
        assertTrue(wrapped.contains("text \"aaa bbbb cccc dddd eeee\" colour 000000"), wrapped);
        assertTrue(wrapped.contains("text \"ffff\" colour 000000"), wrapped);
        assertFalse(wrapped.contains("gggg"), wrapped);
    }

    @Test
    void otherItemsAndPaperWithoutBroadcastTextAreLeftToTheVanillaRenderer() {
        for (final String line : List.of("render field_4317 stone {\"broadcast_text\":\"Hi\"}", paper("{\"broadcast_type\":\"red\"}"), "render field_4317 paper")) {
            assertEquals("drawn by the vanilla renderer\ndepth writes on\n", run(line));
        }
    }

    @Test
    void wantedPosterDrawsTheDownloadedImage(@TempDir final Path directory) throws Exception {
        final Path image = directory.resolve("face.png");
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_ARGB), "png", image.toFile());
        assertFalse(run(wanted(image)).contains("dynamic/"));

        final String out = runUntil(wanted(image), drawn -> drawn.contains("dynamic/"));
        assertTrue(out.matches("(?s).*\nlayer minecraft:dynamic/broadcast_image_\\w+ \\(resolves\\): 4 vertices\n.*"), out);
        assertTrue(out.contains("text \"Р\" colour 2C1202"), out);
    }

    @Test
    void anImageThatCannotBeReadIsLoggedAndThePosterStillDrawn(@TempDir final Path directory) throws Exception {
        final Path note = Files.writeString(directory.resolve("note.txt"), "not an image");
        final ByteArrayOutputStream log = new ByteArrayOutputStream();
        final PrintStream err = System.err;
        System.setErr(new PrintStream(log, true, StandardCharsets.UTF_8));
        try {
            runUntil(wanted(note), drawn -> log.toString(StandardCharsets.UTF_8).contains("ImageIO.read() returned null for URL: " + note.toUri()));
        } finally {
            System.setErr(err);
        }
        final String out = run("tick") + run(wanted(note));
        assertTrue(log.toString(StandardCharsets.UTF_8).contains("[VotiveRP] ImageIO.read() returned null"), log.toString());
        assertFalse(out.contains("dynamic/"), out);
        assertTrue(out.contains("text \"Иван\" colour 000000"), out);
    }
}
