/*
 * Decides whether changes run at once or wait for a button: apply() runs the button's provider
 * runnable in auto mode and otherwise records a pending change. setButton must come first.
 */
package de.welberen.draco.common.ui.button;

/**
 * responsible for setting and handling autoapply settings.
 */
public final class AutoApplyManager {

    private RunnableButton button;
    private boolean autoApply = false;
    private boolean changed = false;

    public void setAutoApply(boolean autoApply) {
        this.autoApply = autoApply;
        // Manual apply is only needed when auto mode is off.
        button.setEnabled(!autoApply);
        if (changed && autoApply) {
            apply();
        }
    }

    public boolean isAutoApply() {
        return autoApply;
    }

    public void setButton(RunnableButton button) {
        this.button = button;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    public void apply() {
        if (isAutoApply()) {
            button.getRunnableProvider().createRunnable().run();
            changed = false;
        } else {
            changed = true;
        }
    }

}
