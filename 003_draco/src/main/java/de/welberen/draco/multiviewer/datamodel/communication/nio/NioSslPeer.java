/*
 * Runs the TLS side of a non-blocking socket connection through an SSLEngine. doHandshake loops on
 * the engine's handshake status: it reads and unwraps peer bytes through peerNetData, wraps and
 * writes its own bytes through myNetData, and runs delegated tasks, until the handshake finishes,
 * fails or passes a 5 second deadline. The four buffers are state shared with the subclass, which
 * must allocate them first. The handshake and the growth helpers may replace them with larger
 * buffers, so a reference taken earlier can be stale. handleEndOfStream and closeConnection end a
 * session.
 */
package de.welberen.draco.multiviewer.datamodel.communication.nio;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLEngineResult;
import javax.net.ssl.SSLEngineResult.HandshakeStatus;
import javax.net.ssl.SSLException;

/**
 * Base of a peer that talks TLS over a non-blocking {@link SocketChannel} through an
 * {@link SSLEngine}: the handshake, the closing of the connection and the handling of the
 * buffers. Subclasses allocate the four buffers before the handshake and do the reading and
 * writing of application data.
 */
public abstract class NioSslPeer {

    private static final Logger LOG = Logger.getLogger(NioSslPeer.class.getName());

    /**
     * Time the handshake may take at most, in milliseconds.
     */
    private static final long HANDSHAKE_TIMEOUT = 5000;

    /**
     * Plain data of this peer that is to be sent.
     */
    protected ByteBuffer myAppData;
    /**
     * Encrypted data of this peer that is to be sent.
     */
    protected ByteBuffer myNetData;
    /**
     * Plain data received from the other peer.
     */
    protected ByteBuffer peerAppData;
    /**
     * Encrypted data received from the other peer.
     */
    protected ByteBuffer peerNetData;

    /**
     * Reads data from the channel and decrypts it.
     *
     * @return the number of bytes read from the channel, negative at the end of the stream
     */
    protected abstract int read(SocketChannel socketChannel, SSLEngine engine) throws Exception;

    /**
     * Encrypts the message and writes it to the channel.
     */
    protected abstract void write(SocketChannel socketChannel, SSLEngine engine, byte[] message) throws Exception;

