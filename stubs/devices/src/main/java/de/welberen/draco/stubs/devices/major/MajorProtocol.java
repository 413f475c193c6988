/*
 * Stand-in for the major KVM switch: its command set on TCP port 5555, written from what the Major
 * configuration tool's SimpleController, TelegrammBuilder, SwitchMatrixData and FirmwareData send
 * and expect. A request is STX (0x02), a command byte, its parameters, ETX (0x03), nothing
 * escaped; port and module numbers travel as 0x80 plus the 1-based index, module numbers as 0x81
 * plus the 0-based module. Most commands are answered with ACK (0x06); the matrix and the firmware
 * versions come back framed as STX, the command byte, the data, ETX; an unknown command gets NAK
 * (0x15). Replaces the switch's command interpreter.
 */
package de.welberen.draco.stubs.devices.major;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;

final class MajorProtocol {

    static final int STX = 0x02;
    static final int ETX = 0x03;
    static final int ACK = 0x06;
    static final int NAK = 0x15;

    static final int VERSION = 0x40;
    static final int UPDATE_BEGIN = 0x42;
    static final int UPDATE_LINE = 0x43;
    static final int UPDATE_PROGRAM = 0x44;
    static final int UPDATE_FINISH = 0x45;
    /** Resets a module; for module 11, the CPU board, this restarts the switch (no answer). */
    static final int RESET = 0x46;
    static final int VIDEO_ON = 0x47;
    static final int VIDEO_OFF = 0x48;
    static final int KM_ON = 0x4b;
    static final int KM_OFF = 0x4c;
    static final int BIDI_ON = 0x4f;
    static final int BIDI_OFF = 0x50;
    static final int MATRIX_SET = 0x51;
    static final int MATRIX_RESET = 0x52;
    static final int MATRIX_GET = 0x53;
    static final int ACTIVATE = 0x67;
    /** 0x81 + 11: the CPU board, addressed by restart and activation. */
    static final int CPU_BOARD = 0x8c;

    /** What a request leads to: the bytes to answer and whether the switch restarts afterwards. */
    record Answer(byte[] bytes, boolean restart) {
    }

    private final MajorState state;

    MajorProtocol(final MajorState state) {
        this.state = state;
    }

