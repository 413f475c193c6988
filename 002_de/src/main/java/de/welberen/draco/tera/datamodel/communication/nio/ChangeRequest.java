/*
 * Immutable record of one pending change: the channel, whether to register it or change its
 * interest operations, and the operation bits to use. It has no behaviour of its own, so the code
 * that drains the queue decides how each type is applied.
 */
package de.welberen.draco.tera.datamodel.communication.nio;

import java.nio.channels.SocketChannel;

/**
 * A change of a channel's registration with the selector, queued by a writing thread and carried
 * out by the selecting thread.
 */
public class ChangeRequest {

    public enum Type {
        /** Register the channel with the selector for the given operations. */
        REGISTER,
        /** Change the interest operations of the channel's selection key. */
        CHANGEOPS
    }

    private final SocketChannel socket;
    private final Type type;
    /**
     * Bit set of SelectionKey operation flags, stored as given without any check.
     */
    private final int ops;

    public ChangeRequest(final SocketChannel socket, final Type type, final int ops) {
        this.socket = socket;
        this.type = type;
        this.ops = ops;
    }

    public SocketChannel getSocket() {
        return socket;
    }

    public Type getType() {
        return type;
    }

    public int getOps() {
        return ops;
    }
}
