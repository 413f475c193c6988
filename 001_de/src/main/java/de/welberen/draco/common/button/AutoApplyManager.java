/*
 * Either runs the button's runnable at once or records that a change is pending, depending on
 * autoApply. Switching autoApply on runs any pending change. setButton must come before
 * setAutoApply or apply.
 */
package de.welberen.draco.common.button;

public final class AutoApplyManager  {

    private RunnableButton button;

    private boolean autoApply = false;
    private boolean changed = false;

    public void setAutoApply(boolean autoApply) {
        this.autoApply = autoApply;
        // The button stays usable only for manual applying.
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
