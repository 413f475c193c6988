/*
 * Ties the seven parts of the system block together: read walks a CfgReader through the fixed
 * layout and pushes each value into the matching part through its setters, and write takes the
 * same values back out in the same order. The caller sets fileVersion before read or write,
 * because isAtLeast uses it to decide which optional integers are included; reading with one
 * version and writing with another shifts every later field. The flags word is one integer whose
 * bits are spread over NetworkData, AccessData, SwitchData and SystemData. Commit and rollback
 * cover all parts as one unit.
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

/**
 * System block of the configuration: system, network, access and switch settings, users, CPUs
 * and consoles. Commit and rollback reach all parts through getDependentCommitRollbacks.
 * <p>
 * File layout (integers are 4 bytes little endian, a string of n characters takes n + 4 bytes):
 * device name (16), config name (16), config info (64), flags word, address, netmask and gateway
 * (4 integers each), access timeout, logout (SYS_33 and later), master address (4 integers,
 * SYS_35 and later), console timeout (SYS_36 and later), share timeout (SYS_37), 32 users (name,
 * password, rights, matrix), 32 CPUs (name, type, output, status), 16 consoles (name, matrix, OSD,
 * type, status, output, splitter) and 4 reserved integers. This gives the system part of
 * {@link MajorConstants.FileSize}: 3444 bytes for SYS_31 up to 3472 bytes for SYS_37.
 */
public final class SysConfigData extends DefaultCommitRollback implements MajorConstants {

    /**
     * Flag of the flags word that NetworkData holds; the other flags are the FB_ bits of
     * AccessData, SwitchData and SystemData.
     */
    public static final int FB_DHCP = 1 << 0;

    /**
     * The parts are created once in the constructor and never replaced, so the getters hand out
     * the same live objects for the whole lifetime of this block.
     */
    private final SystemData systemData;
    private final NetworkData networkData;
    private final AccessData accessData;
    private final SwitchData switchData;
    private final SysUserData sysUserData;
    private final SysPcData sysPcData;
    private final SysApData sysApData;
    /** Read from the file and written back unchanged. */
    private final int[] reserved = new int[4];

    /**
     * Stays UNKNOWN until set; with UNKNOWN only the fields present in every version are read and
     * written, which gives the 3444 byte layout.
     */
    private FileVersion fileVersion = FileVersion.UNKNOWN;

    /**
     * All parts get the same pcs, so listeners registered on it hear changes from every part.
     */
    public SysConfigData(final CustomPropertyChangeSupport pcs) {
        this.systemData = new SystemData(pcs);
        this.networkData = new NetworkData(pcs);
        this.accessData = new AccessData(pcs);
        this.switchData = new SwitchData(pcs);
        this.sysUserData = new SysUserData(pcs);
        this.sysPcData = new SysPcData(pcs);
        this.sysApData = new SysApData(pcs);
        // Runs only after all seven parts are assigned, so getDependentCommitRollbacks never hands
        // out a null part.
        initCommitRollback();
    }

    /**
     * Each part resets itself through its own setters, so listeners see the changes; fileVersion
     * and the reserved integers are left as they are.
     */
    public void initWithDefaults() {
        systemData.initWithDefaults();
        networkData.initWithDefaults();
        accessData.initWithDefaults();
        switchData.initWithDefaults();
        sysUserData.initWithDefaults();
        sysPcData.initWithDefaults();
        sysApData.initWithDefaults();
    }

    public FileVersion getFileVersion() {
        return fileVersion;
    }

    public void setFileVersion(final FileVersion fileVersion) {
        this.fileVersion = fileVersion;
    }

    public SystemData getSystemData() {
        return systemData;
    }

    public NetworkData getNetworkData() {
        return networkData;
    }

    public AccessData getAccessData() {
        return accessData;
    }

    public SwitchData getSwitchData() {
        return switchData;
    }

    public SysUserData getSysUserData() {
        return sysUserData;
    }

    public SysPcData getSysPcData() {
        return sysPcData;
    }

