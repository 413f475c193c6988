/*
 * Wraps a native serial-port library through JNI. The private constructor loads the library chosen
 * by an OS constant, and open passes port, owner and line settings to nopen in one call. On N_OK
 * the settings are copied into the instance, which afterwards only reports them; any other return
 * code becomes a DriverException, BlockedException, NotFoundException or ParameterException. Byte
 * I/O goes through one lazily created input stream and one output stream per device, and close
 * shuts both before releasing the port with nclose.
 */
package de.welberen.draco.datamodel.communication;

import de.welberen.draco.datamodel.communication.exception.BlockedException;
import de.welberen.draco.datamodel.communication.exception.DriverException;
import de.welberen.draco.datamodel.communication.exception.NotFoundException;
import de.welberen.draco.datamodel.communication.exception.ParameterException;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;

/**
 * UartIO is a native library for accessing the serial com-port
 * on Windows, Linux (and MacOS).
 * <p>
 * This class is a JNI based wrapper class, that provides the access to
 * the serial interface.
 */
public final class UartDevice implements Closeable {

    private static final int N_INTERNAL_RXTX_BUFFER = 4096;
    ///
    /// definitions of UartIO native error codes
    protected static final int N_OK = 0x0000;
    /**
     * Native return codes fall into ranges bounded by these constants. Every code that open names
     * lies in the file range -100 to -1, so codes such as N_IO_TIMEOUT reach its default branch.
     */
    protected static final int N_FILE_ERROR_MIN = -100;
    protected static final int N_FILE_ERROR_MAX = -1;
    protected static final int N_INTERNAL_ERROR_MIN = -500;
    protected static final int N_INTERNAL_ERROR_MAX = -101;
    protected static final int N_IO_TIMEOUT = -600;
    protected static final int N_IO_ERROR_MIN = -4696;
    protected static final int N_IO_ERROR_MAX = -501;
    // definitions of supported operating system
    public static final int LINUX = 1;
    /**
     * The constructor uses these to choose which native library to load.
     */
    public static final int WINDOWS = 2;
    public static final int MAC = 3;
    ///
    /// standard parameter for serial device
    /// text for parity/flowcontrol
    private static final int NO_PARITY = 0;
    private static final int NO_FLOW_CTRL = 0;
    ///
    /// standard settings for serial device
    public static final int STD_BAUDRATE = 115200;
    /**
     * Defaults used by the short open overload; parity and flow control default to 0, the
     * NO_PARITY and NO_FLOW_CTRL values.
     */
    public static final int STD_DATABITS = 8;
    public static final int STD_STOPBITS = 1;
    public static final int STD_PARITY = NO_PARITY;
    public static final int STD_TIMEOUT = 400;
    public static final int STD_CHARTIMEOUT = 3;
    public static final int STD_RXBUFFER = 1024;
    public static final int STD_TXBUFFER = 64;
    public static final int STD_FLOWCTRL = NO_FLOW_CTRL;
    ///
    /// pins of the serial line
    public static final int GND = 5;
    public static final int RXD = 2;
    public static final int TXD = 3;
    public static final int DTR = 4;
    public static final int DSR = 6;
    public static final int RTS = 1;
    public static final int CTS = 7;
    public static final int RI = 8;
    public static final int DCD = 9;
    ///
    /// definition for parameter field
    private static final int PARAMETERS = 12;
    ///
    /// instance values of an UartIO object
    private String name;
    /**
     * These keep their default values until open copies in the settings nopen accepted; name is
     * also what close passes to nclose.
     */
    private int sysos;
    private String owner;
    private int rxbuffer;
    private int txbuffer;
    private int baudrate;
    private int databits;
    private int parity;
    private int stopbits;
    private int flowctrl;
    private int timeout;
    private int chartimeout;
    /**
     * Each is created on first request and closed by close.
     */
    private UartInputStream uis = null;
    private UartOutputStream uos = null;

    /**
     * Returns N_OK or a negative code that open translates into an exception.
     */
    private native int nopen(String port,
            String owner,
            int baudrate,
            int databits,
            int parity,
            int stopbits,
            int flowctrl,
            int timeout,
            int chartimeout,
            int rxbuffer,
            int txbuffer);

    private native int nclose(String port);

    /**
     * Being protected, these natives are reachable from other classes of this package as well as
     * from this class.
     */
    protected native int nwrite(int data);

    protected native int nwrite(byte[] data);

    protected native int nflush();

    protected native int navailable();

    protected native int nread();

    protected native int nread(byte[] data);

    protected native int nreset();

    /**
     * getLastError passes this native error text through unchanged.
     */
    protected native String ngetlasterror();

    /**
     * Only LINUX, WINDOWS and MAC select a library name; for any other value s stays null. open
     * turns an Exception thrown here into a DriverException that keeps the message.
     */
    private UartDevice(final int os) throws IOException {
        this.sysos = os;

        String s = null;
        switch (sysos) {
            case LINUX:
                s = "linuart.so";
                break;
            case WINDOWS:
                s = "w32uart.dll";
                break;
            case MAC:
                s = "macuart.mac";
                break;
        }

        // Locate the native library on the class path
        URL u = ClassLoader.getSystemResource(s);
        // A missing resource fails at once, with the library name in the message.
        if (u == null) {
            throw new DriverException("native lib not found: " + s);
        } else {
            // The decoded path of the resource URL is passed to System.load, so the library must resolve
            // to a plain file. Repeated loads of the same library in one class loader are ignored.
            try {
                System.load(new File(u.toURI()).getPath());
            } catch (URISyntaxException e) {
                throw new DriverException("native lib not found: " + s);
            }
            // Prints the resolved location to standard output on each successful load.
            System.out.println("native library: " + u.toString());
        }
    }