    /**
     * Runs the TLS handshake on the channel. The engine must have been told to begin the
     * handshake, and myNetData and peerNetData must be allocated.
     *
     * @return true if the handshake was completed, false if it failed (for example because the
     * certificate of the other peer is not trusted) or did not finish in time
     * @throws IOException if the channel cannot be read or written
     */
    protected boolean doHandshake(final SocketChannel socketChannel, final SSLEngine engine) throws IOException {
        // Sizes the scratch buffer for plain bytes the engine may unwrap during the handshake. It
        // is separate from peerAppData, so the subclass's buffer is left untouched.
        final int appBufferSize = engine.getSession().getApplicationBufferSize();
        // Nothing of the application is sent during the handshake; the plain data received is
        // thrown away.
        final ByteBuffer handshakeAppData = ByteBuffer.allocate(0);
        ByteBuffer handshakePeerAppData = ByteBuffer.allocate(appBufferSize);
        // Both network buffers start empty and in writing mode. Otherwise, leftover bytes from
        // earlier use would be fed to the engine or sent.
        myNetData.clear();
        peerNetData.clear();

        // The deadline is checked only at the top of each turn of the loop, so one slow step can
        // run past it.
        final long deadline = System.currentTimeMillis() + HANDSHAKE_TIMEOUT;
        HandshakeStatus handshakeStatus = engine.getHandshakeStatus();
        try {
            // The last wrap or unwrap result reports FINISHED, while the engine itself reports
            // NOT_HANDSHAKING afterwards, so either state ends the loop.
            while (handshakeStatus != HandshakeStatus.FINISHED && handshakeStatus != HandshakeStatus.NOT_HANDSHAKING) {
                if (System.currentTimeMillis() > deadline) {
                    LOG.log(Level.WARNING, "Handshake timed out");
                    engine.closeOutbound();
                    return false;
                }
                switch (handshakeStatus) {
                    case NEED_UNWRAP:
                    case NEED_UNWRAP_AGAIN: {
                        // On a non-blocking channel this may return 0. New bytes are appended
                        // after any unread bytes of an incomplete packet.
                        final int read = socketChannel.read(peerNetData);
                        if (read < 0) {
                            // With both directions closed, nothing is left to send, so the
                            // handshake simply fails.
                            if (engine.isInboundDone() && engine.isOutboundDone()) {
                                return false;
                            }
                            try {
                                engine.closeInbound();
                            } catch (SSLException ex) {
                                LOG.log(Level.INFO, "Connection closed by the other peer without close notification");
                            }
                            engine.closeOutbound();
                            // The loop goes on with whatever the engine asks next. A pending close
                            // message can still be wrapped and sent, and the CLOSED result then
                            // ends the handshake.
                            handshakeStatus = engine.getHandshakeStatus();
                            break;
                        }
                        peerNetData.flip();
                        final SSLEngineResult result = engine.unwrap(peerNetData, handshakePeerAppData);
                        // Unread bytes of an incomplete packet stay for the next read.
                        peerNetData.compact();
                        handshakeStatus = result.getHandshakeStatus();
                        switch (result.getStatus()) {
                            case OK:
                                // Handshake unwraps carry no application data to keep, so the
                                // scratch buffer is emptied for the next record.
                                handshakePeerAppData.clear();
                                break;
                            case BUFFER_OVERFLOW:
                                // Doubles the scratch buffer, for example from 16384 to 32768
                                // bytes, keeping its contents. The same record is unwrapped again
                                // on the next turn, since its bytes stay in peerNetData.
                                handshakePeerAppData = ensureCapacity(handshakePeerAppData, 2 * handshakePeerAppData.capacity());
                                break;
                            case BUFFER_UNDERFLOW:
                                // After the compact, the buffer is in the writing mode the helper
                                // needs. It grows only if it is smaller than a packet or full;
                                // otherwise it stays as it is and the next read adds bytes.
                                peerNetData = enlargePacketBuffer(engine, peerNetData);
                                if (read == 0) {
                                    // Nothing arrived yet; wait a little instead of spinning.
                                    pause();
                                }
                                break;
                            case CLOSED:
                                // If the outbound side is done, nothing more can be sent and the
                                // handshake fails. Otherwise the outbound side is closed so the
                                // loop can send the close message.
                                if (engine.isOutboundDone()) {
                                    return false;
                                }
                                engine.closeOutbound();
                                handshakeStatus = engine.getHandshakeStatus();
                                break;
                            default:
                                throw new IllegalStateException("Invalid SSL status: " + result.getStatus());
                        }
                        break;
                    }
                    case NEED_WRAP: {
                        // Clearing loses nothing, because the write loop below sends every byte
                        // before the next wrap.
                        myNetData.clear();
                        final SSLEngineResult result = engine.wrap(handshakeAppData, myNetData);
                        handshakeStatus = result.getHandshakeStatus();
                        switch (result.getStatus()) {
                            case OK:
                            case CLOSED:
                                myNetData.flip();
                                // A non-blocking write can send fewer bytes, even 0, so this
                                // repeats until the buffer is empty.
                                while (myNetData.hasRemaining()) {
                                    socketChannel.write(myNetData);
                                }
                                if (result.getStatus() == SSLEngineResult.Status.CLOSED) {
                                    // A CLOSED result means the engine sent its close message
                                    // instead of finishing, so the handshake counts as failed.
                                    peerNetData.clear();
                                    return false;
                                }
                                break;
                            case BUFFER_OVERFLOW:
                                // Always grows, to at least one packet and at least twice the
                                // current capacity. For example, 1000 with a packet size of 16709
                                // gives 16709, and 16709 gives 33418.
                                myNetData = ensureCapacity(myNetData, Math.max(engine.getSession().getPacketBufferSize(), 2 * myNetData.capacity()));
                                break;
                            case BUFFER_UNDERFLOW:
                                // A wrap has no incoming bytes to run short of, so an underflow
                                // here is thrown and reported as a failed handshake by the catch
                                // below.
                                throw new SSLException("Buffer underflow occured after a wrap");
                            default:
                                throw new IllegalStateException("Invalid SSL status: " + result.getStatus());
                        }
                        break;
                    }
                    case NEED_TASK: {
                        Runnable task;
                        // Delegated tasks run here on the calling thread, one after another,
                        // before the status is read again.
                        while ((task = engine.getDelegatedTask()) != null) {
                            task.run();
                        }
                        handshakeStatus = engine.getHandshakeStatus();
                        break;
                    }
                    default:
                        throw new IllegalStateException("Invalid SSL status: " + handshakeStatus);
                }
            }
        } catch (SSLException ex) {
            // Only SSLException is turned into false. Other IOExceptions from the channel reach
            // the caller.
            LOG.log(Level.WARNING, "Handshake failed: {0}", ex.getMessage());
            engine.closeOutbound();
            return false;
        }
        return true;
    }

