/*
 * Keeps the settings of one matrix switch: eight on/off flags and two timeout integers. Each
 * setter records the old value, stores the new one and fires a property change through the shared
 * support object. rollbackImpl maps a property name back to its setter so a stored value can be
 * reapplied. Unlike the indexed containers, every property here is scalar.
 */
package de.welberen.draco.major.datamodel.datacontainer;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;

/**
 * ein Container für Daten eines Matrixswitches
 * inkl. Übersetzung
 *
 */
public final class SwitchData extends AbstractData {

    /**
     * Every property name below starts with this prefix; rollbackImpl matches on the full names,
     * so renaming one constant changes both the event name and the rollback key.
     */
    public static final String PROPERTY_BASE = "SysConfigData.SwitchData.";

    public static final String PROPERTY_WATCH = PROPERTY_BASE + "Watch";
    public static final String PROPERTY_CONNECT = PROPERTY_BASE + "Connect";
    public static final String PROPERTY_DISCONNECT = PROPERTY_BASE + "Disconnect";
    public static final String PROPERTY_LISTVIEW = PROPERTY_BASE + "Listview";
    public static final String PROPERTY_AUTOCLOSE = PROPERTY_BASE + "AutoClose";
    public static final String PROPERTY_AUTOCONNECT = PROPERTY_BASE + "AutoConnect";
    public static final String PROPERTY_KEYBOARD = PROPERTY_BASE + "Keyboard";
    public static final String PROPERTY_MOUSE = PROPERTY_BASE + "Mouse";
    public static final String PROPERTY_APTIMEOUT = PROPERTY_BASE + "ApTimeout";
    public static final String PROPERTY_SHARETIMEOUT = PROPERTY_BASE + "ShareTimeout";

    /**
     * Single-bit masks, each a distinct power of two: FB_WATCH is 1<<5 = 32, FB_AUTOCONNECT is
     * 1<<14 = 16384 and FB_MOUSE is 1<<16 = 65536. Bits 10 to 13 are skipped, so the shifts are
     * not consecutive.
     */
    public static final int FB_WATCH       = 1 << 5;
    public static final int FB_CONNECT     = 1 << 6;
    public static final int FB_DISCONNECT  = 1 << 7;
    public static final int FB_LISTVIEW    = 1 << 8;
    public static final int FB_AUTOCLOSE   = 1 << 9;
    public static final int FB_AUTOCONNECT = 1 << 14;
    public static final int FB_KEYBOARD    = 1 << 15;
    public static final int FB_MOUSE       = 1 << 16;

    /**
     * The fields start at Java defaults (false and 0); the constructor sets none of them, so these
     * are the values in place when initCommitRollback runs.
     */
    private boolean watch;
    private boolean connect;
    private boolean disconnect;
    private boolean listview;
    private boolean autoClose;
    private boolean autoConnect;
    private boolean keyboard;
    private boolean mouse;
    private int apTimeout;
    private int shareTimeout;

    public SwitchData(final CustomPropertyChangeSupport pcs) {
        super(pcs);

        initCommitRollback();
    }

    /**
     * Only four properties are set here, each firing its own change event; the six other flags
     * keep whatever value they already hold, which is false right after construction.
     */
    public void initWithDefaults() {
        setAutoClose(true);
        setListview(true);
        setApTimeout(0);
        setShareTimeout(0);
    }

    public int getApTimeout() {
        return apTimeout;
    }

    /**
     * The old value is taken before the assignment so the event reports old and new; no range
     * check is made, so any int, including a negative one, is stored.
     */
    public void setApTimeout(final int apTimeout) {
        final int oldValue = this.apTimeout;
        this.apTimeout = apTimeout;
        firePropertyChange(PROPERTY_APTIMEOUT, oldValue, apTimeout);
    }

    public boolean isAutoClose() {
        return autoClose;
    }

    public void setAutoClose(final boolean autoClose) {
        final boolean oldValue = this.autoClose;
        this.autoClose = autoClose;
        firePropertyChange(PROPERTY_AUTOCLOSE, oldValue, autoClose);
    }

