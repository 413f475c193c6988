/*
 * Estimates how long a firmware update still takes and shows it as a "Time remaining" label on the
 * right of a status bar, published through a lookup. Subclasses fill the per-type map of
 * DurationData in init. Callers then count expected items with itemCounter, report measured
 * durations with add, and refresh the label with the create methods. Remaining time is the sum
 * over all types of the average duration times the items not yet measured.
 */
package de.welberen.draco.tera.firmware;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.tera.datamodel.switchmodel.UpdType;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.swing.JLabel;

public abstract class UpdateDurationCalculator {

    private static final SimpleDateFormat FORMAT_TIME = new SimpleDateFormat("HH:mm:ss");

    static {
        // GMT keeps any zone offset out, so a millisecond count reads as a duration; values of 24
        // hours or more wrap around.
        FORMAT_TIME.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    private Integer estimatedTime;

    private StatusBar.ComponentProvider provider;

    private JLabel updateLabel;

    private final LookupModifiable lookupModifiable;

    private Map<UpdType, DurationData> values;

    public UpdateDurationCalculator(LookupModifiable lookupModifiable) {
        this.lookupModifiable = lookupModifiable;
        this.updateLabel = new JLabel("");
        this.provider = new StatusBar.ComponentProvider(updateLabel, StatusBar.Position.RIGHT);
        this.values = new EnumMap<>(UpdType.class);
        // init runs before reset so that reset finds the entries it must seed. It runs inside this
        // constructor, before any subclass field initializers.
        init();
        reset();
    }

    protected abstract void init();

    protected Map<UpdType, DurationData> getValues() {
        return values;
    }

    protected final String format(int millies) {
        return MessageFormat.format("Time remaining: {0}", FORMAT_TIME.format(millies));
    }

    public final void createEstimatedTimeStatusBarMessage() {
        // calculateEstimatedTime also stores the total as estimatedTime.
        updateLabel.setText(format(calculateEstimatedTime()));
        lookupModifiable.replaceLookupItem(provider);
    }

    public final void createRemainingTimeStatusBarMessage() {
        Integer time = calculateRemainingTime();
        // Zero comes out when each type has as many measurements as counted items, so the label is
        // withdrawn and every counter and list is reset.
        if (time == 0) {
            lookupModifiable.removeLookupItem(provider);
            reset();
        } else {
            updateLabel.setText(format(time));
            lookupModifiable.replaceLookupItem(provider);
        }
    }

    protected final Integer averageRemainingTime(DurationData durationData) {
        Integer time = 0;
        List<Integer> values = durationData.getValues();
        int counter = durationData.getCounter();

        for (Integer millis : durationData.getValues()) {
            time += millis;
        }

        // values holds the seed duration plus one entry per measured item, so counter - size + 1
        // is the number of items still to measure. Example: counter 3, values [1000, 1200, 800]:
        // 3000 / 3 = 1000, times (3 - 3 + 1) gives 1000. The integer division happens before the
        // multiplication.
        return time / values.size() * (counter - values.size() + 1);
    }

    public final void reset() {
        lookupModifiable.removeLookupItem(provider);
        resetEstimatedTime();
        resetImpl();
    }

    protected void resetEstimatedTime() {
        estimatedTime = 0;
    }

    protected final void setEstimatedTime(Integer estimatedTime) {
        this.estimatedTime = estimatedTime;
    }

    protected final Integer isEstimatedTime() {
        return estimatedTime;
    }

    /**
     * Expects init to have put an entry for updType; the duration then joins that type's average.
     */
    public void add(UpdType updType, Integer durationInMillis) {
        DurationData data = values.get(updType);
        data.add(durationInMillis);
    }

    private void resetImpl() {
        for (DurationData data : values.values()) {
            data.reset();
        }
    }

    /**
     * Matches on each entry's own UpdType rather than the map key, and counts one more expected
     * item for the first match.
     */
    public void itemCounter(UpdType updType) {
        for (DurationData data : values.values()) {
            if (data.getUpdType() == updType) {
                data.increment();
                break;
            }
        }
    }

    protected Integer calculateEstimatedTime() {
        Integer time = 0;
        for (DurationData data : values.values()) {
            time += averageRemainingTime(data);
        }
        setEstimatedTime(time);
        return time;
    }

    protected Integer calculateRemainingTime() {
        Integer time = 0;
        for (DurationData data : values.values()) {
            time += averageRemainingTime(data);
        }
        return time;
    }

    /**
     * Holds, for one update type, how many items are expected and the durations measured so far,
     * plus a default duration used before any measurement.
     */
    public static final class DurationData {

        private List<Integer> values;

        private UpdType updType;

        private int counter;

        private int duration;

        public DurationData(UpdType updType, int duration) {
            this.updType = updType;
            this.counter = 0;
            this.duration = duration;
            this.values = new ArrayList<>();
        }

        public void add(int value) {
            values.add(value);
        }

        public List<Integer> getValues() {
            return Collections.unmodifiableList(values);
        }

        public int getCounter() {
            return counter;
        }

        public void increment() {
            ++counter;
        }

        public UpdType getUpdType() {
            return updType;
        }

        public void reset() {
            counter = 0;
            values.clear();
            // The seed keeps the list non-empty, so averaging never divides by zero, and it gives
            // an estimate before the first measurement.
            values.add(duration);
        }
    }
}
