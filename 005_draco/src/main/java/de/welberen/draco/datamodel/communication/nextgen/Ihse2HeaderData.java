/*
 * Parses one 24-byte packet header into int fields, each little-endian. readData is the only way
 * to build one: it runs the private read and returns null, after logging, when the array is null
 * or too short. When the caller's array starts after the start byte, start keeps its default of
 * NextGenControllerConstants.START.
 */
package de.welberen.draco.datamodel.communication.nextgen;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import static java.lang.System.Logger.Level.ERROR;

public final class Ihse2HeaderData {

	private static final System.Logger LOG = System.getLogger(Ihse2HeaderData.class.getName());

	private int start;
	private int version;
	private int opCode;
	private int module;
	private int port;
	private int component;
	private int flags;
	private int statusCode;
	private int requestId;
	private int size;
	private int reserved;

	private Ihse2HeaderData() {
		super();

		start = NextGenControllerConstants.START;
	}

	public int getStart() {
		return start;
	}

	public int getVersion() {
		return version;
	}

	public int getOpCode() {
		return opCode;
	}

	public int getFlags() {
		return flags;
	}

	public int getModule() {
		return module;
	}

	public int getPort() {
		return port;
	}

	public int getComponent() {
		return component;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public int getRequestId() {
		return requestId;
	}

	public int getSize() {
		return size;
	}

	public int getReserved() {
		return reserved;
	}

	private void read(final byte[] bytes, boolean includingStartByte) {
        // Needs 24 bytes with the start byte and 23 without; longer arrays are accepted and only
        // the leading bytes are read.
        if (bytes == null || bytes.length < NextGenControllerConstants.HEADER_SIZE - (includingStartByte ? 0 : 1)) {
            throw new IllegalArgumentException("Inputputstream cannot be null and size must be >= 5");
        }
		try (ByteArrayInputStream bais = new ByteArrayInputStream(bytes)) {
            if (includingStartByte) {
                start = bais.read();
            }
			// Field order and widths: version 1, opCode 2, module, port and component 4 each,
			// flags and statusCode 1 each, then requestId, size and reserved 2 each.
			version = bais.read();
			opCode = bais.read();
			// Each later byte is shifted higher, so the bytes 0x34, 0x12 give opCode 0x1234.
			opCode += bais.read() << 8;
			module = bais.read();
			module += bais.read() << 8;
			module += bais.read() << 16;
			module += bais.read() << 24;
			port = bais.read();
			port += bais.read() << 8;
			port += bais.read() << 16;
			port += bais.read() << 24;
			component = bais.read();
			component += bais.read() << 8;
			component += bais.read() << 16;
			component += bais.read() << 24;
			flags = bais.read();
			statusCode = bais.read();
			requestId = bais.read();
			requestId += bais.read() << 8;
			size = bais.read();
			size += bais.read() << 8;
			reserved = bais.read();
			reserved += bais.read() << 8;
		} catch (IOException ex) {
			LOG.log(ERROR, "Incomplete header Data");
		}
	}

	@Override
	public String toString() {
		// Only the first four fields are printed.
		return String.format("start=0x%02X, version=0x%02X, opCode=0x%04X, flags=0x%02X", start, version, opCode, flags);
	}

	public static Ihse2HeaderData readData(final byte[] bytes, final boolean includingStartByte) {
		Ihse2HeaderData h;
		try {
			h = new Ihse2HeaderData();
			h.read(bytes, includingStartByte);
		} catch (IllegalArgumentException ex) {
			LOG.log(ERROR, "Invalid header");
			h = null;
		}
		return h;
	}

}
