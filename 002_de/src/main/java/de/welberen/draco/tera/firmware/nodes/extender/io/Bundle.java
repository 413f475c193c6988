/*
 * Static accessors that return localized messages from this package's resource bundle through
 * NbBundle, used for missing-file notices of the update and upload I/O board children; the
 * single-argument variants substitute their argument into the message text.
 */
package de.welberen.draco.tera.firmware.nodes.extender.io;

import org.openide.util.NbBundle;

class Bundle {
    static String UpdateIOBoardItemChildren_fileNotFound(Object arg0) {
        return NbBundle.getMessage(Bundle.class, "UpdateIOBoardItemChildren.fileNotFound", arg0);
    }

    static String UpdateIOBoardItemChildren_filesNotFound() {
        return NbBundle.getMessage(Bundle.class, "UpdateIOBoardItemChildren.filesNotFound");
    }

    static String UploadIOBoardItemChildren_fileNotFound(Object arg0) {
        return NbBundle.getMessage(Bundle.class, "UploadIOBoardItemChildren.fileNotFound", arg0);
    }

    static String UploadIOBoardItemChildren_filesNotFound() {
        return NbBundle.getMessage(Bundle.class, "UploadIOBoardItemChildren.filesNotFound");
    }

    private Bundle() {
    }
}