    public SysApData getSysApData() {
        return sysApData;
    }

    /**
     * Reads the system block in the layout described above; fileVersion must be set beforehand.
     */
    public void read(final CfgReader reader) throws ConfigException {
        // Each string field is 16 or 64 text bytes plus 4 more bytes that readString consumes and
        // throws away.
        systemData.setDeviceName(reader.readString(SYS_NAMESIZE, 4));
        systemData.setConfigName(reader.readString(SYS_NAMESIZE, 4));
        systemData.setConfigInfo(reader.readString(SYS_INFOSIZE, 4));

        // Bits not named below are dropped here and are written as 0 by write. Example: flags 1025
        // (bits 0 and 10) turns on DHCP and slave and clears every other flag.
        final int flags = reader.readInteger();
        networkData.setDhcp(0 != (flags & FB_DHCP));
        accessData.setLogin(0 != (flags & AccessData.FB_LOGIN));
        accessData.setUserMatrix(0 != (flags & AccessData.FB_USERMATRIX));
        accessData.setApMatrix(0 != (flags & AccessData.FB_APMATRIX));
        accessData.setAutoApOff(0 != (flags & AccessData.FB_AUTOAPOFF));
        switchData.setWatch(0 != (flags & SwitchData.FB_WATCH));
        switchData.setConnect(0 != (flags & SwitchData.FB_CONNECT));
        switchData.setDisconnect(0 != (flags & SwitchData.FB_DISCONNECT));
        switchData.setListview(0 != (flags & SwitchData.FB_LISTVIEW));
        switchData.setAutoClose(0 != (flags & SwitchData.FB_AUTOCLOSE));
        switchData.setAutoConnect(0 != (flags & SwitchData.FB_AUTOCONNECT));
        switchData.setKeyboard(0 != (flags & SwitchData.FB_KEYBOARD));
        switchData.setMouse(0 != (flags & SwitchData.FB_MOUSE));
        systemData.setSlave(0 != (flags & SystemData.FB_SLAVE));
        systemData.setAutoSave(0 != (flags & SystemData.FB_AUTOSAVE));
        systemData.setComEcho(0 != (flags & SystemData.FB_COMECHO));
        systemData.setComLock(0 != (flags & SystemData.FB_COMLOCK));
        systemData.setSynchronize(0 != (flags & SystemData.FB_SYNCHRONIZE));

        // Each address is 4 integers whose low bytes make up the 4 address bytes.
        networkData.setAddress(readAddress(reader));
        networkData.setNetmask(readAddress(reader));
        networkData.setGateway(readAddress(reader));

        accessData.setTimeout(reader.readInteger());
        // The optional fields are checked in ascending version order, since each newer version
        // adds its field after the older ones. Example: with SYS_35 the logout and master address
        // are read, and the console and share timeouts are skipped, which leaves their current
        // values unchanged.
        if (isAtLeast(FileVersion.SYS_33)) {
            accessData.setLogout(reader.readInteger());
        }
        if (isAtLeast(FileVersion.SYS_35)) {
            systemData.setMasterIp(readAddress(reader));
        }
        if (isAtLeast(FileVersion.SYS_36)) {
            switchData.setApTimeout(reader.readInteger());
        }
        if (isAtLeast(FileVersion.SYS_37)) {
            switchData.setShareTimeout(reader.readInteger());
        }

        for (int idx = 0; idx < SYS_USERS; idx++) {
            sysUserData.setName(idx, reader.readString(SYS_NAMESIZE, 4));
            sysUserData.setPassword(idx, reader.readString(SYS_NAMESIZE, 4));
            sysUserData.setRights(idx, reader.readInteger());
            sysUserData.setMatrix(idx, reader.readInteger());
        }

        for (int idx = 0; idx < SYS_PCPORTS; idx++) {
            sysPcData.setName(idx, reader.readString(SYS_NAMESIZE, 4));
            // The raw id is clamped to 1 through the number of APType constants before the lookup,
            // so APType.valueOf only sees ids in that range; for example, 0 becomes 1.
            sysPcData.setType(idx, APType.valueOf(reader.readInteger(1, APType.values().length)));
            sysPcData.setOutput(idx, reader.readInteger());
            sysPcData.setStatus(idx, reader.readInteger());
        }

        for (int idx = 0; idx < SYS_APPORTS; idx++) {
            sysApData.setName(idx, reader.readString(SYS_NAMESIZE, 4));
            sysApData.setMatrix(idx, reader.readInteger());
            // readEnum fails on a negative OSD id and maps ids at or above the number of OSD
            // constants to 0.
            sysApData.setOsdType(idx, OSD.valueOf(reader.readEnum(OSD.values().length)));
            sysApData.setType(idx, APType.valueOf(reader.readInteger(1, APType.values().length)));
            sysApData.setStatus(idx, reader.readInteger());
            sysApData.setOutput(idx, reader.readInteger());
            sysApData.setSplitter(idx, reader.readInteger());
        }
        // consoles inside a quad group take the type of the group start
        for (int idx = 0; idx < SYS_APPORTS; idx++) {
            // This is a separate pass after the loop above, so every console's type has been read
            // before any group is corrected.
            sysApData.correctType(idx);
        }

        // Kept only so that a read followed by a write returns these 16 bytes unchanged.
        for (int idx = 0; idx < reserved.length; idx++) {
            reserved[idx] = reader.readInteger();
        }
    }

