/*
 * Holds one slot entry passed to EnclosureView: id, part number and the upgradeable and remote
 * flags, all set in the constructor with no setters. isRemote is protected, so only the package
 * and subclasses can read the remote flag.
 */
package de.welberen.draco.vario.extender.client;

public class SlotItem {

    private String id;
    private String partNo;
    private boolean upgradeable;
    private boolean remote;

    public SlotItem(String id, String partNo, boolean upgradeable, boolean remote) {
        this.id = id;
        this.partNo = partNo;
        this.upgradeable = upgradeable;
        this.remote = remote;
    }

    public String getId() {
        return id;
    }

    public String getPartNo() {
        return partNo;
    }

    public boolean isUpgradeable() {
        return upgradeable;
    }

    protected boolean isRemote() {
        return remote;
    }
}
