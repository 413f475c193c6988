/*
 * Static accessors for the messages of the design update panel, each fetching one key from this
 * package's resource bundle through NbBundle. The method names follow the keys with dots turned
 * into underscores. The key for shutdown failure already contains an underscore, so its method
 * name looks the same as the others although the key differs. Keys not found in the bundle make
 * NbBundle throw MissingResourceException at call time.
 */
package de.welberen.draco.tera.firmware.design;

import org.openide.util.NbBundle;

class Bundle {
static String JPanelUpdateDesign_before_check() {
return NbBundle.getMessage(Bundle.class, "JPanelUpdateDesign.before.check");
}
static String JPanelUpdateDesign_file() {
return NbBundle.getMessage(Bundle.class, "JPanelUpdateDesign.file");
}
/**
 * With an argument NbBundle formats the text with MessageFormat, so arg0 fills the {0} placeholder
 * of the stored message, for example the chosen file's name.
 */
static String JPanelUpdateDesign_file_selected(Object arg0) {
return NbBundle.getMessage(Bundle.class, "JPanelUpdateDesign.file.selected", arg0);
}
static String JPanelUpdateDesign_incomplete() {
return NbBundle.getMessage(Bundle.class, "JPanelUpdateDesign.incomplete");
}
static String JPanelUpdateDesign_noupdate() {
return NbBundle.getMessage(Bundle.class, "JPanelUpdateDesign.noupdate");
}
/**
 * The key here is JPanelUpdateDesign.shutdown_failed, with an underscore, unlike the dotted keys
 * of its neighbours.
 */
static String JPanelUpdateDesign_shutdown_failed() {
return NbBundle.getMessage(Bundle.class, "JPanelUpdateDesign.shutdown_failed");
}
static String JPanelUpdateDesign_shutdown_message() {
return NbBundle.getMessage(Bundle.class, "JPanelUpdateDesign.shutdown.message");
}
static String JPanelUpdateDesign_shutdown_progress() {
return NbBundle.getMessage(Bundle.class, "JPanelUpdateDesign.shutdown.progress");
}
static String JPanelUpdateDesign_shutdown_successful() {
return NbBundle.getMessage(Bundle.class, "JPanelUpdateDesign.shutdown.successful");
}
static String JPanelUpdateDesign_shutdown_title() {
return NbBundle.getMessage(Bundle.class, "JPanelUpdateDesign.shutdown.title");
}
static String JPanelUpdateDesign_update_completed() {
return NbBundle.getMessage(Bundle.class, "JPanelUpdateDesign.update.completed");
}
static String JPanelUpdateDesign_update_failed() {
return NbBundle.getMessage(Bundle.class, "JPanelUpdateDesign.update.failed");
}
static String JPanelUpdateDesign_update_start() {
return NbBundle.getMessage(Bundle.class, "JPanelUpdateDesign.update.start");
}
static String JPanelUpdateDesign_update_time() {
return NbBundle.getMessage(Bundle.class, "JPanelUpdateDesign.update.time");
}
static String JPanelUpdateDesign_version() {
return NbBundle.getMessage(Bundle.class, "JPanelUpdateDesign.version");
}
private void Bundle() {}
}
