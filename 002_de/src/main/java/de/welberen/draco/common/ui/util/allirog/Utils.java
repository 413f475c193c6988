/*
 * Static helpers whose only state is a logger. Image loading reports a missing or unreadable
 * resource as a warning and returns null rather than throwing. Random numbers come from the
 * calling thread's ThreadLocalRandom, so no generator is shared between threads.
 */
package de.welberen.draco.common.ui.util.allirog;

import java.awt.Image;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ThreadLocalRandom;

import javax.imageio.ImageIO;

/**
 * Helpers of the game: loading the sprite images and drawing random numbers.
 */
final class Utils {

    private static final System.Logger LOG = System.getLogger(Utils.class.getName());

    private Utils() {
    }

    /**
     * Reads an image resource completely, so its size is known at once.
     *
     * @param path resource path from the class path root, without a leading slash
     * @param clazz class whose class loader finds the resource
     * @return the image, or {@code null} if the resource is missing or cannot be read
     */
    static Image loadImage(final String path, final Class<?> clazz) {
        // try-with-resources accepts a null resource and simply skips closing it; a stream that
        // was opened is closed on every return path.
        try (InputStream in = clazz.getClassLoader().getResourceAsStream(path)) {
            if (null == in) {
                LOG.log(System.Logger.Level.WARNING, "Image not found: {0}", path);
                return null;
            }
            // ImageIO.read also returns null when no installed reader understands the data, and
            // that case is passed on without a warning.
            return ImageIO.read(in);
        } catch (IOException ex) {
            LOG.log(System.Logger.Level.WARNING, "Image not readable: " + path, ex);
            return null;
        }
    }

    /**
     * Returns a random number from {@code min} to {@code max}, both included.
     */
    static int random(final int min, final int max) {
        // The + 1 makes max inclusive: random(1, 6) gives 1 to 6. min greater than max makes
        // nextInt throw IllegalArgumentException.
        return ThreadLocalRandom.current().nextInt(min, max + 1);
    }
}
