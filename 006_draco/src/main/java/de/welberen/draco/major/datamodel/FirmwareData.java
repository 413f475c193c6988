/*
 * Keeps the firmware version lines of twelve device entries, each split into up to five words, and
 * moves them between the switch, plain files and firmware update files. downloadFirmware asks the
 * switch controller for every entry and marks which entries may be updated, while loadFirmware and
 * saveFirmware move the same twelve lines through file IO controllers. All of these pass through
 * getFirmTexts and setFirmWords, which fill the shared FWData array and fire PROPERTY_FIRMWORDS.
 * updateFirmware picks an update file in getDirectory() from the entry number and first word, then
 * streams it to the controller line by line, with writeData timing packets to choose between
 * batched and single-line sending. getFirmwareInformation reads the header of the file an update
 * would use and reports its version, date and compatibility; loadFirmware and resetFWData clear
 * every update permission, so updates only work after downloadFirmware.
 */
package de.welberen.draco.major.datamodel;

import de.welberen.draco.common.ui.progress.ProgressBar;
import de.welberen.draco.datamodel.communication.IOController;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.major.datamodel.communication.TelegrammBuilder;
import de.welberen.draco.major.datamodel.utils.CfgReader;
import de.welberen.draco.major.datamodel.utils.Utilities;

import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;
import java.util.concurrent.locks.Lock;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Holds one FWData per entry plus status masks, OSD file choices and packet-timing state that the
 * update loops and writeData share.
 */
public final class FirmwareData {

    /**
     * Errors caught during update and header reading are logged here at Level.ALL, not rethrown.
     */
    private static final Logger LOG = Logger.getLogger(FirmwareData.class.toString());
    public static final String PROPERTY_BASE = "SwitchDataModel.FirmwareData.";
    public static final String PROPERTY_FIRMWORDS = PROPERTY_BASE + "FIRMWORDS";
    public static final String PROPERTY_DIRECTORY = PROPERTY_BASE + "DIRECTORY";
    private static final String FIRMWARE_TYPE_IOMCAT5 = "IOMCAT5";
    private static final String FIRMWARE_TYPE_IOMCAT5_UPDATE_FILE = "iomcat5.upd";
    private static final String FIRMWARE_TYPE_IOMSFP = "IOMSFP";
    private static final String FIRMWARE_TYPE_IOMSFP_UPDATE_FILE = "iomsfp.upd";
    private static final String FIRMWARE_TYPE_QUADOSD = "QUADOSD";
    public static final String FIRMWARE_TYPE_QUADOSD_F01_UPDATE_FILE = "Quad_OSD_F01.upd";
    public static final String FIRMWARE_TYPE_QUADOSD_F02_UPDATE_FILE = "Quad_OSD_F02.upd";
    private static final String FIRMWARE_TYPE_DISPLAY = "DISPLAY";
    private static final String FIRMWARE_TYPE_DISPLAY_UPDATE_FILE = "display.upd";
    private static final String FIRMWARE_TYPE_DMUXPWR = "DMUXPWR";
    private static final String FIRMWARE_TYPE_DMUXPWR_UPDATE_FILE = "dmuxpwr.upd";
    private static final String FIRMWARE_TYPE_MATRIX = "MATRIX";
    private static final String FIRMWARE_TYPE_MATRIX_UPDATE_FILE = "matrix.upd";
    private static final String FIRMWARE_TYPE_DRACOSW = "DRACOSW";
    private static final String FIRMWARE_TYPE_DRACOSW_FLASH = "dracosw.flash";
    /**
     * Fired by loadFirmware with false to true, so listeners always receive it.
     */
    public static final String LOAD_FIRMWARE = PROPERTY_BASE + "LoadFirmware";
    /**
     * Entries 0 to 5 are the selectable IO module slots, 6 and 7 the two OSD entries, 8 to 10
     * single files and 11 the flash entry; FIRMWARE_ENTRIES / 3 (4) and / 2 (6) split the CPU and
     * CON status ranges in downloadFirmware.
     */
    public static final int FIRMWARE_ENTRIES = 12;
    /**
     * Each entry line keeps at most this many words; extra tokens are dropped and missing ones
     * become null.
     */
    public static final int FIRMWARE_WORDS = 5;
    /**
     * Count of integers read from the head of a non-flash update file; word 6 is the block size,
     * word 1 the version and word 2 the timestamp.
     */
    public static final int HEADER_LEN = 8;
    /**
     * Minimum length the last word of the last entry must have before it is passed to
     * Utilities.getFileVersion.
     */
    private static final int DATE_STR_LEN = 8;
    private static final int MIN_PACKET_SIZE = 1;
    /**
     * The flash update sends lines in packets of MAX_PACKET_SIZE, or of MIN_PACKET_SIZE once
     * singleMode is chosen.
     */
    private static final int MAX_PACKET_SIZE = 20;
    private final MajorSwitchDataModel switchDataModel;
    private final PropertyChangeSupport pcs;
    /**
     * Indexed by entry number 0 to 11; resetFWData replaces every element, so outside code must
     * not keep references to them.
     */
    private final FWData[] fwDatas = new FWData[FIRMWARE_ENTRIES];
    /**
     * Built by downloadFirmware through Utilities.setBit from a byte mask per entry and whether
     * that entry answered.
     */
    private int firmCpuStatus;
    private int firmConStatus;
    /**
     * Update file names used by updateFirmware for entries 6 and 7; they start as the F01 file and
     * change through the setters, mostly from getFirmwareInformation.
     */
    private String updateFileOsd7 = FIRMWARE_TYPE_QUADOSD_F01_UPDATE_FILE;
    private String updateFileOsd8 = FIRMWARE_TYPE_QUADOSD_F01_UPDATE_FILE;
    private File directory = null;
    /**
     * Chosen by the timing in writeData and the update loops: true sends each line alone, false
     * batches them.
     */
    private boolean singleMode = false;
    /**
     * Running per-line averages in nanoseconds with their sample counts; the update loops reset
     * them before each transfer.
     */
    private long avgSmallPacketDuration = 0;
    private long avgBigPacketDuration = 0;
    private long smallPacketCount = 0;
    private long bigPacketCount = 0;
    /**
     * Counts measured writes; once it equals maxPerformanceValidatorCount the loop compares the
     * averages and moves it one past, so measuring and comparing happen only once per transfer.
     */
    private int performanceValidatorCounter = 0;
    private int maxPerformanceValidatorCount = 50;

