/*
 * Models the video and keyboard/mouse crosspoints of the switch as flag bytes per console and CPU.
 * It converts them to and from a 48-byte switch buffer: 16 console bytes naming the CPU on each
 * monitor, then 32 CPU bytes naming the console holding each CPU's keyboard and mouse, each byte 0
 * or 0x81 plus an index. loadMatrix and downloadMatrix fill the flags through setConsoles;
 * setMatrix and saveMatrix turn them back with getSwitchBuffer; sendElement switches one
 * crosspoint live. IO methods run under the model's lock, and writes need the valid flag that only
 * setConsoles sets.
 */
package de.welberen.draco.major.datamodel;

import de.welberen.draco.datamodel.communication.IOController;
import de.welberen.draco.datamodel.communication.exception.DeviceConnectionException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.major.datamodel.communication.TelegrammBuilder;
import de.welberen.draco.major.datamodel.utils.Utilities;

import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public final class SwitchMatrixData implements MajorConstants {

    public static final String PROPERTY_BASE = MajorSwitchDataModel.PROPERTY_BASE + "SwitchMatrixData.";
    public final static String PROPERTY_MATRIX = PROPERTY_BASE + "Matrix";
    public final static String PROPERTY_DOWNLOAD = PROPERTY_BASE + "Download";
    //---------------------- SERVICE ---------------------------------------
    public static final byte MONITOR = 0x01;
    public static final byte K_M = 0x02;
    public static final int MATRIX_SIZE = SYS_APPORTS + SYS_PCPORTS;
    /**
     * One Console per index. setConsoles and getSwitchBuffer use only the first SYS_APPORTS (16)
     * of the SCR_DEVICES * 2 (34) entries.
     */
    private final Console[] consoles = new Console[SCR_DEVICES * 2];
    private final MajorSwitchDataModel switchDataModel;
    private final PropertyChangeSupport pcs;
    /**
     * False until setConsoles has read a full buffer, and false again after invalidate. setMatrix,
     * saveMatrix and sendElement return without effect while it is false.
     */
    private boolean valid = false;

    SwitchMatrixData(MajorSwitchDataModel switchDataModel, PropertyChangeSupport pcs) {
        this.switchDataModel = switchDataModel;
        this.pcs = pcs;

        for (int i = 0; i < consoles.length; i++) {
            consoles[i] = new Console();
        }
    }

    /**
     * Reads one telegram reply from the file and hands it to setConsoles; the inner finally
     * disconnects even if parsing fails. IOException becomes ConfigException -7, and any other
     * Throwable becomes -666.
     */
    public void loadMatrix(final String fileName) throws ConfigException {
        final Lock lock = switchDataModel.getLock();
        lock.lock();
        try {
            IOController.ReadController readController = IOController.createFileInput(fileName);
            try {
                readController.connect(switchDataModel.getIdentifier());
                setConsoles(TelegrammBuilder.newReader().getResponse(readController, -1));
            } finally {
                readController.disconnect(switchDataModel.getIdentifier());
            }
        } catch (IOException ioe) {
            throw new ConfigException(-7, ioe);
        } catch (Throwable throwable) {
            throw new ConfigException(-666, throwable);
        } finally {
            lock.unlock();
        }
    }

    public void downloadMatrix() throws ConfigException {
        // The cast succeeds because the model returns its ReentrantLock.
        ReentrantLock lock = ReentrantLock.class.cast(switchDataModel.getLock());
        lock.lock();
        // Fired before the try, with its reverse in finally, so listeners get the end event even
        // when the download fails.
        pcs.firePropertyChange(PROPERTY_DOWNLOAD, false, true);

        try {
            // Outputs are stored into the configuration before the flags are rebuilt, and commit
            // follows both. Any failure invalidates the matrix, so no half-read state stays valid.
            byte[] buf = switchDataModel.getController().getMatrix();

            storeOutputs(buf);
            setConsoles(buf);
            switchDataModel.commit();
        } catch (IOException ioe) {
            invalidate();
            throw new ConfigException(-7, ioe);
        } catch (Throwable throwable) {
            invalidate();
            throw new ConfigException(-666, throwable);
        } finally {
            pcs.firePropertyChange(PROPERTY_DOWNLOAD, true, false);
            lock.unlock();
        }
    }

    public void resetMatrix() throws ConfigException {
        final Lock lock = switchDataModel.getLock();
        lock.lock();
        // Holds the lock through the reset and the re-download, which locks it a second time, so
        // no other IO call on this model runs between the two steps.
        try {
            switchDataModel.getController().resetMatrix();
            downloadMatrix();
        } catch (DeviceConnectionException dce) {
            invalidate();
            throw new ConfigException(-7, dce);
        } finally {
            lock.unlock();
        }
    }

    public void saveMatrix(final String fileName) throws ConfigException {
        final Lock lock = switchDataModel.getLock();
        lock.lock();
        try {
            // An invalid matrix writes no file at all, not even an empty one.
            if (!isValid()) {
                return;
            }
            final IOController.WriteController controller = IOController.createFileOutput(fileName);
            try {
                controller.connect(switchDataModel.getIdentifier());
                // The file holds the value 81 followed by the 48-byte buffer. An IOException here
                // becomes ConfigException -6 rather than -7.
                TelegrammBuilder.newBuilder().add(81).add(getSwitchBuffer()).transmit(controller);
            } catch (IOException ioe) {
                throw new ConfigException(-6, ioe);
            } finally {
                controller.disconnect(switchDataModel.getIdentifier());
            }
        } finally {
            lock.unlock();
        }
    }

    public void setMatrix() throws ConfigException {
        final Lock lock = switchDataModel.getLock();
        lock.lock();
        try {
            if (!isValid()) {
                return;
            }
            byte buf[] = getSwitchBuffer();
            // Configuration outputs are updated and committed only after setMatrix on the
            // controller returns. A DeviceConnectionException leaves both the outputs and the
            // flags untouched.
            switchDataModel.getController().setMatrix(buf);

            storeOutputs(buf);
            switchDataModel.commit();
        } catch (DeviceConnectionException dce) {
            throw new ConfigException(-7, dce);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Stores the outputs of buf in the config data. Outputs are stored 1-based: byte 0x85 is CPU
     * index 4 and is stored as 5. A zero byte is stored as output 0.
     */
    private void storeOutputs(final byte[] buf) {
        // The first SYS_APPORTS bytes go to SysApData by console, and the next SYS_USERS bytes go
        // to SysPcData by CPU. For example, 0x81 at index 16 stores 1 as the output of CPU 0.
        for (int count = 0; count < SYS_APPORTS; count++) {
            switchDataModel.getConfigData().getSysConfigData().getSysApData().setOutput(count, buf[count] == 0 ? 0 : ((0xff & buf[count]) - 0x81) + 1);
        }
        for (int cpu = 0; cpu < SYS_USERS; cpu++) {
            switchDataModel.getConfigData().getSysConfigData().getSysPcData().setOutput(cpu, buf[SYS_APPORTS + cpu] == 0 ? 0 : ((0xff & buf[SYS_APPORTS + cpu]) - 0x81) + 1);
        }
    }

    /**
     * Switches one crosspoint on the device and records the result as 1-based outputs in the
     * configuration; it never changes the flag bytes, which setCPU, addCPU and removeCPU handle.
     * wert chooses the case: 0 disconnects, while MONITOR, K_M or MONITOR | K_M connect. Any other
     * value does nothing after the clearing loop. The method returns before connecting when the
     * matrix is invalid.
     */
    public void sendElement(int cpu, int console, byte wert, boolean crosspoint) throws ConfigException {
        final Lock lock = switchDataModel.getLock();
        lock.lock();
        try {
            if (!isValid()) {
                return;
            }
            switchDataModel.getController().ensureConnection(switchDataModel.getIdentifier());

            // if we can't handle crosspoints KM channels of a cpu can only be used
            // on one console. To illustrate the problembehavior we deactivate
            // possible other consoles.
            for (int count = 0; !crosspoint && count < SYS_USERS; count++) {
                // A flag above 1 (K_M or both) on this console means that CPU holds keyboard and
                // mouse here. It is cleared only when its bit is set in the firmware CPU status
                // word, and the loop covers cpu itself too.
                if (getCPU(count, console) > 1 && Utilities.getCountBit(count, switchDataModel.getFirmwareData().getFirmCpuStatus())) {
                    switchDataModel.getController().clearKMchannel(count);
                }
            }
            switch (wert) {
                case 0: //effect faded out
                    // With crosspoints, only the channels that the flags show as set are cleared;
                    // without them, the console's video is always cleared.
                    if (crosspoint) {
                        if (0 != (MONITOR & getCPU(cpu, console))) {
                            switchDataModel.getController().clearVideoChannel(console);
                        }
                        if (0 != (K_M & getCPU(cpu, console))) {
                            switchDataModel.getController().clearKMchannel(cpu);
                        }
                    } else {
                        switchDataModel.getController().clearVideoChannel(console);
                    }
                    switchDataModel.getConfigData().getSysConfigData().getSysApData().setOutput(console, 0);
                    switchDataModel.getConfigData().getSysConfigData().getSysPcData().setOutput(cpu, 0);
                    break;
                // Example: cpu 4 and console 2 puts CPU 4 on video 2, then stores 5 as console 2's
                // output and 0 as CPU 4's output.
                case MONITOR: //effect faded in
                    if (crosspoint && 0 != (K_M & getCPU(cpu, console))) {
                        switchDataModel.getController().clearKMchannel(cpu);
                    }
                    switchDataModel.getController().clearVideoChannel(console);
                    switchDataModel.getController().setVideoChannel(console, cpu);
                    System.out.println("cpu " + cpu);
                    switchDataModel.getConfigData().getSysConfigData().getSysApData().setOutput(console, cpu + 1);
                    switchDataModel.getConfigData().getSysConfigData().getSysPcData().setOutput(cpu, 0);
                    break;
                case K_M: // keyboard & mouse faded in
                    if (crosspoint) {
                        if (0 != (MONITOR & getCPU(cpu, console))) {
                            switchDataModel.getController().clearVideoChannel(console);
                        }
                    } else {
                        switchDataModel.getController().clearVideoChannel(console);
                    }
                    // Without crosspoints, the console's video is cleared before keyboard and
                    // mouse are taken. The CPU's stored output becomes console + 1.
                    switchDataModel.getController().setKMchannel(console, cpu);
                    System.out.println("console " + console);
                    switchDataModel.getConfigData().getSysConfigData().getSysApData().setOutput(console, 0);
                    switchDataModel.getConfigData().getSysConfigData().getSysPcData().setOutput(cpu, console + 1);
                    break;
                // Clears and re-sets video before taking keyboard and mouse, then records the
                // pairing in both tables; for example, cpu 0 and console 3 store 4 and 1.
                case MONITOR | K_M: // both faded in
                    switchDataModel.getController().clearVideoChannel(console);
                    switchDataModel.getController().setVideoChannel(console, cpu);
                    switchDataModel.getController().setKMchannel(console, cpu);
                    System.out.println("console2 " + console);
                    System.out.println("cpu2 " + cpu);
                    switchDataModel.getConfigData().getSysConfigData().getSysApData().setOutput(console, cpu + 1);
                    switchDataModel.getConfigData().getSysConfigData().getSysPcData().setOutput(cpu, console + 1);
                    break;
            }
        } catch (DeviceConnectionException dce) {
            throw new ConfigException(-7, dce);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Firing with null old and new values always notifies, since PropertyChangeSupport suppresses
     * only equal non-null values.
     */
    public void invalidate() {
        for (Console console : consoles) {
            console.reset();
        }
        valid = false;
        pcs.firePropertyChange(PROPERTY_MATRIX, null, null);

    }

    public boolean isValid() {
        return valid;
    }

    public void setCPU(int cpu, int con, byte wert) {
        consoles[con].setCPU(cpu, wert);
        pcs.firePropertyChange(PROPERTY_MATRIX, null, null);
    }

    /**
     * Adds rather than ORs, so adding MONITOR to a slot holding MONITOR gives 2, which reads as
     * K_M. setConsoles adds K_M only to slots holding 0 or MONITOR, giving 2 or 3.
     */
    public void addCPU(int cpu, int con, byte wert) {
        consoles[con].addCPU(cpu, wert);
        pcs.firePropertyChange(PROPERTY_MATRIX, null, null);
    }

    public byte getCPU(int cpu, int con) {
        return consoles[con].getCPU(cpu);
    }

    /**
     * Clears just the given bits: removing MONITOR from 3 leaves K_M (2).
     */
    public void removeCPU(int cpu, int con, byte wert) {
        consoles[con].removeCPU(cpu, wert);
        pcs.firePropertyChange(PROPERTY_MATRIX, null, null);
    }

    /**
     * Invalidates first, so a null or too-short buffer leaves the matrix empty and invalid. A byte
     * below 0x81, including 0, gives a negative index and means unconnected. For example, 0x83 at
     * index 0 puts CPU 2 on console 0's monitor.
     */
    public void setConsoles(byte[] switchBuffer) {
        invalidate();

        if (null == switchBuffer || switchBuffer.length < MATRIX_SIZE) {
            return;
        }

        for (int con = 0; con < SYS_APPORTS; con++) {
            int cpu = ((0xff & switchBuffer[con]) - 0x81);
            if (cpu >= 0) {
                setCPU(cpu, con, MONITOR);
            }
        }

        // This pass adds K_M on top of the monitor pass, so a CPU that shows on console 1 and also
        // holds its keyboard ends at 3. For example, 0x82 at index 21 gives CPU 5 K_M on console
        // 1.
        for (int cpu = 0; cpu < SYS_USERS; cpu++) {
            int con = ((0xff & switchBuffer[SYS_APPORTS + cpu]) - 0x81);
            if (con >= 0) {
                addCPU(cpu, con, K_M);
            }
        }
        // Marked valid only after both passes; this extra event announces the now-valid matrix.
        valid = true;
        pcs.firePropertyChange(PROPERTY_MATRIX, null, null);
    }

    /**
     * Returns null while invalid; otherwise it is the inverse of setConsoles for consoles 0 to 15.
     */
    public byte[] getSwitchBuffer() {
        if (!isValid()) {
            return null;
        }

        byte[] switchBuffer = new byte[MATRIX_SIZE];
        Arrays.fill(switchBuffer, (byte) 0);

        for (int con = 0; con < SYS_APPORTS; con++) {
            for (int cpu = 0; cpu < SYS_USERS; cpu++) {
                int value = getCPU(cpu, con);

                // If several CPUs carry MONITOR on one console, the highest CPU number wins
                // because later writes overwrite earlier ones; likewise the highest console wins
                // for a CPU's K_M byte. Encoding adds 0x81, so CPU 2 becomes 0x83.
                if (MONITOR == (MONITOR & value)) {
                    switchBuffer[con] = (byte) (cpu + 0x81);
                }
                if (K_M == (K_M & value)) {
                    switchBuffer[SYS_APPORTS + cpu] = (byte) (con + 0x81);
                }
            }
        }

        return switchBuffer;
    }

    //----------------------- HELPER ---------------------------------------
    private static final class Console {

        /**
         * One flag byte per CPU. The methods' console parameter is used as that CPU index, because
         * SwitchMatrixData passes cpu to it.
         */
        private final byte[] cpus = new byte[SYS_USERS];

        public Console() {
            reset();
        }

        public void reset() {
            Arrays.fill(cpus, (byte) 0);
        }

        public void setCPU(int console, byte wert) {
            cpus[console] = wert;
        }

        public void addCPU(int console, byte wert) {
            cpus[console] += wert;
        }

        public byte getCPU(int console) {
            return cpus[console];
        }

        public void removeCPU(int console, byte wert) {
            cpus[console] &= ~wert;
        }
    }
}
