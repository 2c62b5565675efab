/*
 * Draws bounded ints from one shared Random.
 */
package com.peldevo.tingguo.util;

import java.util.Random;

public class RandomUtil {

    private static final Random random = new Random();

    /** A random int from min to max, both included. */
    public static int randomInt(int min, int max) {
        // nextInt's bound is exclusive, hence the +1: min 2 and max 5 give 2 plus 0 to 3.
        return min + random.nextInt(max - min + 1);
    }
}