    public boolean isAutoConnect() {
        return autoConnect;
    }

    public void setAutoConnect(final boolean autoConnect) {
        final boolean oldValue = this.autoConnect;
        this.autoConnect = autoConnect;
        firePropertyChange(PROPERTY_AUTOCONNECT, oldValue, autoConnect);
    }

    public boolean isConnect() {
        return connect;
    }

    public void setConnect(final boolean connect) {
        final boolean oldValue = this.connect;
        this.connect = connect;
        firePropertyChange(PROPERTY_CONNECT, oldValue, connect);
    }

    public boolean isDisconnect() {
        return disconnect;
    }

    public void setDisconnect(final boolean disconnect) {
        final boolean oldValue = this.disconnect;
        this.disconnect = disconnect;
        firePropertyChange(PROPERTY_DISCONNECT, oldValue, disconnect);
    }

    public boolean isKeyboard() {
        return keyboard;
    }

    public void setKeyboard(final boolean keyboard) {
        final boolean oldValue = this.keyboard;
        this.keyboard = keyboard;
        firePropertyChange(PROPERTY_KEYBOARD, oldValue, keyboard);
    }

    public boolean isListview() {
        return listview;
    }

    public void setListview(final boolean listview) {
        final boolean oldValue = this.listview;
        this.listview = listview;
        firePropertyChange(PROPERTY_LISTVIEW, oldValue, listview);
    }

    public boolean isMouse() {
        return mouse;
    }

    public void setMouse(final boolean mouse) {
        final boolean oldValue = this.mouse;
        this.mouse = mouse;
        firePropertyChange(PROPERTY_MOUSE, oldValue, mouse);
    }

    public int getShareTimeout() {
        return shareTimeout;
    }

    public void setShareTimeout(final int shareTimeout) {
        final int oldValue = this.shareTimeout;
        this.shareTimeout = shareTimeout;
        firePropertyChange(PROPERTY_SHARETIMEOUT, oldValue, shareTimeout);
    }

    public boolean isWatch() {
        return watch;
    }

    public void setWatch(final boolean watch) {
        final boolean oldValue = this.watch;
        this.watch = watch;
        firePropertyChange(PROPERTY_WATCH, oldValue, watch);
    }

    /**
     * The two timeout properties and every boolean flag are restored here. Any other property name
     * falls through and is ignored.
     */
    @Override
    protected void rollbackImpl(final String propertyName, final int[] indizes, final Object value) {
        // Each branch restores through the public setter, so a rollback fires a fresh change event
        // for the restored value. Integer.class.cast and Boolean.class.cast throw
        // ClassCastException for a value of another type, and a null value throws
        // NullPointerException when it is unboxed for the setter.
        if (PROPERTY_APTIMEOUT.equals(propertyName)) {
            setApTimeout(Integer.class.cast(value));
        } else if (PROPERTY_SHARETIMEOUT.equals(propertyName)) {
            setShareTimeout(Integer.class.cast(value));
        } else if (PROPERTY_WATCH.equals(propertyName)) {
            setWatch(Boolean.class.cast(value));
        } else if (PROPERTY_CONNECT.equals(propertyName)) {
            setConnect(Boolean.class.cast(value));
        } else if (PROPERTY_DISCONNECT.equals(propertyName)) {
            setDisconnect(Boolean.class.cast(value));
        } else if (PROPERTY_LISTVIEW.equals(propertyName)) {
            setListview(Boolean.class.cast(value));
        } else if (PROPERTY_AUTOCLOSE.equals(propertyName)) {
            setAutoClose(Boolean.class.cast(value));
        } else if (PROPERTY_AUTOCONNECT.equals(propertyName)) {
            setAutoConnect(Boolean.class.cast(value));
        } else if (PROPERTY_KEYBOARD.equals(propertyName)) {
            setKeyboard(Boolean.class.cast(value));
        } else if (PROPERTY_MOUSE.equals(propertyName)) {
            setMouse(Boolean.class.cast(value));
        }
    }

}
