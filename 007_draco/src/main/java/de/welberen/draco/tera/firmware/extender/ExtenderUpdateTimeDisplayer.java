/*
 * Estimates firmware update time for extenders by keeping, for each of eleven groups of UpdType
 * values, a list of durations in milliseconds and a count of items. add appends a duration to its
 * group's list and itemCounter raises the group's count, and both ignore types that have no case.
 * resetImpl empties every list, puts back one seed duration per group and sets every count to 0,
 * so each list holds at least one entry after it runs. calculateEstimatedTime and
 * calculateRemainingTime pass each group's list, count and type to the inherited
 * averageRemainingTime and add up the eleven results; only the former stores its sum.
 */
package de.welberen.draco.tera.firmware.extender;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.tera.datamodel.switchmodel.UpdType;
import de.welberen.draco.tera.firmware.UpdateTimeDisplayer;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps one list of durations and one item counter per group of extender update types, and adds a
 * per-group figure into one total.
 */
public class ExtenderUpdateTimeDisplayer extends UpdateTimeDisplayer {

    /**
     * One list per group, filled by add and seeded by resetImpl. The names follow the cases in
     * add, so EXT_DAD_INP feeds dadCpuValueList and EXT_DAD_OUT feeds dadConValueList.
     */
    private List<Long> extCpuValueList;
    private List<Long> extConValueList;
    private List<Long> extVCpuValueList;
    private List<Long> extVConValueList;
    private List<Long> hidCpuValueList;
    private List<Long> hidConValueList;
    private List<Long> usbEfsValueList;
    private List<Long> usbEhsValueList;
    private List<Long> anaSerValueList;
    private List<Long> dadCpuValueList;
    private List<Long> dadConValueList;

    /**
     * Item counts per group, raised only by itemCounter and set back to 0 by resetImpl; each count
     * is passed next to its own list in both calculate methods.
     */
    private int extCpuItemCount;
    private int extConItemCount;
    private int extVCpuItemCount;
    private int extVConItemCount;
    private int hidCpuItemCount;
    private int hidConItemCount;
    private int usbEfsItemCount;
    private int usbEhsItemCount;
    private int anaSerItemCount;
    private int dadCpuItemCount;
    private int dadConItemCount;

    public ExtenderUpdateTimeDisplayer(LookupModifiable lookup) {
        super(lookup);
    }

    @Override
    protected void init() {
        // The list fields are assigned only here, so init must run before add, resetImpl or either
        // calculate method touches them.
        extCpuValueList = new ArrayList<>();
        extConValueList = new ArrayList<>();
        extVCpuValueList = new ArrayList<>();
        extVConValueList = new ArrayList<>();
        hidCpuValueList = new ArrayList<>();
        hidConValueList = new ArrayList<>();
        usbEhsValueList = new ArrayList<>();
        usbEfsValueList = new ArrayList<>();
        anaSerValueList = new ArrayList<>();
        dadCpuValueList = new ArrayList<>();
        dadConValueList = new ArrayList<>();

        // Runs only after all eleven lists exist, so any clearing or seeding reached through reset
        // finds non-null lists.
        reset();
    }

    /**
     * Types without a case are ignored. itemCounter uses the same mapping, and both must change
     * together or a group's durations and its count no longer match.
     */
    @Override
    public void add(UpdType updType, Long durationInMillis) {
        // A null updType makes this enum switch throw NullPointerException before any case is
        // checked.
        switch (updType) {
            case EXT_EXT_CPU:
                extCpuValueList.add(durationInMillis);
                break;
            case EXT_EXT_VCPU:
                extVCpuValueList.add(durationInMillis);
                break;
            case EXT_EXT_CON:
                extConValueList.add(durationInMillis);
                break;
            case EXT_EXT_VCON:
                extVConValueList.add(durationInMillis);
                break;
            case EXT_HID_CPU:
                hidCpuValueList.add(durationInMillis);
                break;
            case EXT_HID_CON:
                hidConValueList.add(durationInMillis);
                break;
            case EXT_USB_EFS:
                usbEfsValueList.add(durationInMillis);
                break;
            case EXT_USB_EHS:
                usbEhsValueList.add(durationInMillis);
                break;
            case EXT_ANA_SER:
                anaSerValueList.add(durationInMillis);
                break;
            case EXT_DAD_INP:
                dadCpuValueList.add(durationInMillis);
                break;
            case EXT_DAD_OUT:
                dadConValueList.add(durationInMillis);
                break;
        }
    }

    @Override
    protected void resetImpl() {
        // Clearing before seeding means repeated resets leave exactly one entry per list instead
        // of piling up seeds.
        extCpuValueList.clear();
        extConValueList.clear();
        extVCpuValueList.clear();
        extVConValueList.clear();
        hidCpuValueList.clear();
        hidConValueList.clear();
        usbEhsValueList.clear();
        usbEfsValueList.clear();
        anaSerValueList.clear();
        dadCpuValueList.clear();
        dadConValueList.clear();

        // Each list gets one starting duration in milliseconds, so no group's list is empty when
        // it reaches averageRemainingTime; for example hidCpuValueList is [6000] right after this.
        extCpuValueList.add(70000L);
        extConValueList.add(70000L);
        extVCpuValueList.add(70000L);
        extVConValueList.add(70000L);
        hidCpuValueList.add(6000L);
        hidConValueList.add(20000L);
        usbEhsValueList.add(60000L);
        usbEfsValueList.add(60000L);
        anaSerValueList.add(60000L);
        dadCpuValueList.add(60000L);
        dadConValueList.add(60000L);

        // Counts restart at 0 while the seeds stay, so just after a reset every group has one list
        // entry and no counted items.
        extCpuItemCount = 0;
        extConItemCount = 0;
        extVCpuItemCount = 0;
        extVConItemCount = 0;
        hidCpuItemCount = 0;
        hidConItemCount = 0;
        usbEfsItemCount = 0;
        usbEhsItemCount = 0;
        anaSerItemCount = 0;
        dadCpuItemCount = 0;
        dadConItemCount = 0;
    }

