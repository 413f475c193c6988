/*
 * Keeps at most one read-write controller for a device, built from a host:port address, and guards
 * it with one fair lock that subclasses can reach through getLock. setConnection replaces or drops
 * the controller and tells property listeners under PROPERTY_IO_CAPABLE. ensureConnection and
 * disconnect then go through getIOController, which throws NullPointerException while no address
 * is set. The key passed to each call is handed on unchanged to the controller.
 */
package de.welberen.draco.datamodel.communication;

import de.welberen.draco.datamodel.communication.exception.DeviceConnectionException;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class BasicController {

    public static final String PROPERTY_IO_CAPABLE = "BasicController.ioCapable";
    private final Lock lock = new ReentrantLock(true);
    /**
     * Must be zero for setConnection to swap the controller; a nonzero count makes it throw
     * IllegalStateException.
     */
    private final AtomicInteger ioUsages = new AtomicInteger(0);
    private final PropertyChangeSupport pcs = new PropertyChangeSupport(this);
    private IOController.ReadWriteController ioController = null;

    protected final IOController.ReadWriteController getIOController() {
        lock.lock();
        try {
            if (null == ioController) {
                throw new NullPointerException("There's no connection set!");
            }
            return ioController;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Subclasses get the same lock, so they can hold it across several controller calls.
     */
    protected final Lock getLock() {
        return lock;
    }

    public final boolean isIOCapable() {
        lock.lock();
        try {
            return null != ioController;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Splits address at its last colon, so "devicehost:4001" gives host "devicehost" and port
     * 4001. An address without a colon or with a non-numeric port throws before the old controller
     * is touched.
     */
    public final void setConnection(final long key, final String address) {
        lock.lock();
        try {
            if (0 != ioUsages.get()) {
                throw new IllegalStateException("Cannot change portName! IOController is still in use!");
            }
            if (null == address) {
                if (ioController != null) {
                    // A null address disconnects and drops the controller; listeners hear of it
                    // only when a controller existed.
                    ioController.disconnect(key);
                    ioController = null;
                    pcs.firePropertyChange(PROPERTY_IO_CAPABLE, null, Boolean.FALSE);
                }
            } else {
                final int pndel = address.lastIndexOf(':');
                final String ip = address.substring(0, pndel);
                final int ipport = Integer.parseInt(address.substring(pndel + 1));
                if (ioController != null) {
                    ioController.disconnect(key);
                }
                ioController = IOController.createIP(ip, ipport);
                // An old value of null makes PropertyChangeSupport deliver the event even if a
                // controller was already set. Listeners run while the lock is still held.
                pcs.firePropertyChange(PROPERTY_IO_CAPABLE, null, isIOCapable());
            }
        } finally {
            lock.unlock();
        }
    }

    // @throws NullPointerException if no portName was set yet
    public final void disconnect(final long key) throws DeviceConnectionException {
        lock.lock();
        try {
            // getIOController locks again; the lock is reentrant, so this nests on the same
            // thread.
            getIOController().disconnect(key);
        } finally {
            lock.unlock();
        }
    }

    // @throws NullPointerException if no portName was set
    public final void ensureConnection(final long key) throws DeviceConnectionException {
        lock.lock();
        try {
            getIOController().connect(key);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Removes a {@link PropertyChangeListener} from the listener list.
     *
     * @param propertyName the name of the property that was listened on.
     * @param listener     the listener
     */
    public synchronized void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        pcs.removePropertyChangeListener(propertyName, listener);
    }

    public synchronized void removePropertyChangeListener(PropertyChangeListener listener) {
        pcs.removePropertyChangeListener(listener);
    }

    public synchronized void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        pcs.addPropertyChangeListener(propertyName, listener);
    }

    public synchronized void addPropertyChangeListener(final PropertyChangeListener listener) {
        pcs.addPropertyChangeListener(listener);
    }

}
