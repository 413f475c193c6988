/*
 * Declares integer byte values for a framed message protocol: control characters and command
 * codes. Any class can reach them by implementing or naming the interface.
 */
package de.welberen.draco.major.datamodel;

public interface DracoMajorIOConstants {
  
    /**
     * STX, ETX, ACK and NAK carry the ASCII control code values of the same names.
     */
    public static final int STX = 0x02;
    public static final int ETX = 0x03;
    public static final int ACK = 0x06;
    public static final int NAK = 0x15;
    public static final int BIN_NIBBLE = 0x60;
    public static final int UPTO127 = 0x80;
    
    /**
     * CMD_FIRST has the same value as CMD_VERSION, the lowest command code listed. The codes are
     * not contiguous: 0x41, 0x49 and 0x4A, for example, have no constant.
     */
    public static final int CMD_FIRST = 0x40;
    public static final int CMD_VERSION = 0x40;
    public static final int CMD_UPD_FW = 0x42;
    public static final int CMD_HEX_ROW = 0x43;
    public static final int CMD_ROW_PRG = 0x44;
    public static final int CMD_HEX_END = 0x45;
    public static final int CMD_RST_PIC = 0x46;
    public static final int CMD_PC_CON = 0x47;
    public static final int CMD_CON_OFF = 0x48;
    public static final int CMD_CON_PC = 0x4B;
    public static final int CMD_PC_OFF = 0x4C;
    public static final int CMD_CH_BIDI = 0x4F;
    public static final int CMD_CH_OFF = 0x50;
    public static final int CMD_MAT_BIDI = 0x51;
    public static final int CMD_MAT_OFF = 0x52;
    public static final int CMD_GET_MAT = 0x53;
    public static final int CMD_ACTIVE_SEND = 0x67;
}
