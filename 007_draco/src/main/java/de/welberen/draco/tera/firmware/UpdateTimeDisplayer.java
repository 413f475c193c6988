/*
 * Estimates how long a firmware update will take and shows it as a "Time remaining" label that is
 * put into, or removed from, the lookup with a status bar provider. Each update type has a list of
 * durations in milliseconds, seeded with one default by resetImpl and extended by add, plus a
 * count of items raised by itemCounter. A type's estimate is the mean of its list times the items
 * not yet measured, and the totals of all eight types are summed. Counts must be registered before
 * an estimate is asked for, since with a count of zero a freshly reset type yields zero.
 */
package de.welberen.draco.tera.firmware;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.tera.datamodel.switchmodel.UpdType;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import javax.swing.JLabel;

/**
 * Display estimate time and remaining time of an fw update on the status bar
 * 
 */
public class UpdateTimeDisplayer { 

    /**
     * Formats a millisecond duration as hours, minutes and seconds; GMT is set so no local offset
     * is added, e.g. 585000 becomes 00:09:45.
     */
    private static final SimpleDateFormat FORMAT_TIME = new SimpleDateFormat("HH:mm:ss");

    static {
        FORMAT_TIME.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    /**
     * One list per update type; each holds the default from resetImpl followed by every duration
     * passed to add.
     */
    private List<Long> cpuValueList;
    private List<Long> cpuOsdValueList;
    private List<Long> cpuHidValueList;
    private List<Long> io8ValueList;
    private List<Long> io8OsdValueList;
    private List<Long> io8VOsdValueList;
    private List<Long> io8OslValueList;
    private List<Long> io8VOslValueList;
    /**
     * Number of items of each type to update, raised by itemCounter and zeroed by resetImpl.
     */
    private int cpuItemCount;
    private int cpuOsdItemCount;
    private int cpuHidItemCount;
    private int io8ItemCount;
    private int io8OsdItemCount;
    private int io8VOsdItemCount;
    private int io8OslItemCount;
    private int io8VOslItemCount;
    /**
     * Last total from calculateEstimatedTime; resetEstimatedTime sets it to 0 and isEstimatedTime
     * reads it.
     */
    private Long estimatedTime;
    private StatusBar.ComponentProvider provider;
    private JLabel updateLabel;
    private final LookupModifiable lookupModifiable;
    
    public UpdateTimeDisplayer(LookupModifiable lookupModifiable) {
        this.lookupModifiable = lookupModifiable;
        updateLabel = new JLabel("");
        // The same provider instance is passed to every replaceLookupItem and removeLookupItem
        // call.
        provider = new StatusBar.ComponentProvider(updateLabel, StatusBar.Position.RIGHT);

        // Runs last because reset uses the lookup and provider set above.
        init();
    }

    protected void init() {
        cpuValueList = new ArrayList<>();
        cpuOsdValueList = new ArrayList<>();
        cpuHidValueList = new ArrayList<>();
        io8ValueList = new ArrayList<>();
        io8OsdValueList = new ArrayList<>();
        io8VOsdValueList = new ArrayList<>();
        io8OslValueList = new ArrayList<>();
        io8VOslValueList = new ArrayList<>();

        // Must follow the list creation, since resetImpl clears and seeds these lists.
        reset();
    }

    private String format(long millies) {
        return MessageFormat.format("Time remaining: {0}", FORMAT_TIME.format(millies));
    }

    /**
     * Computes the full estimate from the current counts, stores it through setEstimatedTime and
     * shows it.
     */
    public final void createEstimatedTimeStatusBarMessage() {
        updateLabel.setText(format(calculateEstimatedTime()));
        lookupModifiable.replaceLookupItem(provider);
    }

    public final void createRemainingTimeStatusBarMessage() {
        Long remainingTime = calculateRemainingTime();
        // Zero when each type's measured durations cover its count, e.g. count 2 with two
        // durations added gives list size 3 and factor 2-3+1 = 0; the label is then removed and
        // the state reset.
        if (remainingTime == 0) {
            lookupModifiable.removeLookupItem(provider);
            reset();
        }else{
            updateLabel.setText(format(remainingTime));       
            lookupModifiable.replaceLookupItem(provider);
        }
    }
    
    
    /**
     * Records a measured duration; the longer list makes averageRemainingTime treat one more item
     * as done. Type values not listed are ignored.
     */
    public void add(UpdType updType, Long durationInMillis) {
        switch (updType) {
            case MATXCPU:
                cpuValueList.add(durationInMillis);
                break;
            case MATXDVI:
                cpuOsdValueList.add(durationInMillis);
                break;
            case MATXHID:
                cpuHidValueList.add(durationInMillis);
                break;
            case MATXIO8:
                io8ValueList.add(durationInMillis);
                break;
            case MATXOSD:
                io8OsdValueList.add(durationInMillis);
                break;
            case MATXVOSD:
                io8VOsdValueList.add(durationInMillis);
                break;
            case MATXOSL:
                io8OslValueList.add(durationInMillis);
                break;
            case MATXVOSL:
                io8VOslValueList.add(durationInMillis);
                break;
        }
    }

    public void addCurrentStartTime(Long currentstartTime) {
  
    }

    public void updateCurrent(UpdType currentUpdType, int percent) {
       
    }
    
    /**
     * Removes the label, zeroes the stored estimate and restores the defaults and counts.
     */
    public void reset() {
        lookupModifiable.removeLookupItem(provider);
        resetEstimatedTime();
        resetImpl();
    }

    protected void resetImpl() {

        // Clearing and then adding one default keeps every list non-empty, which the division in
        // averageRemainingTime relies on; the default serves as the mean until durations are
        // added.
        cpuValueList.clear();
        cpuOsdValueList.clear();
        cpuHidValueList.clear();
        io8ValueList.clear();
        io8OsdValueList.clear();
        io8VOsdValueList.clear();
        io8OslValueList.clear();
        io8VOslValueList.clear();

        //initialvalues
        cpuValueList.add(140000l);
        cpuOsdValueList.add(32000l);
        cpuHidValueList.add(25000l);
        io8ValueList.add(195000l);
        io8OsdValueList.add(380000l);
        io8VOsdValueList.add(380000l);
        io8OslValueList.add(660000l);
        io8VOslValueList.add(660000l);

        cpuItemCount = 0;
        cpuOsdItemCount = 0;
        cpuHidItemCount = 0;
        io8ItemCount = 0;
        io8OsdItemCount = 0;
        io8VOsdItemCount = 0;
        io8OslItemCount = 0;
        io8VOslItemCount = 0;

    }

    protected void resetEstimatedTime() {
        this.estimatedTime = 0l;
    }

    /**
     * Counts one more item of the given type to update; type values not listed are ignored.
     */
    public void itemCounter(UpdType updType) {
        switch(updType) {
            case MATXCPU:
                cpuItemCount++;
                break;
            case MATXDVI:
                cpuOsdItemCount++;
                break;
            case MATXHID:
                cpuHidItemCount++;
                break;
            case MATXIO8:
                io8ItemCount++;
                break;
            case MATXOSD:
                io8OsdItemCount++;
                break;
            case MATXVOSD:
                io8VOsdItemCount++;
                break;
            case MATXOSL:
                io8OslItemCount++;
                break;
            case MATXVOSL:
                io8VOslItemCount++;
                break;
        }
    }
    
    protected void setEstimatedTime(Long estimatedTime){
        this.estimatedTime = estimatedTime;
    }
    
    protected Long isEstimatedTime() {
        return this.estimatedTime;
    }

    /**
     * Same sum as calculateRemainingTime, but the total is also stored.
     */
    protected Long calculateEstimatedTime() {
        Long estimatedTime = averageRemainingTime(cpuValueList, cpuItemCount, UpdType.MATXCPU);
        estimatedTime += averageRemainingTime(cpuOsdValueList, cpuOsdItemCount, UpdType.MATXDVI);
        estimatedTime += averageRemainingTime(cpuHidValueList, cpuHidItemCount, UpdType.MATXHID);
        estimatedTime += averageRemainingTime(io8ValueList, io8ItemCount, UpdType.MATXIO8);
        estimatedTime += averageRemainingTime(io8OsdValueList, io8OsdItemCount, UpdType.MATXOSD);
        estimatedTime += averageRemainingTime(io8VOsdValueList, io8VOsdItemCount, UpdType.MATXVOSD);
        estimatedTime += averageRemainingTime(io8OslValueList, io8OslItemCount, UpdType.MATXOSL);
        estimatedTime += averageRemainingTime(io8VOslValueList, io8VOslItemCount, UpdType.MATXVOSL);
        setEstimatedTime(estimatedTime);
        return estimatedTime;
    }

    protected Long calculateRemainingTime() {
        Long remainingTime = 0l;
        remainingTime += averageRemainingTime(cpuValueList, cpuItemCount, UpdType.MATXCPU);
        remainingTime += averageRemainingTime(cpuOsdValueList, cpuOsdItemCount, UpdType.MATXDVI);
        remainingTime += averageRemainingTime(cpuHidValueList, cpuHidItemCount, UpdType.MATXHID);
        remainingTime += averageRemainingTime(io8ValueList, io8ItemCount, UpdType.MATXIO8);
        remainingTime += averageRemainingTime(io8OsdValueList, io8OsdItemCount, UpdType.MATXOSD);
        remainingTime += averageRemainingTime(io8VOsdValueList, io8VOsdItemCount, UpdType.MATXVOSD);
        remainingTime += averageRemainingTime(io8OslValueList, io8OslItemCount, UpdType.MATXOSL);
        remainingTime += averageRemainingTime(io8VOslValueList, io8VOslItemCount, UpdType.MATXVOSL);
        return remainingTime;
    }

    /**
     * Mean of the list times the items not yet measured: size minus one durations were added, so
     * count minus that many remain. Example: io8 default 195000 with count 3 gives 195000 * 3 =
     * 585000; after add(100000) the mean is 147500 and the factor 3-2+1 = 2, giving 295000.
     * Integer division drops fractional milliseconds.
     */
    protected Long averageRemainingTime(List<Long> values, int count, UpdType updType) {
        Long time = 0l;
        for (Long millis : values) {
            time += millis;
        }
        return (time / values.size()) * (count - values.size() + 1);
    }
 
}