    /**
     * Writes the system block in the order read expects.
     */
    public void write(final CfgWriter writer) throws ConfigException {
        // writeString takes the same field and filler sizes that readString uses in read; a change
        // in the order of one method must be made in the other.
        writer.writeString(systemData.getDeviceName(), SYS_NAMESIZE, 4);
        writer.writeString(systemData.getConfigName(), SYS_NAMESIZE, 4);
        writer.writeString(systemData.getConfigInfo(), SYS_INFOSIZE, 4);

        // Rebuilt from the parts on every write; for example, DHCP on and synchronize on gives 1 |
        // (1 << 17) = 131073.
        int flags = 0;
        flags |= networkData.isDhcp() ? FB_DHCP : 0;
        flags |= accessData.isLogin() ? AccessData.FB_LOGIN : 0;
        flags |= accessData.isUserMatrix() ? AccessData.FB_USERMATRIX : 0;
        flags |= accessData.isApMatrix() ? AccessData.FB_APMATRIX : 0;
        flags |= accessData.isAutoApOff() ? AccessData.FB_AUTOAPOFF : 0;
        flags |= switchData.isWatch() ? SwitchData.FB_WATCH : 0;
        flags |= switchData.isConnect() ? SwitchData.FB_CONNECT : 0;
        flags |= switchData.isDisconnect() ? SwitchData.FB_DISCONNECT : 0;
        flags |= switchData.isListview() ? SwitchData.FB_LISTVIEW : 0;
        flags |= switchData.isAutoClose() ? SwitchData.FB_AUTOCLOSE : 0;
        flags |= switchData.isAutoConnect() ? SwitchData.FB_AUTOCONNECT : 0;
        flags |= switchData.isKeyboard() ? SwitchData.FB_KEYBOARD : 0;
        flags |= switchData.isMouse() ? SwitchData.FB_MOUSE : 0;
        flags |= systemData.isSlave() ? SystemData.FB_SLAVE : 0;
        flags |= systemData.isAutoSave() ? SystemData.FB_AUTOSAVE : 0;
        flags |= systemData.isComEcho() ? SystemData.FB_COMECHO : 0;
        flags |= systemData.isComLock() ? SystemData.FB_COMLOCK : 0;
        flags |= systemData.isSynchronize() ? SystemData.FB_SYNCHRONIZE : 0;
        writer.writeInteger(flags);

        // writeAddress always writes 4 integers, whatever the length of the stored array.
        writeAddress(writer, networkData.getAddress());
        writeAddress(writer, networkData.getNetmask());
        writeAddress(writer, networkData.getGateway());

        writer.writeInteger(accessData.getTimeout());
        // Uses the same version checks as read, so a file written here reads back correctly with
        // the same fileVersion.
        if (isAtLeast(FileVersion.SYS_33)) {
            writer.writeInteger(accessData.getLogout());
        }
        if (isAtLeast(FileVersion.SYS_35)) {
            writeAddress(writer, systemData.getMasterIp());
        }
        if (isAtLeast(FileVersion.SYS_36)) {
            writer.writeInteger(switchData.getApTimeout());
        }
        if (isAtLeast(FileVersion.SYS_37)) {
            writer.writeInteger(switchData.getShareTimeout());
        }

        for (int idx = 0; idx < SYS_USERS; idx++) {
            writer.writeString(sysUserData.getName(idx), SYS_NAMESIZE, 4);
            writer.writeString(sysUserData.getPassword(idx), SYS_NAMESIZE, 4);
            writer.writeInteger(sysUserData.getRights(idx));
            writer.writeInteger(sysUserData.getMatrix(idx));
        }

        for (int idx = 0; idx < SYS_PCPORTS; idx++) {
            writer.writeString(sysPcData.getName(idx), SYS_NAMESIZE, 4);
            // Types and OSD types are stored by their getId value, which read turns back into a
            // constant through valueOf.
            writer.writeInteger(sysPcData.getType(idx).getId());
            writer.writeInteger(sysPcData.getOutput(idx));
            writer.writeInteger(sysPcData.getStatus(idx));
        }

        for (int idx = 0; idx < SYS_APPORTS; idx++) {
            writer.writeString(sysApData.getName(idx), SYS_NAMESIZE, 4);
            writer.writeInteger(sysApData.getMatrix(idx));
            writer.writeInteger(sysApData.getOsdType(idx).getId());
            writer.writeInteger(sysApData.getType(idx).getId());
            writer.writeInteger(sysApData.getStatus(idx));
            writer.writeInteger(sysApData.getOutput(idx));
            writer.writeInteger(sysApData.getSplitter(idx));
        }

        // Written in the order in which they were read.
        for (final int value : reserved) {
            writer.writeInteger(value);
        }
    }

