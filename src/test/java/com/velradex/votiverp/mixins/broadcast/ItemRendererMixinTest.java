/*
 * Checks the paper poster rendering in the booted game: each test sends a render command with an
 * item and its NBT as JSON, then reads the printed layers, text runs and depth-write state. A
 * paper with broadcast_text is drawn as a poster whose texture and first-letter colour follow
 * broadcast_type. Other items go to the vanilla renderer. One HTTP server, started before all
 * tests and stopped after them, serves files from a class-wide temporary directory, so the wanted
 * poster's download, an unreadable image and refused URLs can be followed through the log captured
 * from standard error.
 */
package com.velradex.votiverp.mixins.broadcast;

import static com.velradex.votiverp.StandInGame.run;
import static com.velradex.votiverp.StandInGame.runUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ItemRendererMixinTest {
    @TempDir
    static Path served;
    private static HttpServer imageHost;
    // This machine's address outside loopback and the local network stands for a public image host.
    private static String publicHost;

    @BeforeAll
    static void startImageHost() throws IOException {
        // Port 0 lets the system choose a free port, which url() reads back. A backlog of 0 takes
        // the system default.
        imageHost = HttpServer.create(new InetSocketAddress(0), 0);
        imageHost.createContext("/", exchange -> {
            // The request path without its leading slash names a file in served, so /face.png
            // reads served/face.png. A missing file makes readAllBytes throw before any response
            // is sent.
            final byte[] body = Files.readAllBytes(served.resolve(exchange.getRequestURI().getPath().substring(1)));
            // The headers must go out before the body, and the exact length tells the client how
            // many bytes to read.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        imageHost.start();
        // Takes the first IPv4 address that is neither loopback, site-local nor link-local. With
        // none, orElseThrow fails the setup, so every test in the class fails.
        publicHost = NetworkInterface.networkInterfaces().flatMap(NetworkInterface::inetAddresses)
                .filter(address -> address instanceof Inet4Address && !address.isLoopbackAddress() && !address.isSiteLocalAddress() && !address.isLinkLocalAddress())
                .findFirst().orElseThrow().getHostAddress();
    }

    @AfterAll
    static void stopImageHost() {
        imageHost.stop(0);
    }

    private static String paper(final String nbt) {
        return "render field_4317 paper " + nbt;
    }

    private static String wanted(final String url) {
        // The text has two blocks split at '/', Розыск and Иван. The tests look for the capped
        // first letter Р or for the second block Иван.
        return paper("{\"broadcast_text\":\"Розыск/Иван\",\"broadcast_type\":\"wanted\",\"broadcast_image\":\"" + url + "\"}");
    }

    private static String url(final String host, final String file) {
        return "http://" + host + ":" + imageHost.getAddress().getPort() + "/" + file;
    }

    private static Path png(final Path directory) throws IOException {
        final Path image = directory.resolve("face.png");
        // A blank 4 by 4 ARGB image is enough for ImageIO to read back. The file is always named
        // face.png, so a second call into the same directory overwrites it.
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_ARGB), "png", image.toFile());
        return image;
    }

    // Renders the poster until the log shows the line, then once more after the game thread's work.
    private static String renderUntilLogged(final String url, final String line) throws InterruptedException {
        final ByteArrayOutputStream log = new ByteArrayOutputStream();
        final PrintStream err = System.err;
        // Autoflush makes each line the mod prints visible in the buffer as soon as it is written.
        System.setErr(new PrintStream(log, true, StandardCharsets.UTF_8));
        // The predicate ignores the render output it is handed and searches only the captured log,
        // so it can be called with null below.
        final Predicate<String> logged = drawn -> log.toString(StandardCharsets.UTF_8).contains(line);
        try {
            runUntil(wanted(url), logged);
        } finally {
            // Restored in finally, so a failing or interrupted run does not leave later tests
            // writing into this buffer.
            System.setErr(err);
        }
        // If the line never appeared within runUntil's limit, the test fails and shows the whole
        // captured log.
        assertTrue(logged.test(null), log.toString(StandardCharsets.UTF_8));
        // The returned text joins the tick's output with that of the new render.
        return run("tick") + run(wanted(url));
    }

    @Test
    void paperWithBroadcastTextIsDrawnAsAPoster() {
        final String out = run("render field_4322 paper {\"broadcast_text\":\"Hello world/Second\",\"broadcast_type\":\"red\"}");
        // A poster starts with its type's texture layer of 8 vertices. The first letter of each
        // block is drawn in the cap colour and the rest in black.
        assertTrue(out.startsWith("layer minecraft:textures/item/broadcast_red.png (resolves): 8 vertices\n"), out);
        assertTrue(out.contains("text \"H\" colour 4B1911"), out);
        assertTrue(out.contains("text \"ello world\" colour 000000"), out);
        assertTrue(out.contains("text \"S\" colour 4B1911"), out);
        // The text is drawn with depth writes off, and the render must end with them back on.
        assertTrue(out.contains("(depth writes off)") && out.endsWith("depth writes on\n"), out);
        assertFalse(out.contains("vanilla"), out);
    }

    @Test
    void typePicksTextureAndCapColourWithRedWhenAbsent() {
        // Each pair is a type and the colour expected for its first letter. For wanted the cap
        // colour 000000 is the same as the body colour.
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
        // With the default red type, "three" is the third block and its capped 't' leaves "hree"
        // in black. The fourth block never shows up in the output.
        final String blocks = run(paper("{\"broadcast_text\":\"one/two/three/four\"}"));
        assertTrue(blocks.contains("text \"hree\" colour 000000"), blocks);
        assertFalse(blocks.contains("our\""), blocks);

        // 25 characters of 6 units fit in 150; '^' starts a paragraph.
        final String wrapped = run(paper("{\"broadcast_text\":\"aaaa bbbb cccc dddd eeee ffff^gggg\",\"broadcast_type\":\"short\",\"max_lines\":2}"));
        // The first line stops before "ffff", since adding " ffff" would pass 25 characters. Its
        // capped first 'a' leaves "aaa" in the black run. "gggg" would open a third line, which
        // max_lines 2 cuts.
        assertTrue(wrapped.contains("text \"aaa bbbb cccc dddd eeee\" colour 000000"), wrapped);
        assertTrue(wrapped.contains("text \"ffff\" colour 000000"), wrapped);
        assertFalse(wrapped.contains("gggg"), wrapped);
    }

    @Test
    void otherItemsAndPaperWithoutBroadcastTextAreLeftToTheVanillaRenderer() {
        // The cases are a stone item with broadcast text, paper with a type but no text, and paper
        // with no NBT at all.
        for (final String line : List.of("render field_4317 stone {\"broadcast_text\":\"Hi\"}", paper("{\"broadcast_type\":\"red\"}"), "render field_4317 paper")) {
            assertEquals("drawn by the vanilla renderer\ndepth writes on\n", run(line));
        }
    }

    @Test
    void wantedPosterDrawsTheDownloadedImage() throws Exception {
        png(served);
        final String url = url(publicHost, "face.png");
        // The first render has no dynamic texture yet. runUntil then ticks and renders until one
        // appears.
        assertFalse(run(wanted(url)).contains("dynamic/"));

        final String out = runUntil(wanted(url), drawn -> drawn.contains("dynamic/"));
        // The image is its own 4-vertex layer, named minecraft:dynamic/broadcast_image_ with a
        // suffix. The capped Р then takes colour 2C1202.
        assertTrue(out.matches("(?s).*\nlayer minecraft:dynamic/broadcast_image_\\w+ \\(resolves\\): 4 vertices\n.*"), out);
        assertTrue(out.contains("text \"Р\" colour 2C1202"), out);
    }

    @Test
    void anImageThatCannotBeReadIsLoggedAndThePosterStillDrawn() throws Exception {
        // Served with status 200, the text file makes ImageIO.read return null. The poster must
        // still draw its text without an image layer.
        Files.writeString(served.resolve("note.txt"), "not an image");
        final String url = url(publicHost, "note.txt");
        final String out = renderUntilLogged(url, "[VotiveRP] ImageIO.read() returned null for URL: " + url);
        assertFalse(out.contains("dynamic/"), out);
        assertTrue(out.contains("text \"Иван\" colour 000000"), out);
    }

    @Test
    void localFilesAndThisMachinesAddressesAreNotFetched(@TempDir final Path directory) throws Exception {
        png(served);
        // A file: URI and the loopback address are both refused, and each refusal is logged with
        // the URL as given.
        for (final String url : List.of(png(directory).toUri().toString(), url(InetAddress.getLoopbackAddress().getHostAddress(), "face.png"))) {
            final String out = renderUntilLogged(url, "[VotiveRP] Refused image URL (only http or https on a public host): " + url);
            assertFalse(out.contains("dynamic/"), out);
            assertTrue(out.contains("text \"Иван\" colour 000000"), out);
        }
    }
}