    /**
     * Uses the STD_ defaults: 115200 baud, 8 data bits, parity 0, 1 stop bit, flow control 0,
     * timeout 400, inter-character timeout 3, and buffers of 1024 for receive and 64 for transmit.
     */
    public static UartDevice open(final int os,
            final String port,
            final String owner) throws IOException {
        return UartDevice.open(os, port, owner,
                STD_BAUDRATE, STD_DATABITS, STD_PARITY, STD_STOPBITS,
                STD_FLOWCTRL, STD_TIMEOUT, STD_CHARTIMEOUT,
                STD_RXBUFFER, STD_TXBUFFER);
    }

    /**
     * Settings are stored only after nopen reports N_OK, so a device returned from here reports
     * exactly the values nopen accepted.
     */
    private static UartDevice open(final int os,
            final String port,
            final String owner,
            final int baudrate,
            final int databits,
            final int parity,
            final int stopbits,
            final int flowctrl,
            final int timeout,
            final int chartimeout,
            final int rxbuffer,
            final int txbuffer) throws IOException {
        UartDevice udev;
        try {
            // An Exception from the constructor is rewrapped with only its message. An
            // UnsatisfiedLinkError from System.load is an Error, not an Exception, so it passes
            // through unchanged.
            udev = new UartDevice(os);
        } catch (Exception e) {
            throw new DriverException(e.getMessage());
        }
        if (udev != null) {
            final int state = udev.nopen(port, owner,
                    baudrate, databits, parity, stopbits,
                    flowctrl, timeout, chartimeout,
                    rxbuffer, txbuffer);
            // Codes -100 to -97 report problems with the port or owner name and the port state,
            // while -89 to -82 each reject one setting. For example, -88 on port "COM1" throws
            // ParameterException "port: COM1, unsupported baudrate!".
            switch (state) {
                case N_OK:
                    udev.name = port;
                    udev.owner = owner;
                    udev.baudrate = baudrate;
                    udev.databits = databits;
                    udev.parity = parity;
                    udev.stopbits = stopbits;
                    udev.flowctrl = flowctrl;
                    udev.timeout = timeout;
                    udev.chartimeout = chartimeout;
                    udev.rxbuffer = rxbuffer;
                    udev.txbuffer = txbuffer;
                    return udev;
                case -100:
                    throw new DriverException("wrong port name!");
                case -99:
                    throw new DriverException("application name too long!");
                case -98:
                    throw new BlockedException("port: " + port);
                case -97:
                    throw new NotFoundException("port: " + port);
                case -89:
                    throw new ParameterException("port: " + port + ", unsupported buffer size (rx,tx)!");
                case -88:
                    throw new ParameterException("port: " + port + ", unsupported baudrate!");
                case -87:
                    throw new ParameterException("port: " + port + ", unsupported databits!");
                case -86:
                    throw new ParameterException("port: " + port + ", unsupported parity!");
                case -85:
                    throw new ParameterException("port: " + port + ", unsupported stopbits!");
                case -84:
                    throw new ParameterException("port: " + port + ", unsupported flow control!");
                case -83:
                    throw new ParameterException("port: " + port + ", unsupported timeout!");
                case -82:
                    throw new ParameterException("port: " + port + ", unsupported interval timeout!");
                // Any unlisted code ends up here with the raw number in the message.
                default:
                    throw new DriverException("port: " + port + " opening, native problem: " + state);
            }
        } else {
            throw new DriverException("null");
        }
    }

    /**
     * Both streams are closed first, then nclose runs. An IOException from a stream close
     * propagates, and nclose is not reached.
     */
    @Override
    public void close() throws IOException {
        final int state;
        if (uis != null) {
            uis.close();
        }
        if (uos != null) {
            uos.close();
        }
        state = nclose(name);
        // Any result other than N_OK throws, naming the port and the code.
        switch (state) {
            case N_OK:
                break;
            default:
                throw new DriverException("port: " + name + " closing, native problem: " + state);
        }
    }

    /**
     * Returns the same stream on every call. Being package-private, it is only available to
     * classes in this package.
     */
    UartInputStream getUartInputStream() throws IOException {
        if (uis == null) {
            uis = new UartInputStream(this);
        }
        return uis;
    }

    UartOutputStream getUartOutputStream() throws IOException {
        if (uos == null) {
            uos = new UartOutputStream(this);
        }
        return uos;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns twelve "key:value" strings in a fixed order. For example, after the default open,
     * index 3 is "SerialPort.Baudrate:115200", and index 1 holds the numeric OS constant.
     */
    public String[] getParameter() {
        final String para[] = new String[PARAMETERS];
        para[0] = "SerialPort:" + name;
        para[1] = "SystemOS:" + sysos;
        para[2] = "Application:" + owner;
        para[3] = "SerialPort.Baudrate:" + baudrate;
        para[4] = "SerialPort.Databits:" + databits;
        para[5] = "SerialPort.Parity:" + parity;
        para[6] = "SerialPort.Stopbits:" + stopbits;
        para[7] = "SerialPort.FlowControl:" + flowctrl;
        para[8] = "SerialPort.Timeout:" + timeout;
        para[9] = "SerialPort.InterCharTimeout:" + chartimeout;
        para[10] = "SerialPort.RxBuffer:" + rxbuffer;
        para[11] = "SerialPort.TxBuffer:" + txbuffer;
        return para;
    }

    public String getLastError() {
        return ngetlasterror();
    }
}