    /**
     * Returns a buffer that can hold a whole packet of the engine's session, with the data of the
     * given buffer (which is taken to be in writing mode).
     */
    protected ByteBuffer enlargePacketBuffer(final SSLEngine engine, final ByteBuffer buffer) {
        return enlargeBuffer(buffer, engine.getSession().getPacketBufferSize());
    }

    /**
     * Returns a buffer that can hold the plain data of a whole packet of the engine's session,
     * with the data of the given buffer (which is taken to be in writing mode).
     */
    protected ByteBuffer enlargeApplicationBuffer(final SSLEngine engine, final ByteBuffer buffer) {
        return enlargeBuffer(buffer, engine.getSession().getApplicationBufferSize());
    }

    /**
     * Handles an unwrap that found only part of a packet. The given buffer is in reading mode;
     * its unread bytes are kept, and the returned buffer is in writing mode with room for a whole
     * packet, so the rest of the packet can be read into it.
     */
    protected ByteBuffer handleBufferUnderflow(final SSLEngine engine, final ByteBuffer buffer) {
        // compact moves the unread bytes to the start and switches the buffer to writing mode, as
        // the growth helper expects.
        buffer.compact();
        return enlargePacketBuffer(engine, buffer);
    }

    /**
     * Handles the end of the stream: the other peer closed the connection. The engine is closed
     * (the missing close notification is only logged) and the connection is closed.
     */
    protected void handleEndOfStream(final SocketChannel socketChannel, final SSLEngine engine) throws IOException {
        try {
            // closeInbound throws SSLException when no close notification was received. That case
            // is expected here and only logged.
            engine.closeInbound();
        } catch (SSLException ex) {
            LOG.log(Level.INFO, "Connection closed by the other peer without close notification");
        }
        closeConnection(socketChannel, engine);
    }

    /**
     * Returns the given buffer if it holds at least size bytes, otherwise a buffer of that size
     * with the data of the given buffer (which is taken to be in writing mode).
     */
    protected ByteBuffer ensureCapacity(final ByteBuffer buffer, final int size) {
        // The caller must carry on with the returned buffer. When a new one is made, the old one
        // is flipped and drained by the copy.
        if (buffer.capacity() >= size) {
            return buffer;
        }
        final ByteBuffer larger = ByteBuffer.allocate(size);
        buffer.flip();
        // Copies the bytes from 0 up to the old position. For example, 3 bytes written into a
        // capacity-4 buffer and grown to 8 leave position 3 with the same bytes.
        larger.put(buffer);
        return larger;
    }

    /**
     * Closes the TLS session (sending the close notification) and the channel.
     */
    protected void closeConnection(final SocketChannel socketChannel, final SSLEngine engine) throws IOException {
        // Closing the outbound side first makes the following wrap produce the close message.
        engine.closeOutbound();
        try {
            final ByteBuffer closeData = ByteBuffer.allocate(engine.getSession().getPacketBufferSize());
            engine.wrap(ByteBuffer.allocate(0), closeData);
            closeData.flip();
            while (closeData.hasRemaining() && socketChannel.isOpen()) {
                socketChannel.write(closeData);
            }
        } catch (IOException ex) {
            // SSLException is an IOException, so a failing wrap is also just logged here.
            LOG.log(Level.INFO, "Close notification not sent: {0}", ex.getMessage());
        } finally {
            socketChannel.close();
        }
    }

    /**
     * Grows the buffer to the proposed capacity, or doubles it if it is already that large but
     * full.
     */
    private ByteBuffer enlargeBuffer(final ByteBuffer buffer, final int proposedCapacity) {
        // For example, with a packet size of 16709, capacity 4096 grows to 16709, capacity 16709
        // with no room left doubles to 33418, and capacity 16709 with room stays as it is.
        if (buffer.capacity() < proposedCapacity) {
            return ensureCapacity(buffer, proposedCapacity);
        }
        if (!buffer.hasRemaining()) {
            return ensureCapacity(buffer, 2 * buffer.capacity());
        }
        return buffer;
    }

    private static void pause() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException ex) {
            // Restores the interrupt flag so the caller can see the interruption. The handshake
            // loop itself keeps going.
            Thread.currentThread().interrupt();
        }
    }

}
