/*
 * Sends single commands to a switch device over the inherited connection and turns IOException
 * into DeviceConnectionException. Each public method follows the same order: fetch the lock, make
 * sure the connection for the model's identifier is open, take the lock, build a telegram with
 * TelegrammBuilder, send it, then read an ACK or a framed reply, and release the lock in finally.
 * Methods that read a reply use the transmit overload that first discards pending input, so the
 * bytes read inside the lock answer the command just sent. Channel and module numbers arrive
 * zero-based and are sent as one-based bytes with the high bit set.
 */
package de.welberen.draco.major.datamodel.communication;

import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.datamodel.communication.BasicController;
import de.welberen.draco.datamodel.communication.exception.DeviceConnectionException;
import de.welberen.draco.major.datamodel.DracoMajorIOConstants;
import de.welberen.draco.major.datamodel.utils.Utilities;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.locks.Lock;

public final class SimpleController extends BasicController implements DracoMajorIOConstants {

    /**
     * Only its identifier is read, to pick the connection that ensureConnection checks.
     */
    private SwitchDataModel switchDataModel;

    public SimpleController(SwitchDataModel switchDataModel) {
        this.switchDataModel = switchDataModel;
    }

    private void ensureConnection() throws DeviceConnectionException {
        ensureConnection(switchDataModel.getIdentifier());
    }

    /**
     * Setzt die aktive Konfiguration.
     *
     * @param configNr
     * @throws DeviceConnectionException
     */
    public void setActiveConfig(final int configNr) throws DeviceConnectionException {
        final Lock lock = getLock();
        // The connection check runs before the lock is taken and outside try, so a failed check
        // leaves the lock untouched and finally never unlocks a lock that is not held.
        ensureConnection();
        // Held from the input drain through the reply read, so calls that obtain this same lock
        // cannot interleave their bytes on the line.
        lock.lock();
        try {
            // Sends the command, the constant byte 140 and 0x80 + configNr; configuration 3
            // becomes 0x83, and unlike the channel numbers it is neither incremented nor masked.
            TelegrammBuilder.newBuilder()
                    .add(CMD_ACTIVE_SEND)
                    .add(140)
                    .add(0x80 + configNr)
                    .transmit(getIOController())
                    .checkAcknowledged(getIOController());
        } catch (IOException ioe) {
            // The message names the command; the lock is still released by the finally block.
            throw new DeviceConnectionException("Error! sending setActiveConfig", ioe);
        } finally {
            lock.unlock();
        }
    }

    public void restartSwitch() throws DeviceConnectionException {
        final Lock lock = getLock();
        ensureConnection();
        lock.lock();
        try {
            // No reply is read after the reset telegram, so a normal return only means the bytes
            // were written.
            TelegrammBuilder.newBuilder()
                    .add(CMD_RST_PIC)
                    .add(140)
                    .transmit(getIOController());
        } catch (IOException ioe) {
            throw new DeviceConnectionException("Error! sending restartSwitch", ioe);
        } finally {
            lock.unlock();
        }
    }

    public byte[] getMatrix() throws DeviceConnectionException {
        final Lock lock = getLock();
        ensureConnection();
        lock.lock();
        try {
            // getResponse skips frames whose first byte after STX is not CMD_GET_MAT, reads at
            // most 300 bytes, and returns only the bytes between that echoed command and ETX: STX
            // CMD_GET_MAT a b ETX yields {a, b}. An empty payload, or a reply that ends before
            // ETX, yields an empty array.
            return TelegrammBuilder.newBuilder()
                .add(CMD_GET_MAT)
                .transmit(getIOController())
                .getResponse(getIOController(), CMD_GET_MAT);
        } catch (IOException ioe) {
            throw new DeviceConnectionException("Error! sending getMatrix", ioe);
        } finally {
            lock.unlock();
        }
    }

    public void resetMatrix() throws DeviceConnectionException {
        final Lock lock = getLock();
        ensureConnection();
        lock.lock();
        try {
            TelegrammBuilder.newBuilder()
                    .add(CMD_MAT_OFF)
                    .transmit(getIOController())
                    .checkAcknowledged(getIOController());
        } catch (IOException ioe) {
            throw new DeviceConnectionException("Error! sending resetMatrix", ioe);
        } finally {
            lock.unlock();
        }
    }

    public void setMatrix(byte[] switch_Buffer) throws DeviceConnectionException {
        final Lock lock = getLock();
        ensureConnection();
        lock.lock();
        try {
            // Each buffer byte is copied unchanged between the command and ETX; a null buffer
            // makes the builder throw NullPointerException before anything is written, which is
            // not wrapped, though finally still unlocks.
            TelegrammBuilder.newBuilder()
                    .add(CMD_MAT_BIDI)
                    .add(switch_Buffer)
                    .transmit(getIOController())
                    .checkAcknowledged(getIOController());
        } catch (IOException ioe) {
            throw new DeviceConnectionException("Error! sending setMatrix", ioe);
        } finally {
            lock.unlock();
        }
    }