    /**
     * resetFWData fires an event here, so pcs must already be usable when the constructor runs.
     */
    public FirmwareData(MajorSwitchDataModel switchDataModel, PropertyChangeSupport pcs) {
        this.switchDataModel = switchDataModel;
        this.pcs = pcs;
        resetFWData();
    }

    /**
     * A missing or non-directory value is replaced by the default.upd.dir system property or, if
     * that is unset, user.home, and the replacement is kept for later calls.
     */
    public File getDirectory() {
        if (null == directory || !directory.isDirectory()) {
            directory = new File(System.getProperty("default.upd.dir", System.getProperty("user.home")));
        }

        return directory;
    }

    public void setDirectory(final File directory) {
        final File oldValue = this.directory;
        this.directory = directory;
        // PropertyChangeSupport skips the event only when old and new are equal and non-null.
        pcs.firePropertyChange(PROPERTY_DIRECTORY, oldValue, directory);
    }

    /**
     * Holds the model lock while reading, so no update or other load runs on the same model at the
     * same time.
     */
    public void loadFirmware(String fileName) throws ConfigException {
        final IOController.ReadController controller = IOController.createFileInput(fileName);
        final Lock lock = switchDataModel.getLock();

        try {
            lock.lock();
            try {
                controller.connect(switchDataModel.getIdentifier());

                // Clears words and all update permissions first, so after a load updateFirmware
                // refuses every entry until downloadFirmware runs again.
                resetFWData();
                final String[] firmLines = new String[FIRMWARE_ENTRIES];

                int idx;
                // Reads exactly twelve responses in entry order; each becomes the raw text of one
                // entry line.
                for (idx = 0; idx < FIRMWARE_ENTRIES; idx++) {
                    firmLines[idx] = Utilities.getString(TelegrammBuilder.newReader().getResponse(controller, -1));
                }

                setFirmWords(getFirmTexts(0, firmLines));
                pcs.firePropertyChange(LOAD_FIRMWARE, false, true);
            } finally {
                // Disconnect runs even when reading fails, before the exception is wrapped.
                controller.disconnect(switchDataModel.getIdentifier());
            }
        } catch (IOException ioe) {
            // Read failures become ConfigException -7 and anything else -666, and the lock is
            // released in either case.
            throw new ConfigException(-7, ioe);
        } catch (Throwable throwable) {
            throw new ConfigException(-666, throwable);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Writes the current words back as twelve lines; no lock is taken and the words are read as
     * they are at call time.
     */
    public void saveFirmware(String fileName) throws ConfigException {
        final IOController.WriteController controller = IOController.createFileOutput(fileName);

        try {
            final String[] firmLines = new String[FIRMWARE_ENTRIES];

            int line;
            int word;

            for (line = 0; line < firmLines.length; line++) {
                final StringBuilder sb = new StringBuilder(100);

                // Joins the five words with single spaces and writes null words as empty, so a
                // line with words A and B gives "A B   " with three trailing spaces, which
                // getFirmTexts reads back as A, B and three nulls.
                for (word = 0; word < FIRMWARE_WORDS; word++) {
                    final String text = fwDatas[line].getWord(word);

                    if (null != text) {
                        sb.append(text);
                    }

                    if (word < FIRMWARE_WORDS - 1) {
                        sb.append(' ');
                    }
                }

                firmLines[line] = sb.toString();
            }

            // Lines are built before connecting, so a build failure never opens the output.
            controller.connect(switchDataModel.getIdentifier());

            for (int idx = 0; idx < firmLines.length; idx++) {
                final String firmZeile = firmLines[idx];
                // Each line goes out as its own telegram: the value 0x40 followed by the line
                // text.
                TelegrammBuilder.newBuilder()
                    .add(0x40)
                    .add(null == firmZeile ? "" : firmZeile)
                    .transmit(controller)
                    ;
            }
        } catch (IOException ioe) {
            throw new ConfigException(-101, ioe);
        } catch (Throwable throwable) {
            throw new ConfigException(-666, throwable);
        } finally {
            // Disconnect runs on success and on failure, even when connect itself failed.
            controller.disconnect(switchDataModel.getIdentifier());
        }
    }

    private void setFirmCpuStatus(int idx) {
        this.firmCpuStatus = idx;
    }

    public int getFirmCpuStatus() {
        return firmCpuStatus;
    }

    private void setFirmConStatus(int idx) {
        this.firmConStatus = idx;
    }

    public int getFirmConStatus() {
        return firmConStatus;
    }

    /**
     * Copies words into the existing FWData objects, so update permissions set by downloadFirmware
     * are kept.
     */
    private void setFirmWords(String[][] firmTexte) {
        int line;
        int word;

        for (line = 0; line < firmTexte.length; line++) {
            final String[] firmLine = firmTexte[line];

            for (word = 0; word < firmLine.length; word++) {
                fwDatas[line].setWord(word, firmLine[word]);
            }
        }

        // With old and new both null PropertyChangeSupport always fires, so this acts as a plain
        // "words changed" signal.
        pcs.firePropertyChange(PROPERTY_FIRMWORDS, null, null);
    }

    /**
     * No bounds check: line must be 0 to 11 and index 0 to 4 or an ArrayIndexOutOfBoundsException
     * follows.
     */
    public String getFirmWord(int line, int index) {
        return fwDatas[line].getWord(index);
    }

    /**
     * With no > 0 only line no-1 is parsed and all other rows stay null; callers here always pass
     * 0, which parses all twelve lines.
     */
    private static String[][] getFirmTexts(int no, String[] firmTexte) {
        String[][] result = new String[FIRMWARE_ENTRIES][FIRMWARE_WORDS];
        // Delimiters are tab, newline, return, space and every control character below 0x20, so
        // any run of these splits words.
        final StringBuilder sb = new StringBuilder("\t\n\r ");

        for (int idx = 0; idx < 0x20; idx++) {
            sb.append((char)idx);
        }

        if (no > 0) {
            final StringTokenizer tokenizer = new StringTokenizer(firmTexte[no - 1], sb.toString());

            for (int cnt = 0; cnt < FIRMWARE_WORDS; cnt++) {
                result[no - 1][cnt] = tokenizer.hasMoreTokens() ? tokenizer.nextToken() : null;
            }
        } else {
            for (int line = 0; line < FIRMWARE_ENTRIES; line++) {
                final StringTokenizer tokenizer = new StringTokenizer(firmTexte[line], sb.toString());

                for (int word = 0; word < FIRMWARE_WORDS; word++) {
                    // Takes up to five tokens per line: "A B C" gives A, B, C, null, null, and a
                    // sixth token is ignored.
                    result[line][word] = tokenizer.hasMoreTokens() ? tokenizer.nextToken() : null;
                }
            }
        }

        return result;
    }

    /**
     * Must run before updateFirmware, since only this method sets update permissions, one per
     * entry that answered.
     */
    public void downloadFirmware() throws ConfigException {
        try {
            switchDataModel.getController().ensureConnection(switchDataModel.getIdentifier());
            resetFWData();
            setFirmCpuStatus(0);
            setFirmConStatus(0);

            final String[] firmLines = new String[FIRMWARE_ENTRIES];
            // The mask moves up one byte per entry: entries 0 to 3 use 0xFF, 0xFF00, 0xFF0000 and
            // 0xFF000000 for the CPU status, and entries 4 and 5 restart at 0xFF and 0xFF00 for
            // the CON status.
            int index = 0x00FF;

            for (int count = 0; count < FIRMWARE_ENTRIES; count++) {
                boolean error = false;
                String firmwareStr = null;

                if (count == FIRMWARE_ENTRIES / 3) {
                    // the CON entries start their own status bit mask
                    index = 0x00FF;
                }

                try {
                    firmwareStr = switchDataModel.getController().getFirmwareVersion(count);

                    firmLines[count] = firmwareStr;

                } catch (IOException ioe) {
                    error = true;
                    firmLines[count] = "";
                }

                // Entries 6 to 11 change neither status mask; their mask value keeps shifting but
                // is unused.
                if (count < FIRMWARE_ENTRIES / 3) {
                    setFirmCpuStatus(Utilities.setBit(getFirmCpuStatus(), index, !error));
                } else if (count < FIRMWARE_ENTRIES / 2) {
                    setFirmConStatus(Utilities.setBit(getFirmConStatus(), index, !error));
                }

                fwDatas[count].setUpdateAllowed(!error);

                index <<= 8;
            }

            setFirmWords(getFirmTexts(0, firmLines));

            // The last word of the last entry is passed to Utilities.getFileVersion only when it
            // has at least DATE_STR_LEN characters.
            if (null != getFirmWord(FIRMWARE_ENTRIES - 1, FIRMWARE_WORDS - 1)
                    && getFirmWord(FIRMWARE_ENTRIES - 1, FIRMWARE_WORDS - 1).length() >= DATE_STR_LEN) {
                switchDataModel.getConfigData().setFileVersion(Utilities.getFileVersion(getFirmWord(FIRMWARE_ENTRIES - 1, FIRMWARE_WORDS - 1)));
            }

        } catch (IOException ioe) {
            throw new ConfigException(-7, ioe);
        } catch (Throwable throwable) {
            throw new ConfigException(-666, throwable);
        }
    }

    /**
     * No bounds check, so callers must keep idx in 0 to 11.
     */
    public boolean isFirmAllowed(int idx) {
        return fwDatas[idx].isUpdateAllowed();
    }

    public void setUpdateFileOsd7(String updateFileOsd7) {
        this.updateFileOsd7 = updateFileOsd7;
    }

    public void setUpdateFileOsd8(String updateFileOsd8) {
        this.updateFileOsd8 = updateFileOsd8;
    }

    /**
     * Returns true only after the whole file was sent and the controller was told to finish and
     * reset; the progress bar label shows completed, aborted or failed.
     */
    public boolean updateFirmware(int firmNr, ProgressBar progressBar) throws ConfigException {
        // The range is tested before isFirmAllowed, so a bad number returns false instead of
        // indexing past the array.
        if (firmNr < 0 || firmNr >= FirmwareData.FIRMWARE_ENTRIES || !isFirmAllowed(firmNr)) {
            return false;
        }

        // An interrupt raised before the transfer starts aborts without touching the device.
        if (Thread.currentThread().isInterrupted()) {
            progressBar.setFormatter(new ProgressBar.BasicString(Bundle.FirmwareData_labelUpdateAborted_text()));
            return false;
        }

        boolean abortAllowed = true;
        String updateFile;
        boolean flash = false;

        // Entries 0 to 5 need IOMCAT5 or IOMSFP as first word and otherwise return false; entries
        // 0 to 5 and 8 to 10 may not be aborted once started, while 6, 7 and 11 may.
        switch (firmNr) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                if (FIRMWARE_TYPE_IOMCAT5.equals(getFirmWord(firmNr, 0))) {
                    updateFile = FIRMWARE_TYPE_IOMCAT5_UPDATE_FILE;
                } else if (FIRMWARE_TYPE_IOMSFP.equals(getFirmWord(firmNr, 0))) {
                    updateFile = FIRMWARE_TYPE_IOMSFP_UPDATE_FILE;
                } else {
                    return false;
                }

                abortAllowed = false;
                break;
            case 6:
                updateFile = updateFileOsd7;
                break;
            case 7:
                updateFile = updateFileOsd8;
                break;
            case 8:
                updateFile = FIRMWARE_TYPE_DISPLAY_UPDATE_FILE;
                abortAllowed = false;
                break;
            case 9:
                updateFile = FIRMWARE_TYPE_DMUXPWR_UPDATE_FILE;
                abortAllowed = false;
                break;
            case 10:
                updateFile = FIRMWARE_TYPE_MATRIX_UPDATE_FILE;
                abortAllowed = false;
                break;
            case 11:
                updateFile = FIRMWARE_TYPE_DRACOSW_FLASH;
                flash = true;
                break;
            default:
                return false;
        }

        // The file is looked up in getDirectory(); if it cannot be read the update returns false
        // without locking.
        final File f = new File(getDirectory(), updateFile);

        if (!f.canRead()) {
            return false;
        }

        final Lock lock = switchDataModel.getLock();
        InputStream is = null;

        try {
            // The lock is held for the whole transfer, which also keeps loadFirmware out until it
            // ends.
            lock.lock();

            is = new FileInputStream(f);

            final CfgReader cfgReader = new CfgReader(is);

            progressBar.setMinimum(0);
            // The progress maximum is the reader's size, matched by the loops adding each line's
            // length plus two.
            progressBar.setMaximum(cfgReader.size());
            progressBar.setValue(0);
            progressBar.resetStartTime();

            try {
                switchDataModel.getController().ensureConnection(switchDataModel.getIdentifier());

                if (flash) {
                    // On success the controller gets the finish call before the reset call.
                    if (updateFirmwareFlash(progressBar, cfgReader, firmNr, abortAllowed)) {
                        switchDataModel.getController().updateFirmwareFinishUpdate(firmNr);
                        switchDataModel.getController().updateFirmwareResetPIC(firmNr);

                        progressBar.setFormatter(new ProgressBar.BasicString(Bundle.FirmwareData_labelUpdateCompleted_text()), ProgressBar.DASH, ProgressBar.MINUTES_SECONDS_TOTAL);
                        progressBar.setValue(progressBar.getMaximum());
                        return true;
                    } else if (Thread.currentThread().isInterrupted()) {
                        progressBar.setFormatter(new ProgressBar.BasicString(Bundle.FirmwareData_labelUpdateAborted_text()), ProgressBar.DASH, ProgressBar.MINUTES_SECONDS_TOTAL);
                        return false;
                    } else {
                        progressBar.setFormatter(new ProgressBar.BasicString(Bundle.FirmwareData_labelUpdateFailed_text()), ProgressBar.DASH, ProgressBar.MINUTES_SECONDS_TOTAL);
                        return false;
                    }
                } else {
                    if (updateFirmwareNoFlash(progressBar, cfgReader, firmNr, abortAllowed)) {
                        switchDataModel.getController().updateFirmwareFinishUpdate(firmNr);
                        switchDataModel.getController().updateFirmwareResetPIC(firmNr);

                        progressBar.setFormatter(new ProgressBar.BasicString(Bundle.FirmwareData_labelUpdateCompleted_text()), ProgressBar.DASH, ProgressBar.MINUTES_SECONDS_TOTAL);
                        progressBar.setValue(progressBar.getMaximum());
                        return true;
                    } else if (Thread.currentThread().isInterrupted()) {
                        progressBar.setFormatter(new ProgressBar.BasicString(Bundle.FirmwareData_labelUpdateAborted_text()), ProgressBar.DASH, ProgressBar.MINUTES_SECONDS_TOTAL);
                        return false;
                    } else {
                        progressBar.setFormatter(new ProgressBar.BasicString(Bundle.FirmwareData_labelUpdateFailed_text()), ProgressBar.DASH, ProgressBar.MINUTES_SECONDS_TOTAL);
                        return false;
                    }
                }
            } finally {
                // Runs after success, failure or exception, so the connection is checked again
                // before the lock is released.
                switchDataModel.getController().ensureConnection(switchDataModel.getIdentifier());
            }
        } catch (ConfigException ce) {
            progressBar.setFormatter(new ProgressBar.BasicString(Bundle.FirmwareData_labelUpdateFailed_text()), ProgressBar.DASH, ProgressBar.MINUTES_SECONDS_TOTAL);
            throw ce;
        } catch (IOException ioe) {
            progressBar.setFormatter(new ProgressBar.BasicString(Bundle.FirmwareData_labelUpdateFailed_text()), ProgressBar.DASH, ProgressBar.MINUTES_SECONDS_TOTAL);
            throw new ConfigException(-7, ioe);
        } finally {
            if (null != is) {
                try {
                    is.close();
                } catch (IOException ioe) {
                    LOG.log(Level.ALL, ioe.getMessage());
                }
            }

            lock.unlock();
        }
    }

    /**
     * Sends every line of the flash file in order, batching by packetSize; returns false only on
     * an interrupt when aborting is allowed.
     */
    private boolean updateFirmwareFlash(ProgressBar progressBar, CfgReader cfgReader, int firmNr, boolean abortAllowed) throws ConfigException, IOException {
        switchDataModel.getController().updateFirmwareBeginUpdate(firmNr);
        boolean aborting = false;
        final List<String> data = new ArrayList<>();
        int packetSize = MAX_PACKET_SIZE;
        boolean sent = false;
        // Unlike updateFirmwareNoFlash this does not reset singleMode, so packet size still starts
        // at MAX_PACKET_SIZE but writeData files the first timings under whichever mode the last
        // transfer left.
        avgSmallPacketDuration = 0;
        avgBigPacketDuration = 0;
        smallPacketCount = 0;
        bigPacketCount = 0;
        performanceValidatorCounter = 0;
        maxPerformanceValidatorCount = 100;
        long start = System.nanoTime();

        while (true) {
            // When aborting is not allowed the interrupt only changes the label once and the loop
            // runs to the end of the file.
            if (Thread.currentThread().isInterrupted()) {
                if (abortAllowed) {
                    return false;
                } else if (!aborting) {
                    progressBar.setFormatter(new ProgressBar.BasicString(Bundle.FirmwareData_labelUpdateTerminating_text()));
                    aborting = true;
                }
            }

            final String line = cfgReader.readString(300);

            // A null or empty line ends the file.
            if (null == line || line.isEmpty()) {
                break;
            }

            // A full packet is only cleared when the next line arrives, so its timing starts at
            // that line's read.
            if (data.size() >= packetSize) {
                start = System.nanoTime();
                data.clear();
            }

            data.add(line);
            sent = false;

            if (data.size() == packetSize) {
                writeData(start, firmNr, data);
                sent = true;

                // After 100 measured writes the faster mode is kept: single-line if its per-line
                // average is lower.
                if (performanceValidatorCounter == maxPerformanceValidatorCount) {
                    singleMode = avgSmallPacketDuration < avgBigPacketDuration;
                    ++performanceValidatorCounter;
                }

                packetSize = singleMode ? MIN_PACKET_SIZE : MAX_PACKET_SIZE;
            }

            progressBar.incrementValue(line.length() + 2);
        }

        // Lines left over when the file ends are sent directly without timing; if the last packet
        // was just sent, nothing more goes out.
        if (!sent) {
            switchDataModel.getController().updateFirmwareWriteLine(firmNr, data);
        }
        return true;
    }

    /**
     * Sends record lines in blocks of the header's block size, asking the controller to program a
     * block whenever one fills or the records force it.
     */
    private boolean updateFirmwareNoFlash(ProgressBar progressBar, final CfgReader cfgReader, int firmNr, boolean abortAllowed) throws IOException, ConfigException {
        final int[] flashHeader_buf = new int[HEADER_LEN];
        int count;

        for (count = 0; count < HEADER_LEN; count++) {
            flashHeader_buf[count] = cfgReader.readInteger();
        }

        // Header word 6 is the block size, counted in the same units as the count field of each
        // record line.
        final int blksize = flashHeader_buf[6];

        switchDataModel.getController().updateFirmwareBeginUpdate(firmNr);

        long mycnt = 0;
        int blkstart = 0;
        boolean aborting = false;
        List<String> data = new ArrayList<>();
        long start = System.nanoTime();
        // Resets mode and measurements so each transfer starts batched and repeats the timing
        // test, here over 50 writes.
        singleMode = false;
        avgSmallPacketDuration = 0;
        avgBigPacketDuration = 0;
        smallPacketCount = 0;
        bigPacketCount = 0;
        performanceValidatorCounter = 0;
        maxPerformanceValidatorCount = 50;

        while (true) {
            // Checked at the top of each loop pass so the mode choice takes effect before the next
            // record is queued.
            if (performanceValidatorCounter == maxPerformanceValidatorCount) {
                singleMode = avgSmallPacketDuration < avgBigPacketDuration;
                ++performanceValidatorCounter;
            }

            if (Thread.currentThread().isInterrupted()) {
                if (abortAllowed) {
                    return false;
                } else if (!aborting) {
                    progressBar.setFormatter(new ProgressBar.BasicString(Bundle.FirmwareData_labelUpdateTerminating_text()));
                    aborting = true;
                }
            }

            final String line = cfgReader.readString(300);

            if (null == line || line.isEmpty()) {
                break;
            }

            // Character 8 selects the record type; characters 1 to 2 hold a hex count and 3 to 6 a
            // hex offset, so every line must have at least nine characters.
            switch (line.charAt(8)) {
                case '0':
                    final int offset = Integer.parseInt(line.substring(3, 7), 16);

                    // The first data record of a block sets its start offset; an offset of 0
                    // leaves blkstart at 0, so the next record sets it again.
                    if (blkstart == 0) {
                        blkstart = offset;
                    }

                    // A record whose offset is a block size or more past the block start first
                    // flushes the queued lines and programs the old block, before joining a new
                    // one.
                    if (offset - blkstart >= blksize) {
                        mycnt = 0;
                        blkstart = 0;

                        if (!data.isEmpty()) {
                            writeData(start, firmNr, data);
                            data.clear();
                            start = System.nanoTime();
                        }

                        switchDataModel.getController().updateFirmwareProgrammBlock(firmNr);
                    }

                    data.add(line);

                    if (singleMode) {
                        writeData(start, firmNr, data);
                        data.clear();
                        start = System.nanoTime();
                    }

                    progressBar.incrementValue(line.length() + 2);
                    // Adds the record's count; with a block size of 64 and counts of 16, the
                    // fourth record makes 64, which flushes the four lines and programs the block.
                    mycnt += Integer.parseInt(line.substring(1, 3), 16);

                    if (mycnt >= blksize) {
                        mycnt = 0;
                        blkstart = 0;

                        if (!data.isEmpty()) {
                            writeData(start, firmNr, data);
                            data.clear();
                            start = System.nanoTime();
                        }

                        switchDataModel.getController().updateFirmwareProgrammBlock(firmNr);
                    }

                    break;
                case '1':
                    // This record type only closes a partially filled block; it is not sent and
                    // adds nothing to progress.
                    if (mycnt > 0) {
                        mycnt = 0;
                        blkstart = 0;

                        if (!data.isEmpty()) {
                            writeData(start, firmNr, data);
                            data.clear();
                            start = System.nanoTime();
                        }

                        switchDataModel.getController().updateFirmwareProgrammBlock(firmNr);
                    }

                    break;
                case '4':
                    // Closes a partial block like type 1 but keeps blkstart, then is queued and
                    // sent with the next block's lines.
                    if (mycnt > 0) {
                        mycnt = 0;

                        if (!data.isEmpty()) {
                            writeData(start, firmNr, data);
                            data.clear();
                            start = System.nanoTime();
                        }

                        switchDataModel.getController().updateFirmwareProgrammBlock(firmNr);
                    }

                    data.add(line);

                    if (singleMode) {
                        writeData(start, firmNr, data);
                        data.clear();
                        start = System.nanoTime();
                    }

                    progressBar.incrementValue(line.length() + 2);
                    break;
                // Other record types are skipped without sending or counting progress.
                default:
                    break;
            }
        }

        return true;
    }

    /**
     * Sends the queued lines, then during the measuring phase adds the per-line time to the single
     * or batched average.
     */
    private void writeData(long startTime, int firmNr, List<String> data) throws IOException, ConfigException {
        if (!data.isEmpty()) {
            switchDataModel.getController().updateFirmwareWriteLine(firmNr, data);
            long stop = System.nanoTime();
            // Per-line time: 20 lines sent 4 000 000 ns after startTime give 200 000 ns.
            long duration = (stop - startTime) / data.size();

            if (performanceValidatorCounter < maxPerformanceValidatorCount) {
                if (singleMode) {
                    // Running mean with integer division: an average of 100 over 3 samples plus a
                    // new 200 gives (300 + 200) / 4 = 125.
                    avgSmallPacketDuration = ((avgSmallPacketDuration * smallPacketCount) + duration) / (smallPacketCount + 1);
                    ++smallPacketCount;
                } else {
                    avgBigPacketDuration = ((avgBigPacketDuration * bigPacketCount) + duration) / (bigPacketCount + 1);
                    ++bigPacketCount;
                }

                // With a limit of 50 the first 26 writes are filed as batched; the 26th, at
                // counter 25, is still averaged as batched before singleMode turns on, and the
                // remaining 24 are filed as single.
                if (performanceValidatorCounter < maxPerformanceValidatorCount / 2) {
                    ++performanceValidatorCounter;
                } else if (performanceValidatorCounter >= maxPerformanceValidatorCount / 2) {
                    if (performanceValidatorCounter == maxPerformanceValidatorCount / 2) {
                        singleMode = true;
                    }

                    ++performanceValidatorCounter;
                }
            }
        }
    }

    /**
     * Returns version, date and compatibility of the update file a slot would use, or null when
     * the slot is not allowed, no readable file exists or its header cannot be read; it may also
     * change quadOsd, osdVersions and the OSD update file names.
     */
    public FirmwareInformation getFirmwareInformation(int slot_ID, boolean[] quadOsd, boolean[] quadOsdEdit, int[] osdVersions) {
        File file = null;
        boolean flash = false;
        // slot_ID carries a selector in its hundreds, so 106 and 206 both address entry 6; a
        // negative slot_ID makes slotID negative and the array lookup throws.
        int slotID = slot_ID % 100;

        if (!(slotID < FIRMWARE_ENTRIES && isFirmAllowed(slotID))) {
            return null;
        }

        // Values 100 to 105 and 200 to 205 act like 0 to 5, 106 and 107 force the F01 file, 206
        // and 207 the F02 file; other values such as 108 find no file and end in null.
        switch (slot_ID) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 100:
            case 101:
            case 102:
            case 103:
            case 104:
            case 105:
            case 200:
            case 201:
            case 202:
            case 203:
            case 204:
            case 205:
                if (FIRMWARE_TYPE_IOMCAT5.equals(getFirmWord(slotID, 0))) {
                    file = new File(getDirectory(), FIRMWARE_TYPE_IOMCAT5_UPDATE_FILE);
                } else if (FIRMWARE_TYPE_IOMSFP.equals(getFirmWord(slotID, 0))) {
                    file = new File(getDirectory(), FIRMWARE_TYPE_IOMSFP_UPDATE_FILE);
                }
                break;
            case 6:
            case 7:
                // quadOsd and quadOsdEdit are indexed 0 for entry 6 and 1 for entry 7, so both
                // need at least two elements.
                if (quadOsd[slotID - 6] && quadOsdEdit[slotID - 6]) {
                    file = new File(getDirectory(), FIRMWARE_TYPE_QUADOSD_F02_UPDATE_FILE);
                } else {
                    file = new File(getDirectory(), FIRMWARE_TYPE_QUADOSD_F01_UPDATE_FILE);
                }
                break;
            case 8:
                file = new File(getDirectory(), FIRMWARE_TYPE_DISPLAY_UPDATE_FILE);
                break;
            case 9:
                file = new File(getDirectory(), FIRMWARE_TYPE_DMUXPWR_UPDATE_FILE);
                break;
            case 10:
                file = new File(getDirectory(), FIRMWARE_TYPE_MATRIX_UPDATE_FILE);
                break;
            case 11:
                file = new File(getDirectory(), FIRMWARE_TYPE_DRACOSW_FLASH);
                flash = true;
                break;
            case 106:
            case 107:
                file = new File(getDirectory(), FIRMWARE_TYPE_QUADOSD_F01_UPDATE_FILE);
                break;
             case 206:
             case 207:
                quadOsd[slotID - 6] = true;
                file = new File(getDirectory(), FIRMWARE_TYPE_QUADOSD_F02_UPDATE_FILE);
                break;
            default:
                break;
        }

        // With a readable file, a non-edited OSD slot falls back to F01 and 206 or 207 switch to
        // F02, recording the choice in quadOsd.
        if (null != file && file.canRead()) {
            if ((slot_ID == 6 || slot_ID == 106) && !quadOsdEdit[slotID - 6]) {
                setUpdateFileOsd7(FIRMWARE_TYPE_QUADOSD_F01_UPDATE_FILE);
                quadOsd[slotID - 6] = false;
            } else if ((slot_ID == 7 || slot_ID == 107) && !quadOsdEdit[slotID - 6]) {
                setUpdateFileOsd8(FIRMWARE_TYPE_QUADOSD_F01_UPDATE_FILE);
                quadOsd[slotID - 6] = false;
            } else if (slot_ID == 206) {
                setUpdateFileOsd7(FIRMWARE_TYPE_QUADOSD_F02_UPDATE_FILE);
                quadOsd[slotID - 6] = true;
            } else if (slot_ID == 207) {
                setUpdateFileOsd8(FIRMWARE_TYPE_QUADOSD_F02_UPDATE_FILE);
                quadOsd[slotID - 6] = true;
            }

        } else {
            // For plain slots 6 and 7 a missing file is retried as F02: slot 6 with F01 missing
            // but F02 present sets the F02 name, quadOsd[0] true and later osdVersions[0] 2.
            if (slot_ID == 6 || slot_ID == 7) {
                file = new File(getDirectory(), FIRMWARE_TYPE_QUADOSD_F02_UPDATE_FILE);

                if (!file.canRead()) {
                    // With neither OSD file readable both version flags are zeroed before
                    // returning null.
                    Arrays.fill(osdVersions, 0);
                    return null;
                } else {
                    if (slotID == 6) {
                        setUpdateFileOsd7(FIRMWARE_TYPE_QUADOSD_F02_UPDATE_FILE);
                    } else if (slotID == 7) {
                        setUpdateFileOsd8(FIRMWARE_TYPE_QUADOSD_F02_UPDATE_FILE);
                    }
                    quadOsd[slotID - 6] = true;
                }
            } else {
                return null;
            }
        }

        // osdVersions must hold two elements: 1 means the F01 file is chosen for that OSD, 2 any
        // other name.
        if (6 == slotID) {
           osdVersions[0] = FIRMWARE_TYPE_QUADOSD_F01_UPDATE_FILE.equals(updateFileOsd7) ? 1 : 2;
        }

        if (7 == slotID) {
           osdVersions[1] = FIRMWARE_TYPE_QUADOSD_F01_UPDATE_FILE.equals(updateFileOsd8) ? 1 : 2;
        }

        InputStream is = null;

        try {
            is = new FileInputStream(file);

            final CfgReader cfgReader = new CfgReader(is);
            boolean compatible = true;
            String vers2;
            String vers1;
            int timestamp;

            if (flash) {
                // The first line of a flash file is read and skipped; the header is on the second
                // line.
                cfgReader.readString(80);

                final String flashHeader = cfgReader.readString(80);
                int anf = 0;

                // Searches the header for the eight-character marker A5A5A5A5; if none is found,
                // reading starts at position 0.
                for (int count = 0; count < flashHeader.length() - 8; count++) {
                    if ("A5A5A5A5".equals(flashHeader.substring(count, count + 8))) {
                        anf = count + 8;
                        break;
                    }
                }

                // The two-character hex fields after the marker become decimal strings, so "0A"
                // becomes "10", unlike the two-digit hex used for other files.
                final String tempVers2 = flashHeader.substring(anf, anf + 2);
                final String tempVers1 = flashHeader.substring(anf + 4, anf + 6);
                vers2 = String.valueOf(Integer.valueOf(tempVers2, 16));
                vers1 = String.valueOf(Integer.valueOf(tempVers1, 16));
                anf += 8;
                timestamp = 0;

                // Four hex byte pairs are read lowest first: "78563412" gives 0x12345678 seconds.
                for (int count = 0; count < 4; count++) {
                    timestamp += Integer.parseInt(flashHeader.substring(anf + (2 * count), anf + 2 + (2 * count)), 16) << (8 * count);
                }
            } else {
                final int[] headerWords = new int[HEADER_LEN];

                for (int count = 0; count < HEADER_LEN; count++) {

                    headerWords[count] = cfgReader.readInteger();
                }

                // Header word 1 holds the version and word 2 the timestamp in seconds; word 3 of
                // the device line is kept for the check below.
                final int version = headerWords[1];
                timestamp = headerWords[2];
                final String pruefStr = getFirmWord(slotID, 3);
                // The high 16 bits become the main and the low 16 bits the minor version, both as
                // at least two hex digits: 0x00030010 gives "03" and "10".
                vers1 = String.format("%02X", version >> 16);
                vers2 = String.format("%02X", version & 0x0000FFFF);

                // Entries 9 and 10 must match characters 1 to 2 of word 3 of the device line. A
                // mismatch counts as compatible only if the system property is set to true. A null
                // word 3 skips the check.
                if (null != pruefStr && pruefStr.length() >= 3) {
                    switch (slotID) {
                        case 9:
                        case 10:
                            if (!vers1.equals(pruefStr.substring(1, 3))) {
                                compatible = Boolean.getBoolean("de.welberen.draco.major.datamodel.FirmwareData.updateAllwaysCompatible");
                            }

                            break;
                        default:
                            break;
                    }
                }
            }

            // Gives for example "F03.10", or "F03.10 ?" when incompatible; the date is seconds
            // times 1000 formatted as dd.MM.yy in the default time zone, and slots 6 and 7 are
            // always reported compatible.
            return new FirmwareInformation('F' + vers1 + '.' + vers2 + (compatible ? "" : " ?"),
                                           new SimpleDateFormat("dd.MM.yy").format(timestamp * 1000L),
                                           compatible || (slotID > 5 && slotID < 8));
        } catch (IOException ioe) {
            // Read failures are only logged and end in null; changes already made to the arrays
            // and OSD file names stay.
            LOG.log(Level.ALL, ioe.getMessage());
        } catch (ConfigException ce) {
            LOG.log(Level.ALL, ce.getMessage());
        } finally {

            if (null != is) {
                try {
                    is.close();
                } catch (Exception ioe) {
                    LOG.log(Level.ALL, ioe.getMessage());
                }
            }
        }

        return null;
    }