    @Override
    public void itemCounter(UpdType updType) {
        // As in add, a null updType throws NullPointerException here.
        switch (updType) {
            case EXT_EXT_CPU:
                extCpuItemCount++;
                break;
            case EXT_EXT_VCPU:
                extVCpuItemCount++;
                break;
            case EXT_EXT_CON:
                extConItemCount++;
                break;
            case EXT_EXT_VCON:
                extVConItemCount++;
                break;
            case EXT_HID_CPU:
                hidCpuItemCount++;
                break;
            case EXT_HID_CON:
                hidConItemCount++;
                break;
            case EXT_USB_EFS:
                usbEfsItemCount++;
                break;
            case EXT_USB_EHS:
                usbEhsItemCount++;
                break;
            case EXT_ANA_SER:
                anaSerItemCount++;
                break;
            // EXT_DAD_INP raises dadCpuItemCount and EXT_DAD_OUT raises dadConItemCount, matching
            // the lists they feed in add.
            case EXT_DAD_INP:
                dadCpuItemCount++;
                break;
            case EXT_DAD_OUT:
                dadConItemCount++;
                break;
        }
    }

    /**
     * Adds up the eleven groups and stores the total through setEstimatedTime. Starting from the
     * first term rather than 0L gives the same sum, and the order of the terms does not change it.
     */
    @Override
    protected Long calculateEstimatedTime() {
        // Each call gets a list, its count and the type that selects that same list in add and
        // itemCounter; passing a mismatched trio would mix two groups' figures.
        Long estimatedTime = averageRemainingTime(extCpuValueList, extCpuItemCount, UpdType.EXT_EXT_CPU);
        estimatedTime += averageRemainingTime(extConValueList, extConItemCount, UpdType.EXT_EXT_CON);
        estimatedTime += averageRemainingTime(extVConValueList, extVConItemCount, UpdType.EXT_EXT_VCON);
        estimatedTime += averageRemainingTime(extVCpuValueList, extVCpuItemCount, UpdType.EXT_EXT_VCPU);
        estimatedTime += averageRemainingTime(hidCpuValueList, hidCpuItemCount, UpdType.EXT_HID_CPU);
        estimatedTime += averageRemainingTime(hidConValueList, hidConItemCount, UpdType.EXT_HID_CON);
        estimatedTime += averageRemainingTime(usbEfsValueList, usbEfsItemCount, UpdType.EXT_USB_EFS);
        estimatedTime += averageRemainingTime(usbEhsValueList, usbEhsItemCount, UpdType.EXT_USB_EHS);
        estimatedTime += averageRemainingTime(anaSerValueList, anaSerItemCount, UpdType.EXT_ANA_SER);
        estimatedTime += averageRemainingTime(dadCpuValueList, dadCpuItemCount, UpdType.EXT_DAD_INP);
        estimatedTime += averageRemainingTime(dadConValueList, dadConItemCount, UpdType.EXT_DAD_OUT);

        setEstimatedTime(estimatedTime);

        return estimatedTime;
    }

    /**
     * Uses the same eleven terms as calculateEstimatedTime but does not call setEstimatedTime, so
     * the stored estimate keeps its last value.
     */
    @Override
    protected Long calculateRemainingTime() {
        Long remainingTime = 0L;

        // The running total is a boxed Long, so each += unboxes it; a null returned by
        // averageRemainingTime would throw NullPointerException here.
        remainingTime += averageRemainingTime(extCpuValueList, extCpuItemCount, UpdType.EXT_EXT_CPU);
        remainingTime += averageRemainingTime(extConValueList, extConItemCount, UpdType.EXT_EXT_CON);
        remainingTime += averageRemainingTime(extVCpuValueList, extVCpuItemCount, UpdType.EXT_EXT_VCPU);
        remainingTime += averageRemainingTime(extVConValueList, extVConItemCount, UpdType.EXT_EXT_VCON);
        remainingTime += averageRemainingTime(hidCpuValueList, hidCpuItemCount, UpdType.EXT_HID_CPU);
        remainingTime += averageRemainingTime(hidConValueList, hidConItemCount, UpdType.EXT_HID_CON);
        remainingTime += averageRemainingTime(usbEfsValueList, usbEfsItemCount, UpdType.EXT_USB_EFS);
        remainingTime += averageRemainingTime(usbEhsValueList, usbEhsItemCount, UpdType.EXT_USB_EHS);
        remainingTime += averageRemainingTime(anaSerValueList, anaSerItemCount, UpdType.EXT_ANA_SER);
        remainingTime += averageRemainingTime(dadCpuValueList, dadCpuItemCount, UpdType.EXT_DAD_INP);
        remainingTime += averageRemainingTime(dadConValueList, dadConItemCount, UpdType.EXT_DAD_OUT);

        return remainingTime;
    }
}
