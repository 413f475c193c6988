/*
 * Provides static accessors that each return one localized string from this package's NetBeans
 * resource bundle, looked up by a fixed key. Menu titles, main-window dialog texts and
 * tool-downloader messages all come from here.
 */
package de.welberen.draco.tera.configurationtool;

import org.openide.util.NbBundle;

class Bundle {

    /**
     * The current version is passed as the single message argument, so the bundle text can place
     * it where its {0} placeholder appears; the other accessors pass no arguments.
     */
    static String MainWindow_dev_dependency_message(Object currentVersion) {
        return NbBundle.getMessage(Bundle.class, "MainWindow.dev.dependency.message", currentVersion);
    }

    static String MainWindow_dev_dependency_title() {
        return NbBundle.getMessage(Bundle.class, "MainWindow.dev.dependency.title");
    }

    static String Menu_Edit() {
        return NbBundle.getMessage(Bundle.class, "Menu.Edit");
    }

    static String Menu_Extras() {
        return NbBundle.getMessage(Bundle.class, "Menu.Extras");
    }

    static String Menu_File() {
        return NbBundle.getMessage(Bundle.class, "Menu.File");
    }

    static String Menu_Help() {
        return NbBundle.getMessage(Bundle.class, "Menu.Help");
    }

    static String Menu_Matrix() {
        return NbBundle.getMessage(Bundle.class, "Menu.Matrix");
    }

    static String Menu_Matrix_Advanced() {
        return NbBundle.getMessage(Bundle.class, "Menu.Matrix.Advanced");
    }

    static String Menu_Matrix_FactoryReset() {
        return NbBundle.getMessage(Bundle.class, "Menu.Matrix.FactoryReset");
    }

    static String Menu_Start_Tooltip() {
        return NbBundle.getMessage(Bundle.class, "Menu.Start.Tooltip");
    }

    /**
     * The four downloadPanel keys are the status texts for a download: start, progress, finished
     * and failed.
     */
    static String ToolDownloader_downloadPanel_download_failed() {
        return NbBundle.getMessage(Bundle.class, "ToolDownloader.downloadPanel.download.failed");
    }

    static String ToolDownloader_downloadPanel_download_finished() {
        return NbBundle.getMessage(Bundle.class, "ToolDownloader.downloadPanel.download.finished");
    }

    static String ToolDownloader_downloadPanel_download_start() {
        return NbBundle.getMessage(Bundle.class, "ToolDownloader.downloadPanel.download.start");
    }

    static String ToolDownloader_downloadPanel_progress() {
        return NbBundle.getMessage(Bundle.class, "ToolDownloader.downloadPanel.progress");
    }

    static String ToolDownloader_download_title() {
        return NbBundle.getMessage(Bundle.class, "ToolDownloader.download.title");
    }

    /**
     * This title and message pair, like the MainWindow dev-dependency pair, supplies the two texts
     * of one dialog.
     */
    static String ToolDownloader_downloadlastversion_message() {
        return NbBundle.getMessage(Bundle.class, "ToolDownloader.downloadlastversion.message");
    }

    static String ToolDownloader_downloadlastversion_title() {
        return NbBundle.getMessage(Bundle.class, "ToolDownloader.downloadlastversion.title");
    }

    /**
     * The private constructor stops instantiation, so the class is used only through its static
     * methods.
     */
    private Bundle() {
    }
}