    /**
     * Creates new FWData objects whose words are empty strings and whose update permission is
     * false, then tells listeners the words changed.
     */
    private void resetFWData() {
        int i;

        for (i = 0; i < fwDatas.length; i++) {
            fwDatas[i] = new FWData();
            fwDatas[i].reset();
        }

        pcs.firePropertyChange(PROPERTY_FIRMWORDS, null, null);
    }

    /**
     * Result of getFirmwareInformation: formatted version, formatted date and whether the file
     * suits the device.
     */
    public final static class FirmwareInformation {

        private final String version;

        private final String date;

        private final boolean compatible;


        public FirmwareInformation(String version, String date, boolean compatible) {
            this.version = version;
            this.date = date;
            this.compatible = compatible;
        }

        /**
         * @return the compatible
         */
        public boolean isCompatible() {
            return compatible;
        }

        /**
         * @return the date
         */
        public String getDate() {
            return date;
        }

        /**
         * @return the version
         */
        public String getVersion() {
            return version;
        }
    }

    /**
     * Words and update permission of one entry; words start empty but can become null after
     * parsing.
     */
    private final static class FWData {

        private boolean updateAllowed = false;

        private String[] words = new String[FIRMWARE_WORDS];

        public FWData() {
        }

        public String getWord(int word) {
            return words[word];
        }

        public void setWord(int word, String text) {
            words[word] = text;
        }

        /**
         * @return the updateAllowed
         */
        public boolean isUpdateAllowed() {
            return updateAllowed;
        }

        /**
         * @param updateAllowed the updateAllowed to set
         */
        public void setUpdateAllowed(boolean updateAllowed) {
            this.updateAllowed = updateAllowed;
        }

        /**
         * Empty strings rather than null let callers read words without null checks until a parse
         * stores nulls for missing tokens.
         */
        private void reset() {
            updateAllowed = false;

            Arrays.fill(words, "");
        }
    }
}