    public void clearVideoChannel(int console) throws DeviceConnectionException {

        final Lock lock = getLock();
        ensureConnection();
        lock.lock();
        try {
            // The index is made one-based and cut to six bits before the high bit is set: console
            // 0 sends 0x81, console 4 sends 0x85, and console 63 wraps to 0x80.
            TelegrammBuilder.newBuilder()
                    .add(CMD_CON_OFF)
                    .add(0x80 + ((console + 1) & 0x3F))
                    .transmit(getIOController())
                    .checkAcknowledged(getIOController());
        } catch (IOException ioe) {
            throw new DeviceConnectionException("Error! sending clearVideoChannel " + (console + 1), ioe);
        } finally {
            lock.unlock();
        }
    }

    public void clearKMchannel(int pc) throws DeviceConnectionException {
        final Lock lock = getLock();
        ensureConnection();
        lock.lock();
        try {
            TelegrammBuilder.newBuilder()
                    .add(CMD_PC_OFF)
                    .add(0x80 + ((pc + 1) & 0x3F))
                    .transmit(getIOController())
                    .checkAcknowledged(getIOController());
        } catch (IOException ioe) {
            throw new DeviceConnectionException("Error! sending clearKMchannel " + (pc + 1), ioe);
        } finally {
            lock.unlock();
        }
    }

    public void clearBidiChannel(int console, int pc) throws DeviceConnectionException {
        final Lock lock = getLock();
        ensureConnection();
        lock.lock();
        try {
            TelegrammBuilder.newBuilder()
                    .add(CMD_CH_OFF)
                    .add(0x80 + ((console + 1) & 0x3F))
                    .transmit(getIOController())
                    .checkAcknowledged(getIOController());
        } catch (IOException ioe) {
            throw new DeviceConnectionException("Error! sending clearBidiChannel " + (console + 1) + '/' + (pc + 1), ioe);
        } finally {
            lock.unlock();
        }
    }

    public void setBidiChannel(int console, int pc) throws DeviceConnectionException {
        final Lock lock = getLock();
        ensureConnection();
        lock.lock();
        try {
            // Both ends use the same one-based six-bit encoding, with the console byte first.
            TelegrammBuilder.newBuilder()
                    .add(CMD_CH_BIDI)
                    .add(0x80 + ((console + 1) & 0x3F))
                    .add(0x80 + ((pc + 1) & 0x3F))
                    .transmit(getIOController())
                    .checkAcknowledged(getIOController());
        } catch (IOException ioe) {
            throw new DeviceConnectionException("Error! sending setBidiChannel " + (console + 1) + '/' + (pc + 1), ioe);
        } finally {
            lock.unlock();
        }
    }

    public void setVideoChannel(int console, int pc) throws DeviceConnectionException {
        final Lock lock = getLock();
        ensureConnection();
        lock.lock();
        try {
            TelegrammBuilder.newBuilder()
                    .add(CMD_PC_CON)
                    .add(0x80 + ((console + 1) & 0x3F))
                    .add(0x80 + ((pc + 1) & 0x3F))
                    .transmit(getIOController())
                    .checkAcknowledged(getIOController());
        } catch (IOException ioe) {
            throw new DeviceConnectionException("Error! sending setVideoChannel " + (console + 1) + '/' + (pc + 1), ioe);
        } finally {
            lock.unlock();
        }
    }

    public void setKMchannel(int console, int pc) throws DeviceConnectionException {
        final Lock lock = getLock();
        ensureConnection();
        lock.lock();
        try {
            // CMD_CON_PC takes the PC byte first and the console byte second, the reverse of
            // setVideoChannel; console 1 with pc 2 sends 0x83 then 0x82.
            TelegrammBuilder.newBuilder()
                    .add(CMD_CON_PC)
                    .add(0x80 + ((pc + 1) & 0x3F))
                    .add(0x80 + ((console + 1) & 0x3F))
                    .transmit(getIOController())
                    .checkAcknowledged(getIOController());
        } catch (IOException ioe) {
            throw new DeviceConnectionException("Error! sending setKMchannel " + (console + 1) + '/' + (pc + 1), ioe);
        } finally {
            lock.unlock();
        }
    }

    public String getFirmwareVersion(int modnr) throws DeviceConnectionException {
        final Lock lock = getLock();
        ensureConnection();
        lock.lock();
        try {
            // Module 0 is addressed as 0x81. With expectedResponse -1 any frame is accepted and
            // reading stops after 200 bytes; STX, the first byte after it and ETX are dropped
            // before Utilities.getString converts the rest.
            return Utilities.getString(TelegrammBuilder.newBuilder()
                    .add(CMD_VERSION)
                    .add(0x81 + modnr)
                    .transmit(getIOController())
                    .getResponse(getIOController(), -1, 200));
        } catch (IOException ioe) {
            throw new DeviceConnectionException("Error! sending getFirmwareVersion for module " + modnr, ioe);
        } finally {
            lock.unlock();
        }
    }