    /** Handles the payload of one request (the bytes between STX and ETX). */
    Answer handle(final byte[] p) throws IOException {
        if (p.length == 0) {
            return nak("empty request");
        }
        final int cmd = 0xff & p[0];
        switch (cmd) {
            case MATRIX_GET:
                MajorStandIn.log("get matrix");
                return framed(cmd, state.matrix());
            case MATRIX_SET:
                state.setMatrix(Arrays.copyOfRange(p, 1, p.length));
                MajorStandIn.log("set matrix (%d bytes)", p.length - 1);
                return ack();
            case MATRIX_RESET:
                state.clearMatrix();
                MajorStandIn.log("reset matrix");
                return ack();
            case VIDEO_ON:
                if (p.length < 3) {
                    return nak("video on without console and cpu");
                }
                state.setVideo(index(p[1]), index(p[2]));
                MajorStandIn.log("console %d shows cpu %d", index(p[1]) + 1, index(p[2]) + 1);
                return ack();
            case VIDEO_OFF:
                state.setVideo(index(p[1]), -1);
                MajorStandIn.log("console %d video off", index(p[1]) + 1);
                return ack();
            case KM_ON:
                if (p.length < 3) {
                    return nak("keyboard/mouse on without cpu and console");
                }
                state.setKm(index(p[1]), index(p[2]));
                MajorStandIn.log("console %d drives cpu %d", index(p[2]) + 1, index(p[1]) + 1);
                return ack();
            case KM_OFF:
                state.setKm(index(p[1]), -1);
                MajorStandIn.log("cpu %d keyboard/mouse off", index(p[1]) + 1);
                return ack();
            case BIDI_ON:
                if (p.length < 3) {
                    return nak("connect without console and cpu");
                }
                state.setVideo(index(p[1]), index(p[2]));
                state.setKm(index(p[2]), index(p[1]));
                MajorStandIn.log("console %d connected to cpu %d", index(p[1]) + 1, index(p[2]) + 1);
                return ack();
            case BIDI_OFF:
                state.clearConsole(index(p[1]));
                MajorStandIn.log("console %d disconnected", index(p[1]) + 1);
                return ack();
            case VERSION: {
                final String line = state.firmwareLine(module(p));
                if (line == null) {
                    return nak("version of unknown module");
                }
                MajorStandIn.log("firmware version of module %d: %s", module(p), line);
                return framed(cmd, line.getBytes(StandardCharsets.ISO_8859_1));
            }
            case UPDATE_BEGIN:
            case UPDATE_LINE:
            case UPDATE_PROGRAM:
            case UPDATE_FINISH:
                return update(cmd, p);
            case RESET:
                if (p.length > 1 && (0xff & p[1]) == CPU_BOARD) {
                    final String activated = state.restart();
                    MajorStandIn.log("restart%s", activated == null ? "" : ", active configuration now " + activated);
                    return new Answer(new byte[0], true);
                }
                MajorStandIn.log("reset module %d", module(p));
                return ack();
            case ACTIVATE:
                if (p.length < 3 || (0xff & p[1]) != CPU_BOARD || (0xff & p[2]) < 0x80
                        || (0xff & p[2]) - 0x80 >= MajorState.CONFIG_NAMES.length) {
                    return nak("activation of an unknown configuration");
                }
                state.setNextConfig((0xff & p[2]) - 0x80);
                MajorStandIn.log("configuration %s active after the next start", MajorState.CONFIG_NAMES[(0xff & p[2]) - 0x80]);
                return ack();
            default:
                return nak(String.format("unknown command 0x%02x", cmd));
        }
    }

    private Answer update(final int cmd, final byte[] p) throws IOException {
        final int module = module(p);
        if (state.firmwareLine(module) == null) {
            return nak("update of unknown module");
        }
        switch (cmd) {
            case UPDATE_BEGIN:
                state.beginUpdate(module);
                MajorStandIn.log("firmware update of module %d begins", module);
                break;
            case UPDATE_LINE:
                state.addUpdateLine(module, new String(p, 2, p.length - 2, StandardCharsets.ISO_8859_1));
                break;
            case UPDATE_PROGRAM:
                state.programBlock(module);
                break;
            default: {
                final Path kept = state.finishUpdate(module);
                final String line = state.pendingLine(module);
                MajorStandIn.log("firmware update of module %d done: %d lines, %d blocks, kept in %s; %s", module,
                        state.updateLines(module), state.programmedBlocks(module), kept,
                        line == null ? "no firmware line of the module in it" : "starts at the next restart: " + line);
                break;
            }
        }
        return ack();
    }

    /** 0x80 + 1-based index to the 0-based index; -1 for "none" (0x80) or anything below. */
    static int index(final byte b) {
        return (0xff & b) < 0x81 ? -1 : ((0xff & b) & 0x3f) - 1;
    }

    private static int module(final byte[] p) {
        return p.length > 1 ? (0xff & p[1]) - 0x81 : -1;
    }

    private static Answer ack() {
        return new Answer(new byte[]{ACK}, false);
    }

    private static Answer nak(final String why) {
        MajorStandIn.log("NAK: %s", why);
        return new Answer(new byte[]{NAK}, false);
    }

    private static Answer framed(final int cmd, final byte[] data) {
        final ByteArrayOutputStream out = new ByteArrayOutputStream(data.length + 3);
        out.write(STX);
        out.write(cmd);
        out.writeBytes(data);
        out.write(ETX);
        return new Answer(out.toByteArray(), false);
    }
}