    /**
     * UNKNOWN counts as no version at all.
     */
    private boolean isAtLeast(final FileVersion version) {
        // Enum compareTo follows declaration order, so this relies on the FileVersion constants
        // being declared from oldest to newest. UNKNOWN is excluded explicitly because its place
        // in that order says nothing about the layout.
        return FileVersion.UNKNOWN != fileVersion && fileVersion.compareTo(version) >= 0;
    }

    /**
     * Only the low byte of each integer is kept; for example, the integers 192, 168, 0, 1 give the
     * bytes -64, -88, 0, 1, which is the Java signed form of 192.168.0.1.
     */
    private static byte[] readAddress(final CfgReader reader) throws ConfigException {
        final byte[] address = new byte[4];
        for (int idx = 0; idx < address.length; idx++) {
            address[idx] = reader.read4ByteValue();
        }
        return address;
    }

    private static void writeAddress(final CfgWriter writer, final byte[] address) throws ConfigException {
        for (int idx = 0; idx < 4; idx++) {
            // Missing bytes are written as 0 and bytes after the fourth are dropped; for example,
            // a 2 byte array {10, 1} writes 10, 1, 0, 0.
            writer.write4Byte(idx < address.length ? address[idx] : 0);
        }
    }

    @Override
    protected Collection<CommitRollback> getDependentCommitRollbacks() {
        // A new list is built on each call, in the same order as the fields, so a caller that
        // changes the list does not touch this object.
        final Collection<CommitRollback> commitRollbacks = new ArrayList<>();
        commitRollbacks.add(systemData);
        commitRollbacks.add(networkData);
        commitRollbacks.add(accessData);
        commitRollbacks.add(switchData);
        commitRollbacks.add(sysUserData);
        commitRollbacks.add(sysPcData);
        commitRollbacks.add(sysApData);
        return commitRollbacks;
    }
}
