/*
 * Groups extender nodes by the update type that `UpdType.getExtenderType` derives from their
 * level3 value and name, and keeps selection, enable flags and firmware health states per type.
 * `register` files a node under its type, can raise that type's reference date and then
 * re-validates every type; `deregister` and `clear` undo this bookkeeping. Validation reads the
 * matrix CPU firmware date from the switch data model found through the lookup, then grades each
 * node OK, WARNING, ERROR, CRITICAL or UNKNOWN. Every public method runs under one reentrant lock,
 * so `register` can call the public `validateState` while already holding it.
 */
package de.welberen.draco.tera.firmware.nodes.extender;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.firmware.nodes.BaseNodeData;
import de.welberen.draco.tera.common.systemvalidation.FirmwareValidator;
import de.welberen.draco.tera.datamodel.switchmodel.FirmwareData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.UpdType;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleFirmwareData;
import de.welberen.draco.tera.firmware.Utilities;
import de.welberen.draco.tera.firmware.nodes.matrix.MatrixNodeData;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class ExtenderItemSelectionManager {

    private static final System.Logger LOG = System.getLogger(ExtenderItemSelectionManager.class.getName());

    /**
     * Nodes per type; each list is created with its first node, so stored lists are non-null.
     */
    private final Map<UpdType, List<ExtenderNodeData>> items = new EnumMap<>(UpdType.class);
    /**
     * Reverse lookup from node to the type it was filed under, kept in step with `items` by
     * `register`, `deregister` and `clear`.
     */
    private final Map<ExtenderNodeData, UpdType> itemKeyMapper = new HashMap<>();
    /**
     * Guards all maps here; it must be reentrant because `register` calls `validateState()`, which
     * locks again.
     */
    private final Lock lock = new ReentrantLock();
    /**
     * Per type, the newest current date seen among registered nodes; a node dated before it is
     * graded WARNING.
     */
    private final Map<UpdType, LocalDate> referenceDateMap = new EnumMap<>(UpdType.class);
    /**
     * Minimum dates for MSD and IMSD extenders below which a node is graded ERROR; `clear` does
     * not empty this map.
     */
    private final Map<UpdType, LocalDate> recommendedReferenceDateMap = new EnumMap<>(UpdType.class);
    private final LookupModifiable lm;

    public ExtenderItemSelectionManager(LookupModifiable lm) {
        this.lm = lm;
    }

    public void register(ExtenderNodeData data) {
        lock.lock();
        try {

            // Filled lazily on the first `register`, since the map is never emptied afterwards.
            if (recommendedReferenceDateMap.isEmpty()) {
                recommendedReferenceDateMap.put(UpdType.EXT_EXT_MSD, FirmwareValidator.EXTMSD_REFDATE);
                recommendedReferenceDateMap.put(UpdType.EXT_EXT_IMSD, FirmwareValidator.EXTIMSD_REFDATE);
            }

            // Derived the same way as in `deregister` and the query methods, so those calls find
            // this node's list.
            UpdType type = UpdType.getExtenderType(data.getLevel3(), data.getName());
            List<ExtenderNodeData> list = items.get(type);
            if (list == null) {
                list = new ArrayList<>();
                list.add(data);
                items.put(type, list);
            } else {
                list.add(data);
            }
            // The node is already listed and selectable at this point, even when the gate below
            // returns before validation.
            itemKeyMapper.put(data, type);

            // outside development/production mode, unsupported and MSD types don't set the reference date
            if (!Boolean.getBoolean("developerAccess") && !Boolean.getBoolean("productionAccess")) {
                UpdType updType = UpdType.getExtenderType(data.getLevel3(), data.getName());
                if (updType.getSupportedUpdateType() == FirmwareData.SupportedUpdateType.NONE
                        || updType.getDisplayName().contains("MSD")) {
                    return;
                }
            }

            LocalDate currentDate = data.getCurrentDate();
            LocalDate referenceDate = referenceDateMap.get(type);
            // The reference date only moves forward: if a node with date A is followed by one with
            // an earlier date B, the reference stays A. When the date does not advance, no
            // validation runs here, so the new node keeps its previous state until a later
            // `validateState` call.
            if (currentDate != null && (referenceDate == null || currentDate.isAfter(referenceDate))) {
                referenceDateMap.put(type, currentDate);
                validateState();
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Only removes the node; the type's reference date is not recomputed and may still come from
     * the removed node.
     */
    public void deregister(ExtenderNodeData data) {
        lock.lock();
        try {
            UpdType type = UpdType.getExtenderType(data.getLevel3(), data.getName());
            List<ExtenderNodeData> selectableItems = items.get(type);
            if (selectableItems != null) {
                selectableItems.remove(data);
                itemKeyMapper.remove(data);
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * True when any node of the same type is selected; false when that type has no list.
     */
    public boolean isSelected(int level3, String name) {
        lock.lock();
        try {
            UpdType type = UpdType.getExtenderType(level3, name);
            List<ExtenderNodeData> selectableItems = items.get(type);
            if (selectableItems != null) {
                for (ExtenderNodeData data : selectableItems) {
                    if (data.isSelected()) {
                        return true;
                    }
                }
            }
            return false;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Clears the selection across every type, leaving enable flags and states unchanged.
     */
    public void deselectAll() {
        lock.lock();
        try {
            for (List<ExtenderNodeData> selectableItems : items.values()) {
                if (selectableItems != null) {
                    for (ExtenderNodeData data : selectableItems) {
                        data.setSelected(false);
                    }
                }
            }
        } finally {
            lock.unlock();
        }
    }

    public void deselectAll(int level3, String name) {
        lock.lock();
        try {
            UpdType type = UpdType.getExtenderType(level3, name);
            List<ExtenderNodeData> selectableItems = items.get(type);
            if (selectableItems != null) {
                for (ExtenderNodeData data : selectableItems) {
                    data.setSelected(false);
                }
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Sets `selectable` on every node of the type; `ExtenderNode` consults this flag to decide
     * whether the selected property can be written.
     */
    public void setAllEnabled(int level3, String name, boolean enabled) {
        lock.lock();
        try {
            UpdType type = UpdType.getExtenderType(level3, name);
            List<ExtenderNodeData> selectableItems = items.get(type);
            if (selectableItems != null) {
                for (ExtenderNodeData data : selectableItems) {
                    data.setSelectable(enabled);
                }
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Empties the lists in place before dropping them, together with the node-to-type map and the
     * reference dates.
     */
    public void clear() {
        lock.lock();
        try {
            itemKeyMapper.clear();
            referenceDateMap.clear();
            for (List<ExtenderNodeData> data : items.values()) {
                data.clear();
                data = null;
            }
            items.clear();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Re-grades only the nodes of the type derived from level3 and name. The matrix CPU date comes
     * from module 0,0 of the matrix definition, with cached data preferred. A `BusyException` or
     * `ConfigException` is logged, and no state changes.
     */
    public void validateState(int level3, String name) {
        lock.lock();
        try {
            TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
            if (model != null) {
                try {
                    final MatrixNodeData mnd = Utilities.getMatrixDefinition(lm);
                    ModuleFirmwareData mfdMatxcpu = model.getFirmwareData().getMFirmware(0, 0, mnd.getId(), mnd.getCpuType(), FirmwareData.CacheRule.PREFER_CACHE);
                    LocalDate matxcpuDate = mfdMatxcpu.getDate();
                    UpdType type = UpdType.getExtenderType(level3, name);
                    validateState(matxcpuDate, type, items.get(type));
                } catch (BusyException | ConfigException ex) {
                    LOG.log(System.Logger.Level.ERROR, ex.getMessage());
                }
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Same as the single-type variant, but it re-grades every registered type using one matrix CPU
     * date.
     */
    public void validateState() {
        lock.lock();
        try {
            TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
            if (model != null) {
                try {
                    final MatrixNodeData mnd = Utilities.getMatrixDefinition(lm);
                    ModuleFirmwareData mfdMatxcpuFirmware = model.getFirmwareData().getMFirmware(0, 0, mnd.getId(), mnd.getCpuType(), FirmwareData.CacheRule.PREFER_CACHE);
                    LocalDate matxcpuDate = mfdMatxcpuFirmware.getDate();
                    for (Map.Entry<UpdType, List<ExtenderNodeData>> entry : items.entrySet()) {
                        validateState(matxcpuDate, entry.getKey(), entry.getValue());
                    }
                } catch (BusyException | ConfigException ex) {
                    LOG.log(System.Logger.Level.ERROR, ex.getMessage());
                }
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * The caller must hold the lock. The checks run in this order: an UNKNOWN type gives UNKNOWN;
     * an expected type gives CRITICAL; no current date gives UNKNOWN; a date before the reference
     * gives WARNING; the two-byte check gives WARNING; anything else gives OK. The MSD/IMSD rule
     * then runs last and can overwrite the result.
     */
    private void validateState(LocalDate matxcpuDate, UpdType type, List<ExtenderNodeData> selectableItems) {
        if (selectableItems != null) {
            for (ExtenderNodeData data : selectableItems) {
                if (type == UpdType.UNKNOWN) {
                    data.setState(BaseNodeData.State.UNKNOWN);
                    continue;
                }
                LocalDate currentDate = data.getCurrentDate();
                LocalDate referenceDate = referenceDateMap.get(type);
                if (data.getExpectedType() != null) {
                    data.setState(BaseNodeData.State.CRITICAL);
                } else if (currentDate == null) {
                    data.setState(BaseNodeData.State.UNKNOWN);
                } else {
                    if (referenceDate != null && currentDate.isBefore(referenceDate)) {
                        data.setState(BaseNodeData.State.WARNING);
                    } else {
                        boolean valid = true;
                        // Keyed by display name. A node at or after this date needs matrix CPU
                        // firmware dated no earlier than `MATXCPU_2BYTE_REFDATE`; otherwise it is
                        // graded WARNING. The check is skipped if either date is missing.
                        LocalDate twoBytesRefDate = FirmwareValidator.TWO_BYTES_REFERENCE_MAP.get(type.getDisplayName());
                        if (twoBytesRefDate != null && matxcpuDate != null) {
                            if ((currentDate.isEqual(twoBytesRefDate) || currentDate.isAfter(twoBytesRefDate))
                                    && matxcpuDate.isBefore(FirmwareValidator.MATXCPU_2BYTE_REFDATE)) {
                                data.setState(BaseNodeData.State.WARNING);
                                valid = false;
                            }
                        }
                        if (valid) {
                            data.setState(BaseNodeData.State.OK);
                        }
                    }
                }
                // Runs after the grading above, so ERROR replaces even CRITICAL. The name test
                // picks the nodes, but the recommended date is looked up by type, so it only
                // applies when the type is one of the two filled at registration.
                if (UpdType.EXT_EXT_IMSD.getDisplayName().equals(data.getName()) || UpdType.EXT_EXT_MSD.getDisplayName().equals(data.getName())) {
                    LocalDate recommendedReferenceDate = recommendedReferenceDateMap.get(type);
                    if (currentDate != null && recommendedReferenceDate != null && currentDate.isBefore(recommendedReferenceDate)) {
                        data.setState(BaseNodeData.State.ERROR);
                    }
                }
            }
        }
    }

}
