/*
 * Groups the system, screen and key configuration containers, all built on one change support, and
 * moves them to and from a configuration file in a fixed order. System data comes first, then one
 * screen block per screen device, then one key block per device when the file version carries key
 * data. The fileVersion field drives that last step and is copied into the system data whenever it
 * is set. The three containers are reported to the DefaultCommitRollback base as its dependents.
 */
package de.welberen.draco.major.datamodel.datacontainer;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.common.rollback.CommitRollback;
import de.welberen.draco.common.rollback.DefaultCommitRollback;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.major.datamodel.MajorConstants;
import de.welberen.draco.major.datamodel.utils.CfgReader;
import de.welberen.draco.major.datamodel.utils.CfgWriter;

import java.util.ArrayList;
import java.util.Collection;

public class ConfigData extends DefaultCommitRollback implements MajorConstants {
    private final SysConfigData sysConfigData;
    private final ScrConfigData scrConfigData;
    private final KeyConfigData keyConfigData;

    /**
     * UNKNOWN falls into the default branch of both read and write, which throw
     * ConfigException(-1) after the system and screen data have been handled.
     */
    private FileVersion fileVersion = FileVersion.UNKNOWN;

    public ConfigData(CustomPropertyChangeSupport changeSupport) {
        this.sysConfigData = new SysConfigData(changeSupport);
        this.scrConfigData = new ScrConfigData(changeSupport);
        this.keyConfigData = new KeyConfigData(changeSupport);
        initCommitRollback();
    }

    /**
     * Sets SYS_37 on this object and on the system data, fills in the system defaults, and commits
     * only the system data. The screen and key data keep the state their constructors gave them.
     */
    public void initWithDefaults() {
        setFileVersion(FileVersion.SYS_37);
        sysConfigData.initWithDefaults();
        sysConfigData.commit();
    }

    public FileVersion getFileVersion() {
        return fileVersion;
    }

    public KeyConfigData getKeyConfigData() {
        return keyConfigData;
    }

    public ScrConfigData getScrConfigData() {
        return scrConfigData;
    }

    public SysConfigData getSysConfigData() {
        return sysConfigData;
    }

    /**
     * Assigns the field directly, and this class fires no change event for it, so the version is
     * not recorded by this object's rollback.
     */
    public void setFileVersion(FileVersion fileVersion) {
        this.fileVersion = fileVersion;
        this.sysConfigData.setFileVersion(fileVersion);
    }

    /**
     * The reader is consumed in sequence, so the order of steps here must match write. The switch
     * tests the fileVersion field as it stands once the screen blocks are read, and a throw from
     * it leaves the system and screen data already loaded.
     */
    public void read(final CfgReader reader) throws ConfigException {
        sysConfigData.read(reader);

        for (int idx = 0; idx < SCR_DEVICES; idx++) {
            scrConfigData.read(idx, reader);
        }

        // SYS_31 and SYS_33 files carry no key configuration
        switch (fileVersion) {
            case SYS_31:
            case SYS_33:
                break;
            case SYS_34:
            case SYS_35:
            case SYS_36:
            case SYS_37:
                for (int idx = 0; idx < SCR_DEVICES; idx++) {
                    keyConfigData.read(idx, reader);
                }
                break;
            default:
                throw new ConfigException(-1);
        }
    }

    /**
     * Writes in the order read expects. SYS_31 and SYS_33 write no key blocks. Every version except
     * SYS_31, SYS_33 and SYS_34 to SYS_37, UNKNOWN included, throws after the system and screen
     * data have been written.
     */
    public void write(final CfgWriter writer) throws ConfigException {
        sysConfigData.write(writer);

        for (int idx = 0; idx < SCR_DEVICES; idx++) {
            scrConfigData.write(idx, writer);
        }

        switch (fileVersion) {
            case SYS_31:
            case SYS_33:
                break;
            case SYS_34:
            case SYS_35:
            case SYS_36:
            case SYS_37:
                for (int idx = 0; idx < SCR_DEVICES; idx++) {
                    keyConfigData.write(idx, writer);
                }
                break;
            default:
                throw new ConfigException(-1);
        }
    }

    @Override
    protected Collection<CommitRollback> getDependentCommitRollbacks() {
        Collection<CommitRollback> commitRollbacks = new ArrayList<>();
        commitRollbacks.add(sysConfigData);
        commitRollbacks.add(scrConfigData);
        commitRollbacks.add(keyConfigData);
        return commitRollbacks;
    }

}