    public void updateFirmwareBeginUpdate(int modNr) throws DeviceConnectionException {
        final Lock lock = getLock();
        ensureConnection();
        lock.lock();
        try {
            // Uses the same module addressing as getFirmwareVersion and expects exactly one ACK.
            TelegrammBuilder.newBuilder()
                    .add(CMD_UPD_FW)
                    .add(0x81 + modNr)
                    .transmit(getIOController())
                    .checkAcknowledged(getIOController());
        } catch (IOException ioe) {
            throw new DeviceConnectionException("Error! sending updateFirmwareBeginUpdate for module " + modNr, ioe);
        } finally {
            lock.unlock();
        }
    }

    public void updateFirmwareFinishUpdate(int modNr) throws DeviceConnectionException {
        final Lock lock = getLock();
        ensureConnection();
        lock.lock();
        try {
            // One ACK confirms the end of the hex data for this module.
            TelegrammBuilder.newBuilder()
                    .add(CMD_HEX_END)
                    .add(0x81 + modNr)
                    .transmit(getIOController())
                    .checkAcknowledged(getIOController());
        } catch (IOException ioe) {
            throw new DeviceConnectionException("Error! sending updateFirmwareFinishUpdate for module " + modNr, ioe);
        } finally {
            lock.unlock();
        }
    }

    public void updateFirmwareResetPIC(int modNr) throws DeviceConnectionException {
        final Lock lock = getLock();
        ensureConnection();
        lock.lock();
        try {
            // fuer Modul 11 wird kein Reset gesendet
            if (modNr != 11) {
                // getAcknowledged reads one byte without inspecting it, so any reply, a NAK
                // included, counts as done; only an IOException reports failure.
                TelegrammBuilder.newBuilder()
                        .add(CMD_RST_PIC)
                        .add(0x81 + modNr)
                        .transmit(getIOController())
                        .getAcknowledged(getIOController());
            }
        } catch (IOException ioe) {
            throw new DeviceConnectionException("Error! sending updateFirmwareResetPIC for module " + modNr, ioe);
        } finally {
            lock.unlock();
        }
    }

    public void updateFirmwareWriteLine(int modNr, List<String> lines) throws DeviceConnectionException {
        final Lock lock = getLock();
        ensureConnection();
        lock.lock();
        try {
            // adder and the object each add returns are the same builder, so every pass of the
            // loop appends to one telegram.
            TelegrammBuilder.Add adder = TelegrammBuilder.newBuilder();
            // impl stays null until the loop runs, so lines must hold at least one entry; an empty
            // list makes the transmit call below throw NullPointerException, which is not wrapped.
            TelegrammBuilder.AddCheCon impl = null;
            // alle Zeilen werden in einem Telegramm gesendet, getrennt durch ETX STX
            for (int i = 0; i < lines.size(); i++) {
                impl = adder.add(CMD_HEX_ROW);
                impl.add(0x81 + modNr);
                // Each character contributes only its low byte.
                impl.add(lines.get(i));
                // The outer frame supplies the first STX and the last ETX, so two lines become STX
                // CMD mod line1 ETX STX CMD mod line2 ETX, each line framed on its own.
                if (i < lines.size() - 1) {
                    impl.add((byte) ETX);
                    impl.add((byte) STX);
                }
            }
            // One ACK is expected per line; with three lines three ACK bytes must arrive, and the
            // first byte that is neither ACK nor STX followed by ACK throws.
            impl.transmit(getIOController())
                    .checkAcknowledged(getIOController(), lines.size());
        } catch (IOException ioe) {
            // The whole list is printed, since a single telegram carried all lines and the failing
            // one is not known.
            throw new DeviceConnectionException("Error! sending updateFirmwareWriteLine for module " + modNr + " and line " + lines.toString(), ioe);
        } finally {
            lock.unlock();
        }
    }

    public void updateFirmwareProgrammBlock(int modNr) throws DeviceConnectionException {
        final Lock lock = getLock();
        ensureConnection();
        lock.lock();
        try {
            // Sent after the hex lines; a single ACK confirms the block for this module.
            TelegrammBuilder.newBuilder()
                    .add(CMD_ROW_PRG)
                    .add(0x81 + modNr)
                    .transmit(getIOController())
                    .checkAcknowledged(getIOController());
        } catch (IOException ioe) {
            throw new DeviceConnectionException("Error! sending updateFirmwareProgrammBlock for module " + modNr, ioe);
        } finally {
            lock.unlock();
        }
    }

}
