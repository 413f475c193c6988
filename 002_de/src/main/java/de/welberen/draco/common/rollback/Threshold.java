package de.welberen.draco.common.rollback;

/**
 * Specifies how many operations can be performed before a stored value shall
 * be released and be made available as the component's current value.
 */
public final class Threshold {

    /**
     * Smallest possible threshold, with value {@code Integer.MIN_VALUE}.
     */
    public static final Threshold ALL = new Threshold(Integer.MIN_VALUE);
    
    /**
     * Same value as ALL, so equals treats the two as the same even though they are distinct
     * instances.
     */
    public static final Threshold UI_ALL = new Threshold(Integer.MIN_VALUE);
    
    public static final Threshold ONE = new Threshold(1);

    public static final Threshold TWO = new Threshold(2);

    public static final Threshold THREE = new Threshold(3);

    public static final Threshold FOUR = new Threshold(4);

    public static final Threshold FIVE = new Threshold(5);
    
    public static final Threshold SIX = new Threshold(6);
    
    public static final Threshold SEVEN = new Threshold(7);
    
    public static final Threshold EIGHT = new Threshold(8);
    
    public static final Threshold NINE = new Threshold(9);
    
    public static final Threshold TEN = new Threshold(10);

    /**
     * Predefined threshold for controllers and similar objects.
     */
    public static final Threshold CONTROLLER = THREE;
    
    private final int threshold;

    public Threshold(final int threshold) {
        this.threshold = threshold;
    }

    public int getThreshold() {
        return threshold;
    }

    @Override
    public boolean equals(final Object obj) {
        // Equality depends only on the int value, so thresholds built with new compare equal to
        // the constants.
        return (obj instanceof Threshold) && (threshold == Threshold.class.cast(obj).threshold);
    }

    @Override
    public int hashCode() {
        int hash = 3;
        hash = 37 * hash + this.threshold;
        return hash;
    }

    @Override
    public String toString() {
        return "Threshold{" + "threshold=" + threshold + '}'; //NOI18N
    }

}
