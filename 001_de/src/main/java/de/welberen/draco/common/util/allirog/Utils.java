/*
 * Static helpers for the game. loadImage reads an image resource through the given class's class
 * loader with ImageIO, logging a warning and returning null when the resource is missing or cannot
 * be read. random draws inclusive integers from one shared Random.
 */
package de.welberen.draco.common.util.allirog;

import java.awt.Image;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;

/**
 * Helpers of the game: image loading and random numbers.
 */
final class Utils {

    private static final Logger LOG = Logger.getLogger(Utils.class.getName());
    private static final Random RANDOM = new Random();

    private Utils() {
    }

    /**
     * Loads an image completely, so its size is known at once.
     *
     * @param path resource path from the class path root, without a leading slash
     * @param clazz class whose class loader finds the resource
     * @return the image, or null when it is missing or unreadable
     */
    static Image loadImage(final String path, final Class<?> clazz) {
        try (InputStream in = clazz.getClassLoader().getResourceAsStream(path)) {
            if (in == null) {
                LOG.log(Level.WARNING, "Image not found: {0}", path);
                return null;
            }
            return ImageIO.read(in);
        } catch (IOException ex) {
            LOG.log(Level.WARNING, "Image not readable: " + path, ex);
            return null;
        }
    }

    /**
     * Returns a random number from min to max, both included.
     */
    static int random(final int min, final int max) {
        // Adding one makes max reachable. With min 1 and max 6, nextInt(6) gives 0 to 5, which
        // shifts to 1 to 6. When min equals max, nextInt(1) is always 0, so the result is min.
        return min + RANDOM.nextInt(max - min + 1);
    }
}
