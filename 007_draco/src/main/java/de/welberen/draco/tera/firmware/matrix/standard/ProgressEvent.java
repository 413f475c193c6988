/*
 * Immutable pair of a matrix key and its progress value, which ProgressBarManager stores only when
 * the key is registered.
 */
package de.welberen.draco.tera.firmware.matrix.standard;

public class ProgressEvent {

    private final String matrixKey;
    private final int progressValue;

    public ProgressEvent (String matrixKey, int progressValue) {
        this.matrixKey = matrixKey;
        this.progressValue = progressValue;
    }

    public String getMatrixKey() {
        return matrixKey;
    }

    public int getProgressValue() {
        return progressValue;
    }
}
