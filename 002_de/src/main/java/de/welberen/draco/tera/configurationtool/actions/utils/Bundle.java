/*
 * Supplies the localized texts used by the CSV import and export actions, the import and export
 * wizards, the save prompt and the window-close prompt. Every method resolves one fixed key
 * through NbBundle against the bundle that belongs to this class's package, so callers get the
 * text for the current locale without doing the lookup themselves. Methods without parameters
 * return the stored value as written. Methods with parameters hand their arguments to NbBundle,
 * which places them into the value's {0} and {1} placeholders with MessageFormat. The class holds
 * no state, cannot be instantiated, and is visible only inside this package.
 */
package de.welberen.draco.tera.configurationtool.actions.utils;

/**
 * Only the key string literal inside each method matters at run time, not the method's name.
 * Renaming a method keeps its text. Changing a key literal needs a matching entry in the bundle,
 * or the lookup throws MissingResourceException when the method is first called.
 */
class Bundle {

    /**
     * The bundle is consulted on every call, and nothing is cached here. A caller that stores the
     * returned string keeps that text even if the default locale later changes. With no arguments,
     * the value is returned exactly as stored, with no MessageFormat processing.
     */
    static String AbstractTeraCsvImport_exception_columns_missing() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "AbstractTeraCsvImport.exception.columns.missing");
    }

    /**
     * The file argument becomes placeholder {0}. MessageFormat renders a non-number, non-date
     * object with toString, so a java.io.File shows its path. A null argument shows as the word
     * null rather than causing an error.
     */
    static String AbstractTeraCsvImport_exception_import_file(Object file) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "AbstractTeraCsvImport.exception.import.file", file);
    }

    /**
     * Shares the AbstractTeraCsvImport prefix with the two lookups above. The prefix only groups
     * entries in the bundle. Lookup matches the whole key string exactly, so a near miss in any
     * segment is a missing key.
     */
    static String AbstractTeraCsvImport_exception_parsing() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "AbstractTeraCsvImport.exception.parsing");
    }

    /**
     * The name argument is inserted with MessageFormat. In any value that takes arguments, a
     * single quote acts as an escape mark, so a literal apostrophe must appear doubled in that
     * bundle entry. Parameterless methods return apostrophes unchanged because they skip
     * formatting.
     */
    static String DsdImportFeatureProvider_filechooser_name(Object name) {
        return org.openide.util.NbBundle
                .getMessage(Bundle.class, "DsdImportFeatureProvider.filechooser.name", name);
    }

    /**
     * The wizard title takes no argument, so the same string comes back for every wizard started
     * from the export side until the locale changes.
     */
    static String ExportFeatureProvider_wizard_title() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ExportFeatureProvider.wizard.title");
    }

    /**
     * Import counterpart of the export wizard title, kept under its own key. The two titles can be
     * translated independently, and removing one entry does not affect the other.
     */
    static String ImportFeatureProvider_wizard_title() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ImportFeatureProvider.wizard.title");
    }

    /**
     * The name argument fills {0} of the apply message. The matching title comes from a separate
     * key below, so a dialog that shows both makes two independent lookups.
     */
    static String SaveFeatureProvider_apply_message(Object name) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "SaveFeatureProvider.apply.message", name);
    }

    /**
     * Title partner of the apply message. It has no placeholders, so it is returned verbatim.
     */
    static String SaveFeatureProvider_apply_title() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "SaveFeatureProvider.apply.title");
    }

    /**
     * Parameterless message text. Because MessageFormat is not applied, braces or quotes in this
     * bundle value appear literally in the output.
     */
    static String TeraCsvExportWizardIterator_exception_create_file() {
        return org.openide.util.NbBundle
                .getMessage(Bundle.class, "TeraCsvExportWizardIterator.exception.create.file");
    }

    /**
     * The name argument goes into {0}. For example, a value of "Export {0}" with name "Console"
     * yields "Export Console"; if the pattern has no placeholder, the argument is silently
     * ignored.
     */
    static String TeraCsvExportWizardIterator_filechooser_name(Object name) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvExportWizardIterator.filechooser.name", name);
    }

    /**
     * Panel name for the export wizard, looked up fresh on each call like every other text here.
     */
    static String TeraCsvExportWizardPanel_name() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvExportWizardPanel.name");
    }

    /**
     * The intString argument is inserted as passed. If a caller hands over the rejected text
     * itself, such as "12a", it appears unchanged in the message, since strings are not
     * reformatted by MessageFormat.
     */
    static String TeraCsvFormatter_exception_not_integer(Object intString) {
        return org.openide.util.NbBundle
                .getMessage(Bundle.class, "TeraCsvFormatter.exception.not.integer", intString);
    }

    /**
     * The console ACL export uses paired keys: a column header key and a matching key ending in
     * .comment. Adding a column to that format needs both entries, or one of the two lookups
     * fails.
     */
    static String TeraCsvImExportConsoleAcl_column_full() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportConsoleAcl.column.full");
    }

    /**
     * Comment text paired with the full column header above. It takes no arguments, so any braces
     * in the stored value are printed as they are.
     */
    static String TeraCsvImExportConsoleAcl_column_full_comment() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportConsoleAcl.column.full.comment");
    }

    /**
     * Header text for the id column of the console ACL format. The header and its comment below
     * are separate bundle entries.
     */
    static String TeraCsvImExportConsoleAcl_column_id() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportConsoleAcl.column.id");
    }

    /**
     * Comment partner of the id header. It is looked up independently, so a missing entry here
     * fails on its own even if the header resolves.
     */
    static String TeraCsvImExportConsoleAcl_column_id_comment() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportConsoleAcl.column.id.comment");
    }

    /**
     * Name column header for the console ACL format, under the same prefix as the other headers
     * above.
     */
    static String TeraCsvImExportConsoleAcl_column_name() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportConsoleAcl.column.name");
    }

    /**
     * Comment text for the name column, paired with the header just above.
     */
    static String TeraCsvImExportConsoleAcl_column_name_comment() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportConsoleAcl.column.name.comment");
    }

    /**
     * Video column header. It completes the four header and comment pairs of the console ACL
     * format, namely full, id, name and video.
     */
    static String TeraCsvImExportConsoleAcl_column_video() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportConsoleAcl.column.video");
    }

    /**
     * Comment partner of the video header.
     */
    static String TeraCsvImExportConsoleAcl_column_video_comment() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportConsoleAcl.column.video.comment");
    }

    /**
     * The name argument becomes {0} of the import exception text. An object other than a string or
     * number appears through its toString result.
     */
    static String TeraCsvImExportConsoleAcl_exception_importing(Object name) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportConsoleAcl.exception.importing", name);
    }

    /**
     * Message and title for an empty id are split across two keys. A dialog needs both lookups,
     * and each key can be missing or translated on its own.
     */
    static String TeraCsvImExportConsoleAcl_import_emptyid_message() {
        return org.openide.util.NbBundle
                .getMessage(Bundle.class, "TeraCsvImExportConsoleAcl.import.emptyid.message");
    }

    /**
     * Title half of the empty-id pair. It has no arguments.
     */
    static String TeraCsvImExportConsoleAcl_import_emptyid_title() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportConsoleAcl.import.emptyid.title");
    }

    /**
     * When id is an Integer, MessageFormat formats it with the default locale's number format. For
     * example, 1234 appears as "1,234" in an English locale and "1.234" in a German one, unless
     * the stored pattern uses a form such as {0,number,#}.
     */
    static String TeraCsvImExportConsoleAcl_import_notexist_message(Object id) {
        return org.openide.util.NbBundle
                .getMessage(Bundle.class, "TeraCsvImExportConsoleAcl.import.notexist.message", id);
    }

    /**
     * Title partner of the not-exist message above. It is parameterless, unlike its message.
     */
    static String TeraCsvImExportConsoleAcl_import_notexist_title() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportConsoleAcl.import.notexist.title");
    }

    /**
     * Display name text for the console ACL import and export type.
     */
    static String TeraCsvImExportConsoleAcl_name() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportConsoleAcl.name");
    }

    /**
     * Unlike most column headers, this one takes an argument, so one key yields a different header
     * per id. With a pattern containing {0} and id 3, each call builds the text for 3.
     */
    static String TeraCsvImExportConsoleFavorites_column_fav(Object id) {
        return org.openide.util.NbBundle
                .getMessage(Bundle.class, "TeraCsvImExportConsoleFavorites.column.fav", id);
    }

    /**
     * Single comment text shared by all favorite columns. Only the header varies with the id,
     * while the comment does not.
     */
    static String TeraCsvImExportConsoleFavorites_column_fav_comment() {
        return org.openide.util.NbBundle
                .getMessage(Bundle.class, "TeraCsvImExportConsoleFavorites.column.fav.comment");
    }

    /**
     * Id column header for the console favorites format.
     */
    static String TeraCsvImExportConsoleFavorites_column_id() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportConsoleFavorites.column.id");
    }

    /**
     * Comment partner of the favorites id header.
     */
    static String TeraCsvImExportConsoleFavorites_column_id_comment() {
        return org.openide.util.NbBundle
                .getMessage(Bundle.class, "TeraCsvImExportConsoleFavorites.column.id.comment");
    }

    /**
     * Name column header for the console favorites format.
     */
    static String TeraCsvImExportConsoleFavorites_column_name() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportConsoleFavorites.column.name");
    }

    /**
     * Comment partner of the favorites name header.
     */
    static String TeraCsvImExportConsoleFavorites_column_name_comment() {
        return org.openide.util.NbBundle
                .getMessage(Bundle.class, "TeraCsvImExportConsoleFavorites.column.name.comment");
    }

    /**
     * The id argument fills {0}. A numeric id is subject to locale grouping, as with the other
     * number arguments in this class.
     */
    static String TeraCsvImExportConsoleFavorites_exception_importing(Object id) {
        return org.openide.util.NbBundle
                .getMessage(Bundle.class, "TeraCsvImExportConsoleFavorites.exception.importing", id);
    }

    /**
     * The overwrite, overwrite-all and skip labels are three separate keys. A dialog offering
     * these choices looks each one up, and their order on screen is decided by the caller, not
     * here.
     */
    static String TeraCsvImExportConsoleFavorites_import_button_overwrite() {
        return org.openide.util.NbBundle
                .getMessage(Bundle.class, "TeraCsvImExportConsoleFavorites.import.button.overwrite");
    }

    /**
     * Second of the three favorites import choice labels.
     */
    static String TeraCsvImExportConsoleFavorites_import_button_overwriteall() {
        return org.openide.util.NbBundle
                .getMessage(Bundle.class, "TeraCsvImExportConsoleFavorites.import.button.overwriteall");
    }

    /**
     * Third of the three favorites import choice labels.
     */
    static String TeraCsvImExportConsoleFavorites_import_button_skip() {
        return org.openide.util.NbBundle
                .getMessage(Bundle.class, "TeraCsvImExportConsoleFavorites.import.button.skip");
    }

    /**
     * Empty-id message for favorites import. It is parameterless, so it cannot name the affected
     * row.
     */
    static String TeraCsvImExportConsoleFavorites_import_emptyid_message() {
        return org.openide.util.NbBundle
                .getMessage(Bundle.class, "TeraCsvImExportConsoleFavorites.import.emptyid.message");
    }

    /**
     * Title half of the favorites empty-id pair.
     */
    static String TeraCsvImExportConsoleFavorites_import_emptyid_title() {
        return org.openide.util.NbBundle
                .getMessage(Bundle.class, "TeraCsvImExportConsoleFavorites.import.emptyid.title");
    }

    /**
     * Two arguments map by position: name goes to {0} and index goes to {1}. Swapping them at a
     * call site swaps them in the text without any error, since both are plain Object parameters.
     */
    static String TeraCsvImExportConsoleFavorites_import_existing_message(Object name, Object index) {
        return org.openide.util.NbBundle
                .getMessage(Bundle.class, "TeraCsvImExportConsoleFavorites.import.existing.message", name, index);
    }

    /**
     * Title for the existing-entry prompt of favorites import. It takes no arguments, unlike its
     * two-argument message.
     */
    static String TeraCsvImExportConsoleFavorites_import_existing_title() {
        return org.openide.util.NbBundle
                .getMessage(Bundle.class, "TeraCsvImExportConsoleFavorites.import.existing.title");
    }

    /**
     * The id argument goes into {0} of the not-exist message for favorites.
     */
    static String TeraCsvImExportConsoleFavorites_import_notexist_message(Object id) {
        return org.openide.util.NbBundle
                .getMessage(Bundle.class, "TeraCsvImExportConsoleFavorites.import.notexist.message", id);
    }

    /**
     * Title partner of the favorites not-exist message.
     */
    static String TeraCsvImExportConsoleFavorites_import_notexist_title() {
        return org.openide.util.NbBundle
                .getMessage(Bundle.class, "TeraCsvImExportConsoleFavorites.import.notexist.title");
    }

    /**
     * Display name text for the console favorites import and export type.
     */
    static String TeraCsvImExportConsoleFavorites_name() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportConsoleFavorites.name");
    }

    /**
     * Function column header for console macros. Its comment below is the only macros comment that
     * takes an argument.
     */
    static String TeraCsvImExportConsoleMacros_column_function() {
        return org.openide.util.NbBundle
                .getMessage(Bundle.class, "TeraCsvImExportConsoleMacros.column.function");
    }

    /**
     * The commands argument fills {0}. It is passed through a single Object parameter, so an array
     * would be printed with its default toString form rather than its elements. A caller should
     * supply a prepared string.
     */
    static String TeraCsvImExportConsoleMacros_column_function_comment(Object commands) {
        return org.openide.util.NbBundle
                .getMessage(Bundle.class, "TeraCsvImExportConsoleMacros.column.function.comment", commands);
    }

    /**
     * Id column header for console macros, paired with the comment below.
     */
    static String TeraCsvImExportConsoleMacros_column_id() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportConsoleMacros.column.id");
    }

    /**
     * Comment partner of the console macros id header.
     */
    static String TeraCsvImExportConsoleMacros_column_id_comment() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportConsoleMacros.column.id.comment");
    }

    /**
     * Key column header for console macros. Like every text here, it is resolved by its exact,
     * case-sensitive key string.
     */
    static String TeraCsvImExportConsoleMacros_column_key() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportConsoleMacros.column.key");
    }

    /**
     * Comment partner of the console macros key header.
     */
    static String TeraCsvImExportConsoleMacros_column_key_comment() {
        return org.openide.util.NbBundle
                .getMessage(Bundle.class, "TeraCsvImExportConsoleMacros.column.key.comment");
    }

    /**
     * Name column header for console macros.
     */
    static String TeraCsvImExportConsoleMacros_column_name() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportConsoleMacros.column.name");
    }

    /**
     * Comment partner of the console macros name header.
     */
    static String TeraCsvImExportConsoleMacros_column_name_comment() {
        return org.openide.util.NbBundle
                .getMessage(Bundle.class, "TeraCsvImExportConsoleMacros.column.name.comment");
    }

    /**
     * The p1 and p2 header and comment pairs are four separate entries. The digit in each key is
     * part of the exact key string.
     */
    static String TeraCsvImExportConsoleMacros_column_p1() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportConsoleMacros.column.p1");
    }

    /**
     * Comment partner of the p1 header.
     */
    static String TeraCsvImExportConsoleMacros_column_p1_comment() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportConsoleMacros.column.p1.comment");
    }

    /**
     * Header for the p2 column, the second of the two numbered parameter columns.
     */
    static String TeraCsvImExportConsoleMacros_column_p2() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportConsoleMacros.column.p2");
    }

    /**
     * Comment partner of the p2 header.
     */
    static String TeraCsvImExportConsoleMacros_column_p2_comment() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportConsoleMacros.column.p2.comment");
    }

    /**
     * Pos column header for console macros.
     */
    static String TeraCsvImExportConsoleMacros_column_pos() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportConsoleMacros.column.pos");
    }

    /**
     * Comment partner of the console macros pos header.
     */
    static String TeraCsvImExportConsoleMacros_column_pos_comment() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportConsoleMacros.column.pos.comment");
    }

    /**
     * The name argument becomes {0} of the console macros import exception text.
     */
    static String TeraCsvImExportConsoleMacros_exception_importing(Object name) {
        return org.openide.util.NbBundle
                .getMessage(Bundle.class, "TeraCsvImExportConsoleMacros.exception.importing", name);
    }

    /**
     * Console macros overwrite label. It belongs to the same three-label set as the two lookups
     * that follow.
     */
    static String TeraCsvImExportConsoleMacros_import_button_overwrite() {
        return org.openide.util.NbBundle
                .getMessage(Bundle.class, "TeraCsvImExportConsoleMacros.import.button.overwrite");
    }

    /**
     * Overwrite-all label for console macros import.
     */
    static String TeraCsvImExportConsoleMacros_import_button_overwriteall() {
        return org.openide.util.NbBundle
                .getMessage(Bundle.class, "TeraCsvImExportConsoleMacros.import.button.overwriteall");
    }

    /**
     * Skip label for console macros import. Macros, unlike extenders and remotes, have no skip-all
     * label in this class.
     */
    static String TeraCsvImExportConsoleMacros_import_button_skip() {
        return org.openide.util.NbBundle
                .getMessage(Bundle.class, "TeraCsvImExportConsoleMacros.import.button.skip");
    }

    /**
     * Parameterless empty-id message for console macros.
     */
    static String TeraCsvImExportConsoleMacros_import_emptyid_message() {
        return org.openide.util.NbBundle
                .getMessage(Bundle.class, "TeraCsvImExportConsoleMacros.import.emptyid.message");
    }

    /**
     * Title partner of the console macros empty-id message.
     */
    static String TeraCsvImExportConsoleMacros_import_emptyid_title() {
        return org.openide.util.NbBundle
                .getMessage(Bundle.class, "TeraCsvImExportConsoleMacros.import.emptyid.title");
    }

    /**
     * Takes only the name, whereas the console favorites variant also takes an index. Callers of
     * the two cannot share one argument list.
     */
    static String TeraCsvImExportConsoleMacros_import_existing_message(Object name) {
        return org.openide.util.NbBundle
                .getMessage(Bundle.class, "TeraCsvImExportConsoleMacros.import.existing.message", name);
    }

    /**
     * Title for the console macros existing-entry prompt.
     */
    static String TeraCsvImExportConsoleMacros_import_existing_title() {
        return org.openide.util.NbBundle
                .getMessage(Bundle.class, "TeraCsvImExportConsoleMacros.import.existing.title");
    }

    /**
     * The id argument goes into {0} of the console macros not-exist message.
     */
    static String TeraCsvImExportConsoleMacros_import_notexist_message(Object id) {
        return org.openide.util.NbBundle
                .getMessage(Bundle.class, "TeraCsvImExportConsoleMacros.import.notexist.message", id);
    }

    /**
     * Title partner of the console macros not-exist message.
     */
    static String TeraCsvImExportConsoleMacros_import_notexist_title() {
        return org.openide.util.NbBundle
                .getMessage(Bundle.class, "TeraCsvImExportConsoleMacros.import.notexist.title");
    }

    /**
     * Display name text for the console macros import and export type.
     */
    static String TeraCsvImExportConsoleMacros_name() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportConsoleMacros.name");
    }

    /**
     * Text and title for the new-impossible case are separate keys, and both are parameterless.
     */
    static String TeraCsvImExportConsoleMacros_new_impossible_text() {
        return org.openide.util.NbBundle
                .getMessage(Bundle.class, "TeraCsvImExportConsoleMacros.new.impossible.text");
    }

    /**
     * Title half of the new-impossible pair.
     */
    static String TeraCsvImExportConsoleMacros_new_impossible_title() {
        return org.openide.util.NbBundle
                .getMessage(Bundle.class, "TeraCsvImExportConsoleMacros.new.impossible.title");
    }

    /**
     * From here the console format keeps the header plus comment pairing, with a few exceptions.
     * The cpuBackgroundColor, cpuForegroundColor and fixFrameColor headers have no comment key in
     * this class.
     */
    static String TeraCsvImExportConsole_column_allowcpuscan() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportConsole.column.allowcpuscan");
    }

    static String TeraCsvImExportConsole_column_allowcpuscan_comment() {
        return org.openide.util.NbBundle
                .getMessage(Bundle.class, "TeraCsvImExportConsole.column.allowcpuscan.comment");
    }

    static String TeraCsvImExportConsole_column_allowuseracl() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportConsole.column.allowuseracl");
    }

    static String TeraCsvImExportConsole_column_allowuseracl_comment() {
        return org.openide.util.NbBundle
                .getMessage(Bundle.class, "TeraCsvImExportConsole.column.allowuseracl.comment");
    }

    /**
     * Header only; no comment method exists for this column. Code that fetches a comment for every
     * column must treat this one separately.
     */
    static String TeraCsvImExportConsole_column_cpuBackgroundColor() {
        return org.openide.util.NbBundle
                .getMessage(Bundle.class, "TeraCsvImExportConsole.column.cpuBackgroundColor");
    }

    /**
     * Header only, like the background colour column above.
     */
    static String TeraCsvImExportConsole_column_cpuForegroundColor() {
        return org.openide.util.NbBundle
                .getMessage(Bundle.class, "TeraCsvImExportConsole.column.cpuForegroundColor");
    }

    /**
     * The ext1 to ext8 headers and comments form eight pairs with identical structure. A ninth
     * would need two new bundle entries and two new methods.
     */
    static String TeraCsvImExportConsole_column_ext1() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportConsole.column.ext1");
    }

    static String TeraCsvImExportConsole_column_ext1_comment() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportConsole.column.ext1.comment");
    }

    static String TeraCsvImExportConsole_column_ext2() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportConsole.column.ext2");
    }

    static String TeraCsvImExportConsole_column_ext2_comment() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportConsole.column.ext2.comment");
    }

    static String TeraCsvImExportConsole_column_ext3() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportConsole.column.ext3");
    }

    static String TeraCsvImExportConsole_column_ext3_comment() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportConsole.column.ext3.comment");
    }

    static String TeraCsvImExportConsole_column_ext4() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportConsole.column.ext4");
    }

    static String TeraCsvImExportConsole_column_ext4_comment() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportConsole.column.ext4.comment");
    }

    static String TeraCsvImExportConsole_column_ext5() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportConsole.column.ext5");
    }

    static String TeraCsvImExportConsole_column_ext5_comment() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportConsole.column.ext5.comment");
    }

    static String TeraCsvImExportConsole_column_ext6() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportConsole.column.ext6");
    }

    static String TeraCsvImExportConsole_column_ext6_comment() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportConsole.column.ext6.comment");
    }

    static String TeraCsvImExportConsole_column_ext7() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportConsole.column.ext7");
    }

    static String TeraCsvImExportConsole_column_ext7_comment() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportConsole.column.ext7.comment");
    }

    static String TeraCsvImExportConsole_column_ext8() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportConsole.column.ext8");
    }

    static String TeraCsvImExportConsole_column_ext8_comment() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportConsole.column.ext8.comment");
    }

    /**
     * Header only, with no comment partner. It is distinct from the CPU-side fixFrameColor key
     * because the prefixes differ.
     */
    static String TeraCsvImExportConsole_column_fixFrameColor() {
        return org.openide.util.NbBundle
                .getMessage(Bundle.class, "TeraCsvImExportConsole.column.fixFrameColor");
    }

    /**
     * Forcecpuscan header. Its key differs from allowcpuscan only in one segment, so the exact
     * literal decides which entry is read.
     */
    static String TeraCsvImExportConsole_column_forcecpuscan() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportConsole.column.forcecpuscan");
    }

    static String TeraCsvImExportConsole_column_forcecpuscan_comment() {
        return org.openide.util.NbBundle
                .getMessage(Bundle.class, "TeraCsvImExportConsole.column.forcecpuscan.comment");
    }

    static String TeraCsvImExportConsole_column_forcelogin() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportConsole.column.forcelogin");
    }

    static String TeraCsvImExportConsole_column_forcelogin_comment() {
        return org.openide.util.NbBundle
                .getMessage(Bundle.class, "TeraCsvImExportConsole.column.forcelogin.comment");
    }

    static String TeraCsvImExportConsole_column_forcemacro() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportConsole.column.forcemacro");
    }

    static String TeraCsvImExportConsole_column_forcemacro_comment() {
        return org.openide.util.NbBundle
                .getMessage(Bundle.class, "TeraCsvImExportConsole.column.forcemacro.comment");
    }

    /**
     * Id column header for the console format.
     */
    static String TeraCsvImExportConsole_column_id() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportConsole.column.id");
    }

    static String TeraCsvImExportConsole_column_id_comment() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportConsole.column.id.comment");
    }

    static String TeraCsvImExportConsole_column_losframe() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportConsole.column.losframe");
    }

    static String TeraCsvImExportConsole_column_losframe_comment() {
        return org.openide.util.NbBundle
                .getMessage(Bundle.class, "TeraCsvImExportConsole.column.losframe.comment");
    }

    static String TeraCsvImExportConsole_column_name() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportConsole.column.name");
    }

    static String TeraCsvImExportConsole_column_name_comment() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportConsole.column.name.comment");
    }

    static String TeraCsvImExportConsole_column_osddisabled() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportConsole.column.osddisabled");
    }

    static String TeraCsvImExportConsole_column_osddisabled_comment() {
        return org.openide.util.NbBundle
                .getMessage(Bundle.class, "TeraCsvImExportConsole.column.osddisabled.comment");
    }

    /**
     * Portmode header for the console format, paired with the comment below.
     */
    static String TeraCsvImExportConsole_column_portmode() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportConsole.column.portmode");
    }

    static String TeraCsvImExportConsole_column_portmode_comment() {
        return org.openide.util.NbBundle
                .getMessage(Bundle.class, "TeraCsvImExportConsole.column.portmode.comment");
    }

    static String TeraCsvImExportConsole_column_priority() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportConsole.column.priority");
    }

    static String TeraCsvImExportConsole_column_priority_comment() {
        return org.openide.util.NbBundle
                .getMessage(Bundle.class, "TeraCsvImExportConsole.column.priority.comment");
    }

    static String TeraCsvImExportConsole_column_redundancy() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportConsole.column.redundancy");
    }

    static String TeraCsvImExportConsole_column_redundancy_comment() {
        return org.openide.util.NbBundle
                .getMessage(Bundle.class, "TeraCsvImExportConsole.column.redundancy.comment");
    }

    /**
     * Reference column header. The CPU format has its own reference header and comment under a
     * different prefix.
     */
    static String TeraCsvImExportConsole_column_reference() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportConsole.column.reference");
    }

    static String TeraCsvImExportConsole_column_reference_comment() {
        return org.openide.util.NbBundle
                .getMessage(Bundle.class, "TeraCsvImExportConsole.column.reference.comment");
    }

    /**
     * Scantime header for the console format.
     */
    static String TeraCsvImExportConsole_column_scantime() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportConsole.column.scantime");
    }

    static String TeraCsvImExportConsole_column_scantime_comment() {
        return org.openide.util.NbBundle
                .getMessage(Bundle.class, "TeraCsvImExportConsole.column.scantime.comment");
    }

    /**
     * Virtual column header for the console format. The CPU format has a separate key with the
     * same last segment.
     */
    static String TeraCsvImExportConsole_column_virtual() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportConsole.column.virtual");
    }

    static String TeraCsvImExportConsole_column_virtual_comment() {
        return org.openide.util.NbBundle
                .getMessage(Bundle.class, "TeraCsvImExportConsole.column.virtual.comment");
    }

    /**
     * Parameterless limit-reached text. Any number in the wording must be written into the bundle
     * value, since nothing is substituted.
     */
    static String TeraCsvImExportConsole_exception_console_limit_reached() {
        return org.openide.util.NbBundle
                .getMessage(Bundle.class, "TeraCsvImExportConsole.exception.console.limit.reached");
    }

    /**
     * The name argument fills {0} of the console import exception text.
     */
    static String TeraCsvImExportConsole_exception_importing_console(Object name) {
        return org.openide.util.NbBundle
                .getMessage(Bundle.class, "TeraCsvImExportConsole.exception.importing.console", name);
    }

    /**
     * Overwrite label for console import, the first of three choices.
     */
    static String TeraCsvImExportConsole_import_button_overwrite() {
        return org.openide.util.NbBundle
                .getMessage(Bundle.class, "TeraCsvImExportConsole.import.button.overwrite");
    }

    static String TeraCsvImExportConsole_import_button_overwriteall() {
        return org.openide.util.NbBundle
                .getMessage(Bundle.class, "TeraCsvImExportConsole.import.button.overwriteall");
    }

    static String TeraCsvImExportConsole_import_button_skip() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportConsole.import.button.skip");
    }

    /**
     * Parameterless empty-id message for console import.
     */
    static String TeraCsvImExportConsole_import_emptyid_message() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportConsole.import.emptyid.message");
    }

    static String TeraCsvImExportConsole_import_emptyid_title() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportConsole.import.emptyid.title");
    }

    /**
     * Takes the id as its only argument, so the message about an empty name can still name the row
     * by id.
     */
    static String TeraCsvImExportConsole_import_emptyname_message(Object id) {
        return org.openide.util.NbBundle
                .getMessage(Bundle.class, "TeraCsvImExportConsole.import.emptyname.message", id);
    }

    static String TeraCsvImExportConsole_import_emptyname_title() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportConsole.import.emptyname.title");
    }

    /**
     * The name argument goes into {0} of the console existing-entry message.
     */
    static String TeraCsvImExportConsole_import_existing_message(Object name) {
        return org.openide.util.NbBundle
                .getMessage(Bundle.class, "TeraCsvImExportConsole.import.existing.message", name);
    }

    static String TeraCsvImExportConsole_import_existing_title() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportConsole.import.existing.title");
    }

    /**
     * The id goes to {0} and max_range goes to {1}. For example, id 300 with max_range 255 yields
     * both numbers as text, but 1000 would show as "1,000" in an English locale unless the pattern
     * forbids grouping.
     */
    static String TeraCsvImExportConsole_import_invalidid_message(Object id, Object max_range) {
        return org.openide.util.NbBundle
                .getMessage(Bundle.class, "TeraCsvImExportConsole.import.invalidid.message", id, max_range);
    }

    static String TeraCsvImExportConsole_import_invalidid_title() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportConsole.import.invalidid.title");
    }

    /**
     * Display name text for the console import and export type.
     */
    static String TeraCsvImExportConsole_name() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportConsole.name");
    }

    /**
     * CPU group headers cover only id and name, each with a comment partner.
     */
    static String TeraCsvImExportCpuGroups_column_id() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportCpuGroups.column.id");
    }

    static String TeraCsvImExportCpuGroups_column_id_comment() {
        return org.openide.util.NbBundle
                .getMessage(Bundle.class, "TeraCsvImExportCpuGroups.column.id.comment");
    }

    static String TeraCsvImExportCpuGroups_column_name() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportCpuGroups.column.name");
    }

    static String TeraCsvImExportCpuGroups_column_name_comment() {
        return org.openide.util.NbBundle
                .getMessage(Bundle.class, "TeraCsvImExportCpuGroups.column.name.comment");
    }

    /**
     * CPU group choice labels: overwrite, overwrite-all and skip, each under its own key.
     */
    static String TeraCsvImExportCpuGroups_import_button_overwrite() {
        return org.openide.util.NbBundle
                .getMessage(Bundle.class, "TeraCsvImExportCpuGroups.import.button.overwrite");
    }

    static String TeraCsvImExportCpuGroups_import_button_overwriteall() {
        return org.openide.util.NbBundle
                .getMessage(Bundle.class, "TeraCsvImExportCpuGroups.import.button.overwriteall");
    }

    static String TeraCsvImExportCpuGroups_import_button_skip() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportCpuGroups.import.button.skip");
    }

    /**
     * Parameterless empty-id message for CPU groups.
     */
    static String TeraCsvImExportCpuGroups_import_emptyid_message() {
        return org.openide.util.NbBundle
                .getMessage(Bundle.class, "TeraCsvImExportCpuGroups.import.emptyid.message");
    }

    static String TeraCsvImExportCpuGroups_import_emptyid_title() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportCpuGroups.import.emptyid.title");
    }

    /**
     * Unlike the console and CPU variants, which take an id, this empty-name message takes a name
     * argument.
     */
    static String TeraCsvImExportCpuGroups_import_emptyname_message(Object name) {
        return org.openide.util.NbBundle
                .getMessage(Bundle.class, "TeraCsvImExportCpuGroups.import.emptyname.message", name);
    }

    static String TeraCsvImExportCpuGroups_import_emptyname_title() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportCpuGroups.import.emptyname.title");
    }

    /**
     * Parameterless limit text under the CPU groups prefix. It is a separate entry from the CPU
     * prefix's own limit text.
     */
    static String TeraCsvImExportCpuGroups_import_exception_cpu_limit_reached() {
        return org.openide.util.NbBundle
                .getMessage(Bundle.class, "TeraCsvImExportCpuGroups.import.exception.cpu.limit.reached");
    }

    /**
     * The name argument fills {0}. The key segment reads importing.extender under the CPU groups
     * prefix, and the lookup uses it exactly as written.
     */
    static String TeraCsvImExportCpuGroups_import_exception_importing_extender(Object name) {
        return org.openide.util.NbBundle
                .getMessage(Bundle.class, "TeraCsvImExportCpuGroups.import.exception.importing.extender", name);
    }

    /**
     * The key literal spells its segment exisiting, and the bundle entry must match that spelling
     * character for character for the lookup to succeed.
     */
    static String TeraCsvImExportCpuGroups_import_exisiting_message(Object name) {
        return org.openide.util.NbBundle
                .getMessage(Bundle.class, "TeraCsvImExportCpuGroups.import.exisiting.message", name);
    }

    /**
     * Title partner with the same exisiting segment spelling as the message above.
     */
    static String TeraCsvImExportCpuGroups_import_exisiting_title() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportCpuGroups.import.exisiting.title");
    }

    /**
     * Takes name and max_range where the console and CPU variants take id and max_range. Positions
     * {0} and {1} follow the parameter order.
     */
    static String TeraCsvImExportCpuGroups_import_invalidid_message(Object name, Object max_range) {
        return org.openide.util.NbBundle
                .getMessage(Bundle.class, "TeraCsvImExportCpuGroups.import.invalidid.message", name, max_range);
    }

    static String TeraCsvImExportCpuGroups_import_invalidid_title() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportCpuGroups.import.invalidid.title");
    }

    /**
     * Display name text for the CPU groups import and export type.
     */
    static String TeraCsvImExportCpuGroups_name() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportCpuGroups.name");
    }

    /**
     * The key segment 2step begins with a digit, which is valid in a properties key. The method
     * name keeps the same segment.
     */
    static String TeraCsvImExportCpu_column_2step() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportCpu.column.2step");
    }

    static String TeraCsvImExportCpu_column_2step_comment() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportCpu.column.2step.comment");
    }

    static String TeraCsvImExportCpu_column_allowprivate() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportCpu.column.allowprivate");
    }

    static String TeraCsvImExportCpu_column_allowprivate_comment() {
        return org.openide.util.NbBundle
                .getMessage(Bundle.class, "TeraCsvImExportCpu.column.allowprivate.comment");
    }

    /**
     * Header only, with no comment method, matching the console format's colour columns.
     */
    static String TeraCsvImExportCpu_column_cpuBackgroundColor() {
        return org.openide.util.NbBundle
                .getMessage(Bundle.class, "TeraCsvImExportCpu.column.cpuBackgroundColor");
    }

    static String TeraCsvImExportCpu_column_cpuForegroundColor() {
        return org.openide.util.NbBundle
                .getMessage(Bundle.class, "TeraCsvImExportCpu.column.cpuForegroundColor");
    }

    /**
     * Exclusive column header for the CPU format, paired with its comment.
     */
    static String TeraCsvImExportCpu_column_exclusive() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportCpu.column.exclusive");
    }

    static String TeraCsvImExportCpu_column_exclusive_comment() {
        return org.openide.util.NbBundle
                .getMessage(Bundle.class, "TeraCsvImExportCpu.column.exclusive.comment");
    }

    /**
     * Ext1 to ext8 for the CPU format mirror the console pairs, but live under the
     * TeraCsvImExportCpu prefix, so each format's texts translate independently.
     */
    static String TeraCsvImExportCpu_column_ext1() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportCpu.column.ext1");
    }

    static String TeraCsvImExportCpu_column_ext1_comment() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportCpu.column.ext1.comment");
    }

    static String TeraCsvImExportCpu_column_ext2() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportCpu.column.ext2");
    }

    static String TeraCsvImExportCpu_column_ext2_comment() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportCpu.column.ext2.comment");
    }

    static String TeraCsvImExportCpu_column_ext3() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportCpu.column.ext3");
    }

    static String TeraCsvImExportCpu_column_ext3_comment() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportCpu.column.ext3.comment");
    }

    static String TeraCsvImExportCpu_column_ext4() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportCpu.column.ext4");
    }

    static String TeraCsvImExportCpu_column_ext4_comment() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportCpu.column.ext4.comment");
    }

    static String TeraCsvImExportCpu_column_ext5() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportCpu.column.ext5");
    }

    static String TeraCsvImExportCpu_column_ext5_comment() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportCpu.column.ext5.comment");
    }

    static String TeraCsvImExportCpu_column_ext6() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportCpu.column.ext6");
    }

    static String TeraCsvImExportCpu_column_ext6_comment() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportCpu.column.ext6.comment");
    }

    static String TeraCsvImExportCpu_column_ext7() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportCpu.column.ext7");
    }

    static String TeraCsvImExportCpu_column_ext7_comment() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportCpu.column.ext7.comment");
    }

    static String TeraCsvImExportCpu_column_ext8() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportCpu.column.ext8");
    }

    static String TeraCsvImExportCpu_column_ext8_comment() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportCpu.column.ext8.comment");
    }

    /**
     * Keys are case-sensitive, so this fixFrameColor entry and the fixframe entry near the end of
     * the class are different bundle lines.
     */
    static String TeraCsvImExportCpu_column_fixFrameColor() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportCpu.column.fixFrameColor");
    }

    static String TeraCsvImExportCpu_column_forceprivate() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportCpu.column.forceprivate");
    }

    static String TeraCsvImExportCpu_column_forceprivate_comment() {
        return org.openide.util.NbBundle
                .getMessage(Bundle.class, "TeraCsvImExportCpu.column.forceprivate.comment");
    }

    static String TeraCsvImExportCpu_column_id() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportCpu.column.id");
    }

    static String TeraCsvImExportCpu_column_id_comment() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportCpu.column.id.comment");
    }

    /**
     * Ip column header, paired with its comment.
     */
    static String TeraCsvImExportCpu_column_ip() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportCpu.column.ip");
    }

    static String TeraCsvImExportCpu_column_ip_comment() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportCpu.column.ip.comment");
    }

    static String TeraCsvImExportCpu_column_name() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportCpu.column.name");
    }

    static String TeraCsvImExportCpu_column_name_comment() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportCpu.column.name.comment");
    }

    static String TeraCsvImExportCpu_column_reference() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportCpu.column.reference");
    }

    static String TeraCsvImExportCpu_column_reference_comment() {
        return org.openide.util.NbBundle
                .getMessage(Bundle.class, "TeraCsvImExportCpu.column.reference.comment");
    }

    /**
     * Session, sessioncfg and sessionipcpu are three distinct headers whose keys share a leading
     * segment. Each is matched in full, so none falls back to another.
     */
    static String TeraCsvImExportCpu_column_session() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportCpu.column.session");
    }

    static String TeraCsvImExportCpu_column_session_comment() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportCpu.column.session.comment");
    }

    static String TeraCsvImExportCpu_column_sessioncfg() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportCpu.column.sessioncfg");
    }

    static String TeraCsvImExportCpu_column_sessioncfg_comment() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportCpu.column.sessioncfg.comment");
    }

    static String TeraCsvImExportCpu_column_sessionipcpu() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportCpu.column.sessionipcpu");
    }

    static String TeraCsvImExportCpu_column_sessionipcpu_comment() {
        return org.openide.util.NbBundle
                .getMessage(Bundle.class, "TeraCsvImExportCpu.column.sessionipcpu.comment");
    }

    static String TeraCsvImExportCpu_column_virtual() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportCpu.column.virtual");
    }

    static String TeraCsvImExportCpu_column_virtual_comment() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportCpu.column.virtual.comment");
    }

    /**
     * Parameterless CPU limit text.
     */
    static String TeraCsvImExportCpu_exception_cpu_limit_reached() {
        return org.openide.util.NbBundle
                .getMessage(Bundle.class, "TeraCsvImExportCpu.exception.cpu.limit.reached");
    }

    /**
     * The name argument goes into {0}. The key's last segment reads importing.extender under the
     * CPU prefix.
     */
    static String TeraCsvImExportCpu_exception_importing_extender(Object name) {
        return org.openide.util.NbBundle
                .getMessage(Bundle.class, "TeraCsvImExportCpu.exception.importing.extender", name);
    }

    /**
     * CPU import choice labels: overwrite, overwrite-all and skip.
     */
    static String TeraCsvImExportCpu_import_button_overwrite() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportCpu.import.button.overwrite");
    }

    static String TeraCsvImExportCpu_import_button_overwriteall() {
        return org.openide.util.NbBundle
                .getMessage(Bundle.class, "TeraCsvImExportCpu.import.button.overwriteall");
    }

    static String TeraCsvImExportCpu_import_button_skip() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportCpu.import.button.skip");
    }

    static String TeraCsvImExportCpu_import_emptyid_message() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportCpu.import.emptyid.message");
    }

    static String TeraCsvImExportCpu_import_emptyid_title() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportCpu.import.emptyid.title");
    }

    /**
     * The id argument fills {0} of the CPU empty-name message.
     */
    static String TeraCsvImExportCpu_import_emptyname_message(Object id) {
        return org.openide.util.NbBundle
                .getMessage(Bundle.class, "TeraCsvImExportCpu.import.emptyname.message", id);
    }

    static String TeraCsvImExportCpu_import_emptyname_title() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportCpu.import.emptyname.title");
    }

    /**
     * Same exisiting spelling as the CPU groups keys, and it must match the bundle exactly.
     */
    static String TeraCsvImExportCpu_import_exisiting_message(Object name) {
        return org.openide.util.NbBundle
                .getMessage(Bundle.class, "TeraCsvImExportCpu.import.exisiting.message", name);
    }

    static String TeraCsvImExportCpu_import_exisiting_title() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportCpu.import.exisiting.title");
    }

    /**
     * The id and max_range arguments map to {0} and {1}. Numeric arguments are grouped by locale,
     * as explained for the console variant.
     */
    static String TeraCsvImExportCpu_import_invalidid_message(Object id, Object max_range) {
        return org.openide.util.NbBundle
                .getMessage(Bundle.class, "TeraCsvImExportCpu.import.invalidid.message", id, max_range);
    }

    static String TeraCsvImExportCpu_import_invalidid_title() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportCpu.import.invalidid.title");
    }

    /**
     * Display name text for the CPU import and export type.
     */
    static String TeraCsvImExportCpu_name() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportCpu.name");
    }

    /**
     * Extender headers follow the header plus comment pattern. Three comments, for fastKey, hotKey
     * and videoMode, take an argument; the others do not.
     */
    static String TeraCsvImExportExtender_column_active() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportExtender.column.active");
    }

    static String TeraCsvImExportExtender_column_active_comment() {
        return org.openide.util.NbBundle
                .getMessage(Bundle.class, "TeraCsvImExportExtender.column.active.comment");
    }

    static String TeraCsvImExportExtender_column_dClick() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportExtender.column.dClick");
    }

    static String TeraCsvImExportExtender_column_dClick_comment() {
        return org.openide.util.NbBundle
                .getMessage(Bundle.class, "TeraCsvImExportExtender.column.dClick.comment");
    }

    static String TeraCsvImExportExtender_column_displayTime() {
        return org.openide.util.NbBundle
                .getMessage(Bundle.class, "TeraCsvImExportExtender.column.displayTime");
    }

    static String TeraCsvImExportExtender_column_displayTime_comment() {
        return org.openide.util.NbBundle
                .getMessage(Bundle.class, "TeraCsvImExportExtender.column.displayTime.comment");
    }

    static String TeraCsvImExportExtender_column_fastKey() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportExtender.column.fastKey");
    }

    /**
     * The one argument goes to {0}. Passing a ready-made string keeps the output predictable,
     * since an array or collection would be printed via its toString form.
     */
    static String TeraCsvImExportExtender_column_fastKey_comment(Object Fast_Key_values) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportExtender.column.fastKey.comment", Fast_Key_values);
    }

    static String TeraCsvImExportExtender_column_fixed() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportExtender.column.fixed");
    }

    static String TeraCsvImExportExtender_column_fixed_comment() {
        return org.openide.util.NbBundle
                .getMessage(Bundle.class, "TeraCsvImExportExtender.column.fixed.comment");
    }

    static String TeraCsvImExportExtender_column_hPos() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportExtender.column.hPos");
    }

    static String TeraCsvImExportExtender_column_hPos_comment() {
        return org.openide.util.NbBundle
                .getMessage(Bundle.class, "TeraCsvImExportExtender.column.hPos.comment");
    }

    static String TeraCsvImExportExtender_column_hotKey() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportExtender.column.hotKey");
    }

    /**
     * Same one-argument shape as the fastKey comment, under its own key.
     */
    static String TeraCsvImExportExtender_column_hotKey_comment(Object Hot_Key_values) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportExtender.column.hotKey.comment", Hot_Key_values);
    }


    /**
     * Header for the hx column. Its key is matched exactly like the rest.
     */
    static String TeraCsvImExportExtender_column_hx() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportExtender.column.hx");
    }

    static String TeraCsvImExportExtender_column_hx_comment() {
        return org.openide.util.NbBundle
                .getMessage(Bundle.class, "TeraCsvImExportExtender.column.hx.comment");
    }

    static String TeraCsvImExportExtender_column_id() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportExtender.column.id");
    }

    static String TeraCsvImExportExtender_column_id_comment() {
        return org.openide.util.NbBundle
                .getMessage(Bundle.class, "TeraCsvImExportExtender.column.id.comment");
    }

    /**
     * KbLayout header for the extender format.
     */
    static String TeraCsvImExportExtender_column_kbLayout() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportExtender.column.kbLayout");
    }

    static String TeraCsvImExportExtender_column_kbLayout_comment() {
        return org.openide.util.NbBundle
                .getMessage(Bundle.class, "TeraCsvImExportExtender.column.kbLayout.comment");
    }

    static String TeraCsvImExportExtender_column_name() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportExtender.column.name");
    }

    static String TeraCsvImExportExtender_column_name_comment() {
        return org.openide.util.NbBundle
                .getMessage(Bundle.class, "TeraCsvImExportExtender.column.name.comment");
    }

    /**
     * Port and rdport are separate headers, each with its own comment.
     */
    static String TeraCsvImExportExtender_column_port() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportExtender.column.port");
    }

    static String TeraCsvImExportExtender_column_port_comment() {
        return org.openide.util.NbBundle
                .getMessage(Bundle.class, "TeraCsvImExportExtender.column.port.comment");
    }

    static String TeraCsvImExportExtender_column_rdport() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportExtender.column.rdport");
    }

    static String TeraCsvImExportExtender_column_rdport_comment() {
        return org.openide.util.NbBundle
                .getMessage(Bundle.class, "TeraCsvImExportExtender.column.rdport.comment");
    }

    static String TeraCsvImExportExtender_column_select() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportExtender.column.select");
    }

    static String TeraCsvImExportExtender_column_select_comment() {
        return org.openide.util.NbBundle
                .getMessage(Bundle.class, "TeraCsvImExportExtender.column.select.comment");
    }

    /**
     * Type column header for extenders.
     */
    static String TeraCsvImExportExtender_column_type() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportExtender.column.type");
    }

    static String TeraCsvImExportExtender_column_type_comment() {
        return org.openide.util.NbBundle
                .getMessage(Bundle.class, "TeraCsvImExportExtender.column.type.comment");
    }

    static String TeraCsvImExportExtender_column_update() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportExtender.column.update");
    }

    static String TeraCsvImExportExtender_column_update_comment() {
        return org.openide.util.NbBundle
                .getMessage(Bundle.class, "TeraCsvImExportExtender.column.update.comment");
    }

    /**
     * VPos header, paired with the hPos header above.
     */
    static String TeraCsvImExportExtender_column_vPos() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportExtender.column.vPos");
    }

    static String TeraCsvImExportExtender_column_vPos_comment() {
        return org.openide.util.NbBundle
                .getMessage(Bundle.class, "TeraCsvImExportExtender.column.vPos.comment");
    }

    static String TeraCsvImExportExtender_column_videoMode() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportExtender.column.videoMode");
    }

    /**
     * The VideoMode_values argument fills {0}. A single quote in this entry's value must be
     * doubled, because formatting is applied.
     */
    static String TeraCsvImExportExtender_column_videoMode_comment(Object VideoMode_values) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportExtender.column.videoMode.comment", VideoMode_values);
    }

    /**
     * Header for the vx column, looked up by its exact key.
     */
    static String TeraCsvImExportExtender_column_vx() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportExtender.column.vx");
    }

    static String TeraCsvImExportExtender_column_vx_comment() {
        return org.openide.util.NbBundle
                .getMessage(Bundle.class, "TeraCsvImExportExtender.column.vx.comment");
    }

    /**
     * Extenders offer four choice labels, adding skip-all to overwrite, overwrite-all and skip.
     */
    static String TeraCsvImExportExtender_import_button_overwrite() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportExtender.import.button.overwrite");
    }

    static String TeraCsvImExportExtender_import_button_overwriteall() {
        return org.openide.util.NbBundle
                .getMessage(Bundle.class, "TeraCsvImExportExtender.import.button.overwriteall");
    }

    static String TeraCsvImExportExtender_import_button_skip() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportExtender.import.button.skip");
    }

    /**
     * Skip-all label, present only for extenders and remotes in this class.
     */
    static String TeraCsvImExportExtender_import_button_skipall() {
        return org.openide.util.NbBundle
                .getMessage(Bundle.class, "TeraCsvImExportExtender.import.button.skipall");
    }

    /**
     * The port goes to {0} and extender_name goes to {1}. A numeric port such as 5000 shows as
     * "5,000" in an English locale unless the pattern disables grouping.
     */
    static String TeraCsvImExportExtender_import_duplicate_message(Object port, Object extender_name) {
        return org.openide.util.NbBundle
                .getMessage(Bundle.class, "TeraCsvImExportExtender.import.duplicate.message", port, extender_name);
    }

    static String TeraCsvImExportExtender_import_duplicate_title() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportExtender.import.duplicate.title");
    }

    /**
     * Parameterless empty-id message for extender import.
     */
    static String TeraCsvImExportExtender_import_emptyid_message() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportExtender.import.emptyid.message");
    }

    static String TeraCsvImExportExtender_import_emptyid_title() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportExtender.import.emptyid.title");
    }

    /**
     * The extender_name argument goes into {0}.
     */
    static String TeraCsvImExportExtender_import_emptyname_message(Object extender_name) {
        return org.openide.util.NbBundle
                .getMessage(Bundle.class, "TeraCsvImExportExtender.import.emptyname.message", extender_name);
    }

    static String TeraCsvImExportExtender_import_emptyname_title() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportExtender.import.emptyname.title");
    }

    /**
     * The empty-type message takes the extender name in {0}.
     */
    static String TeraCsvImExportExtender_import_emptytype_message(Object extender_name) {
        return org.openide.util.NbBundle
                .getMessage(Bundle.class, "TeraCsvImExportExtender.import.emptytype.message", extender_name);
    }

    static String TeraCsvImExportExtender_import_emptytype_title() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportExtender.import.emptytype.title");
    }

    /**
     * Parameterless extender limit text.
     */
    static String TeraCsvImExportExtender_import_exception_extender_limit_reached() {
        return org.openide.util.NbBundle
                .getMessage(Bundle.class, "TeraCsvImExportExtender.import.exception.extender.limit.reached");
    }

    static String TeraCsvImExportExtender_import_exception_importing_extender(Object name) {
        return org.openide.util.NbBundle
                .getMessage(Bundle.class, "TeraCsvImExportExtender.import.exception.importing.extender", name);
    }

    /**
     * The extender_id and max_range arguments map to {0} and {1}.
     */
    static String TeraCsvImExportExtender_import_invalidid_message(Object extender_id, Object max_range) {
        return org.openide.util.NbBundle
                .getMessage(Bundle.class, "TeraCsvImExportExtender.import.invalidid.message", extender_id, max_range);
    }

    static String TeraCsvImExportExtender_import_invalidid_title() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportExtender.import.invalidid.title");
    }

    /**
     * Generic extender import message with the name in {0}, paired with the title below.
     */
    static String TeraCsvImExportExtender_import_message(Object extender_name) {
        return org.openide.util.NbBundle
                .getMessage(Bundle.class, "TeraCsvImExportExtender.import.message", extender_name);
    }

    static String TeraCsvImExportExtender_import_title() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportExtender.import.title");
    }

    /**
     * The type goes to {0} and the name goes to {1}. The parameter order fixes which placeholder
     * each fills.
     */
    static String TeraCsvImExportExtender_import_type_message(Object extender_type, Object extender_name) {
        return org.openide.util.NbBundle
                .getMessage(Bundle.class, "TeraCsvImExportExtender.import.type.message", extender_type, extender_name);
    }

    static String TeraCsvImExportExtender_import_type_title() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportExtender.import.type.title");
    }

    static String TeraCsvImExportExtender_name() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportExtender.name");
    }

    /**
     * The notexists segment sits directly under the extender prefix, not under import, so the
     * entry must be named exactly that way.
     */
    static String TeraCsvImExportExtender_notexists_message(Object extender_name) {
        return org.openide.util.NbBundle
                .getMessage(Bundle.class, "TeraCsvImExportExtender.notexists.message", extender_name);
    }

    static String TeraCsvImExportExtender_notexists_title() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportExtender.notexists.title");
    }

    /**
     * MSC headers: arrangement, col1 and col2, control, enabled, frame, height1 and height2, id,
     * name, owner, row1 and row2, width1 and width2. Each has a comment partner.
     */
    static String TeraCsvImExportMsc_column_arrangement() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportMsc.column.arrangement");
    }

    static String TeraCsvImExportMsc_column_arrangement_comment() {
        return org.openide.util.NbBundle
                .getMessage(Bundle.class, "TeraCsvImExportMsc.column.arrangement.comment");
    }

    static String TeraCsvImExportMsc_column_col1() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportMsc.column.col1");
    }

    static String TeraCsvImExportMsc_column_col1_comment() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportMsc.column.col1.comment");
    }

    static String TeraCsvImExportMsc_column_col2() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportMsc.column.col2");
    }

    static String TeraCsvImExportMsc_column_col2_comment() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportMsc.column.col2.comment");
    }

    static String TeraCsvImExportMsc_column_control() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportMsc.column.control");
    }

    static String TeraCsvImExportMsc_column_control_comment() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportMsc.column.control.comment");
    }

    static String TeraCsvImExportMsc_column_enabled() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportMsc.column.enabled");
    }

    static String TeraCsvImExportMsc_column_enabled_comment() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportMsc.column.enabled.comment");
    }

    static String TeraCsvImExportMsc_column_frame() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportMsc.column.frame");
    }

    static String TeraCsvImExportMsc_column_frame_comment() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportMsc.column.frame.comment");
    }

    static String TeraCsvImExportMsc_column_height1() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportMsc.column.height1");
    }

    static String TeraCsvImExportMsc_column_height1_comment() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportMsc.column.height1.comment");
    }

    static String TeraCsvImExportMsc_column_height2() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportMsc.column.height2");
    }

    static String TeraCsvImExportMsc_column_height2_comment() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportMsc.column.height2.comment");
    }

    static String TeraCsvImExportMsc_column_id() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportMsc.column.id");
    }

    static String TeraCsvImExportMsc_column_id_comment() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportMsc.column.id.comment");
    }

    static String TeraCsvImExportMsc_column_name() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportMsc.column.name");
    }

    static String TeraCsvImExportMsc_column_name_comment() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportMsc.column.name.comment");
    }

    static String TeraCsvImExportMsc_column_owner() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportMsc.column.owner");
    }

    static String TeraCsvImExportMsc_column_owner_comment() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportMsc.column.owner.comment");
    }

    static String TeraCsvImExportMsc_column_row1() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportMsc.column.row1");
    }

    static String TeraCsvImExportMsc_column_row1_comment() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportMsc.column.row1.comment");
    }

    static String TeraCsvImExportMsc_column_row2() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportMsc.column.row2");
    }

    static String TeraCsvImExportMsc_column_row2_comment() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportMsc.column.row2.comment");
    }

    static String TeraCsvImExportMsc_column_width1() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportMsc.column.width1");
    }

    static String TeraCsvImExportMsc_column_width1_comment() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportMsc.column.width1.comment");
    }

    static String TeraCsvImExportMsc_column_width2() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportMsc.column.width2");
    }

    static String TeraCsvImExportMsc_column_width2_comment() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportMsc.column.width2.comment");
    }

    /**
     * The name argument fills {0} of the MSC import exception text.
     */
    static String TeraCsvImExportMsc_exception_importing_msc(Object name) {
        return org.openide.util.NbBundle
                .getMessage(Bundle.class, "TeraCsvImExportMsc.exception.importing.msc", name);
    }

    /**
     * Parameterless empty-id message for MSC import.
     */
    static String TeraCsvImExportMsc_import_emptyid_message() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportMsc.import.emptyid.message");
    }

    static String TeraCsvImExportMsc_import_emptyid_title() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportMsc.import.emptyid.title");
    }

    /**
     * The id argument goes into {0} of the MSC not-exist message.
     */
    static String TeraCsvImExportMsc_import_notexist_message(Object id) {
        return org.openide.util.NbBundle
                .getMessage(Bundle.class, "TeraCsvImExportMsc.import.notexist.message", id);
    }

    static String TeraCsvImExportMsc_import_notexist_title() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportMsc.import.notexist.title");
    }

    /**
     * Display name text for the MSC import and export type.
     */
    static String TeraCsvImExportMsc_name() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportMsc.name");
    }

    /**
     * Remote keys have only comment texts and no header keys, and they use capitalised segments
     * such as Column and Comment. Lookup is case-sensitive, so the bundle must use the same
     * capitals.
     */
    static String TeraCsvImExportRemote_Column_Address_Comment() {
        return org.openide.util.NbBundle
                .getMessage(Bundle.class, "TeraCsvImExportRemote.Column.Address.Comment");
    }

    static String TeraCsvImExportRemote_Column_AutoClose_Comment() {
        return org.openide.util.NbBundle
                .getMessage(Bundle.class, "TeraCsvImExportRemote.Column.AutoClose.Comment");
    }

    static String TeraCsvImExportRemote_Column_AutoLogin_Comment() {
        return org.openide.util.NbBundle
                .getMessage(Bundle.class, "TeraCsvImExportRemote.Column.AutoLogin.Comment");
    }

    static String TeraCsvImExportRemote_Column_AutoStart_Comment() {
        return org.openide.util.NbBundle
                .getMessage(Bundle.class, "TeraCsvImExportRemote.Column.AutoStart.Comment");
    }

    static String TeraCsvImExportRemote_Column_Domain_Comment() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportRemote.Column.Domain.Comment");
    }

    static String TeraCsvImExportRemote_Column_Fullscreen_Comment() {
        return org.openide.util.NbBundle
                .getMessage(Bundle.class, "TeraCsvImExportRemote.Column.Fullscreen.Comment");
    }

    static String TeraCsvImExportRemote_Column_Name_Comment() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportRemote.Column.Name.Comment");
    }

    static String TeraCsvImExportRemote_Column_Port_Comment() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportRemote.Column.Port.Comment");
    }

    static String TeraCsvImExportRemote_Column_Resolution_Comment() {
        return org.openide.util.NbBundle
                .getMessage(Bundle.class, "TeraCsvImExportRemote.Column.Resolution.Comment");
    }

    static String TeraCsvImExportRemote_Column_Sound_Comment() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportRemote.Column.Sound.Comment");
    }

    static String TeraCsvImExportRemote_Column_Time_Comment() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportRemote.Column.Time.Comment");
    }

    static String TeraCsvImExportRemote_Column_Timeout_Comment() {
        return org.openide.util.NbBundle
                .getMessage(Bundle.class, "TeraCsvImExportRemote.Column.Timeout.Comment");
    }

    static String TeraCsvImExportRemote_Column_Type_Comment() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportRemote.Column.Type.Comment");
    }

    static String TeraCsvImExportRemote_Column_Url_Comment() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportRemote.Column.Url.Comment");
    }

    static String TeraCsvImExportRemote_Column_User_Comment() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportRemote.Column.User.Comment");
    }

    /**
     * Remote choice labels, four in all including skip-all, with capitalised key segments.
     */
    static String TeraCsvImExportRemote_Import_Button_Overwrite() {
        return org.openide.util.NbBundle
                .getMessage(Bundle.class, "TeraCsvImExportRemote.Import.Button.Overwrite");
    }

    static String TeraCsvImExportRemote_Import_Button_Overwriteall() {
        return org.openide.util.NbBundle
                .getMessage(Bundle.class, "TeraCsvImExportRemote.Import.Button.Overwriteall");
    }

    static String TeraCsvImExportRemote_Import_Button_Skip() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportRemote.Import.Button.Skip");
    }

    static String TeraCsvImExportRemote_Import_Button_Skipall() {
        return org.openide.util.NbBundle
                .getMessage(Bundle.class, "TeraCsvImExportRemote.Import.Button.Skipall");
    }

    /**
     * Parameterless empty-name message for remote import.
     */
    static String TeraCsvImExportRemote_Import_Emptyname_Message() {
        return org.openide.util.NbBundle
                .getMessage(Bundle.class, "TeraCsvImExportRemote.Import.Emptyname.Message");
    }

    static String TeraCsvImExportRemote_Import_Emptyname_Title() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportRemote.Import.Emptyname.Title");
    }

    /**
     * The remote_name argument goes into {0}.
     */
    static String TeraCsvImExportRemote_Import_Message(Object remote_name) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportRemote.Import.Message", remote_name);
    }

    static String TeraCsvImExportRemote_Import_Title() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportRemote.Import.Title");
    }

    /**
     * Display name text for the remote type, with a capitalised Name segment.
     */
    static String TeraCsvImExportRemote_Name() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportRemote.Name");
    }

    /**
     * Unlike the other remote keys, this one uses lowercase import and exception segments. The
     * bundle must hold both casings under the same prefix.
     */
    static String TeraCsvImExportRemote_import_exception_ip_session_config(Object name) {
        return org.openide.util.NbBundle
                .getMessage(Bundle.class, "TeraCsvImExportRemote.import.exception.ip.session.config", name);
    }

    /**
     * User ACL headers: full, name and video, each with a comment partner. Unlike the console ACL
     * format, there is no id header.
     */
    static String TeraCsvImExportUserAcl_column_full() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportUserAcl.column.full");
    }

    static String TeraCsvImExportUserAcl_column_full_comment() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportUserAcl.column.full.comment");
    }

    static String TeraCsvImExportUserAcl_column_name() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportUserAcl.column.name");
    }

    static String TeraCsvImExportUserAcl_column_name_comment() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportUserAcl.column.name.comment");
    }

    static String TeraCsvImExportUserAcl_column_video() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportUserAcl.column.video");
    }

    static String TeraCsvImExportUserAcl_column_video_comment() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportUserAcl.column.video.comment");
    }

    /**
     * The name argument fills {0} of the user ACL import exception text.
     */
    static String TeraCsvImExportUserAcl_exception_importing(Object name) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportUserAcl.exception.importing", name);
    }

    static String TeraCsvImExportUserAcl_import_emptyname_message() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportUserAcl.import.emptyname.message");
    }

    static String TeraCsvImExportUserAcl_import_emptyname_title() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportUserAcl.import.emptyname.title");
    }

    /**
     * Takes an argument named id for the invalid-name message. It is placed into {0} as given.
     */
    static String TeraCsvImExportUserAcl_import_invalidname_message(Object id) {
        return org.openide.util.NbBundle
                .getMessage(Bundle.class, "TeraCsvImExportUserAcl.import.invalidname.message", id);
    }

    static String TeraCsvImExportUserAcl_import_invalidname_title() {
        return org.openide.util.NbBundle
                .getMessage(Bundle.class, "TeraCsvImExportUserAcl.import.invalidname.title");
    }

    /**
     * Display name text for the user ACL type.
     */
    static String TeraCsvImExportUserAcl_name() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportUserAcl.name");
    }

    /**
     * As with console favorites, the header takes an argument, so one key yields a different
     * header per id.
     */
    static String TeraCsvImExportUserFavorites_column_fav(Object id) {
        return org.openide.util.NbBundle
                .getMessage(Bundle.class, "TeraCsvImExportUserFavorites.column.fav", id);
    }

    static String TeraCsvImExportUserFavorites_column_fav_comment() {
        return org.openide.util.NbBundle
                .getMessage(Bundle.class, "TeraCsvImExportUserFavorites.column.fav.comment");
    }

    static String TeraCsvImExportUserFavorites_column_name() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportUserFavorites.column.name");
    }

    static String TeraCsvImExportUserFavorites_column_name_comment() {
        return org.openide.util.NbBundle
                .getMessage(Bundle.class, "TeraCsvImExportUserFavorites.column.name.comment");
    }

    /**
     * The name argument fills {0} of the user favorites import exception text.
     */
    static String TeraCsvImExportUserFavorites_exception_importing(Object name) {
        return org.openide.util.NbBundle
                .getMessage(Bundle.class, "TeraCsvImExportUserFavorites.exception.importing", name);
    }

    /**
     * User favorites choice labels: overwrite, overwrite-all and skip.
     */
    static String TeraCsvImExportUserFavorites_import_button_overwrite() {
        return org.openide.util.NbBundle
                .getMessage(Bundle.class, "TeraCsvImExportUserFavorites.import.button.overwrite");
    }

    static String TeraCsvImExportUserFavorites_import_button_overwriteall() {
        return org.openide.util.NbBundle
                .getMessage(Bundle.class, "TeraCsvImExportUserFavorites.import.button.overwriteall");
    }

    static String TeraCsvImExportUserFavorites_import_button_skip() {
        return org.openide.util.NbBundle
                .getMessage(Bundle.class, "TeraCsvImExportUserFavorites.import.button.skip");
    }

    static String TeraCsvImExportUserFavorites_import_emptyname_message() {
        return org.openide.util.NbBundle
                .getMessage(Bundle.class, "TeraCsvImExportUserFavorites.import.emptyname.message");
    }

    static String TeraCsvImExportUserFavorites_import_emptyname_title() {
        return org.openide.util.NbBundle
                .getMessage(Bundle.class, "TeraCsvImExportUserFavorites.import.emptyname.title");
    }

    /**
     * Name goes to {0} and index goes to {1}, the same shape as the console favorites existing
     * message.
     */
    static String TeraCsvImExportUserFavorites_import_existing_message(Object name, Object index) {
        return org.openide.util.NbBundle
                .getMessage(Bundle.class, "TeraCsvImExportUserFavorites.import.existing.message", name, index);
    }

    static String TeraCsvImExportUserFavorites_import_existing_title() {
        return org.openide.util.NbBundle
                .getMessage(Bundle.class, "TeraCsvImExportUserFavorites.import.existing.title");
    }

    /**
     * The id argument fills {0} of the invalid-name message.
     */
    static String TeraCsvImExportUserFavorites_import_invalidname_message(Object id) {
        return org.openide.util.NbBundle
                .getMessage(Bundle.class, "TeraCsvImExportUserFavorites.import.invalidname.message", id);
    }

    static String TeraCsvImExportUserFavorites_import_invalidname_title() {
        return org.openide.util.NbBundle
                .getMessage(Bundle.class, "TeraCsvImExportUserFavorites.import.invalidname.title");
    }

    /**
     * Display name text for the user favorites type.
     */
    static String TeraCsvImExportUserFavorites_name() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportUserFavorites.name");
    }

    /**
     * User group headers: info, name and priority, each with a comment partner.
     */
    static String TeraCsvImExportUserGroups_column_info() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportUserGroups.column.info");
    }

    static String TeraCsvImExportUserGroups_column_info_comment() {
        return org.openide.util.NbBundle
                .getMessage(Bundle.class, "TeraCsvImExportUserGroups.column.info.comment");
    }

    static String TeraCsvImExportUserGroups_column_name() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportUserGroups.column.name");
    }

    static String TeraCsvImExportUserGroups_column_name_comment() {
        return org.openide.util.NbBundle
                .getMessage(Bundle.class, "TeraCsvImExportUserGroups.column.name.comment");
    }

    static String TeraCsvImExportUserGroups_column_priority() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportUserGroups.column.priority");
    }

    static String TeraCsvImExportUserGroups_column_priority_comment() {
        return org.openide.util.NbBundle
                .getMessage(Bundle.class, "TeraCsvImExportUserGroups.column.priority.comment");
    }

    static String TeraCsvImExportUserGroups_import_button_overwrite() {
        return org.openide.util.NbBundle
                .getMessage(Bundle.class, "TeraCsvImExportUserGroups.import.button.overwrite");
    }

    static String TeraCsvImExportUserGroups_import_button_overwriteall() {
        return org.openide.util.NbBundle
                .getMessage(Bundle.class, "TeraCsvImExportUserGroups.import.button.overwriteall");
    }

    static String TeraCsvImExportUserGroups_import_button_skip() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportUserGroups.import.button.skip");
    }

    /**
     * The key segment here is empty rather than emptyid or emptyname. The lookup uses it exactly
     * as written.
     */
    static String TeraCsvImExportUserGroups_import_empty_message() {
        return org.openide.util.NbBundle
                .getMessage(Bundle.class, "TeraCsvImExportUserGroups.import.empty.message");
    }

    static String TeraCsvImExportUserGroups_import_empty_title() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportUserGroups.import.empty.title");
    }

    /**
     * The name argument fills {0}. The key ends in importing.user under the user groups prefix.
     */
    static String TeraCsvImExportUserGroups_import_exception_importing_user(Object name) {
        return org.openide.util.NbBundle
                .getMessage(Bundle.class, "TeraCsvImExportUserGroups.import.exception.importing.user", name);
    }

    /**
     * Parameterless user group limit text.
     */
    static String TeraCsvImExportUserGroups_import_exception_user_group_limit_reached() {
        return org.openide.util.NbBundle
                .getMessage(Bundle.class, "TeraCsvImExportUserGroups.import.exception.user.group.limit.reached");
    }

    /**
     * The name argument goes into {0} of the user group existing message.
     */
    static String TeraCsvImExportUserGroups_import_existing_message(Object name) {
        return org.openide.util.NbBundle
                .getMessage(Bundle.class, "TeraCsvImExportUserGroups.import.existing.message", name);
    }

    static String TeraCsvImExportUserGroups_import_existing_title() {
        return org.openide.util.NbBundle
                .getMessage(Bundle.class, "TeraCsvImExportUserGroups.import.existing.title");
    }

    /**
     * Display name text for the user groups type.
     */
    static String TeraCsvImExportUserGroups_name() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportUserGroups.name");
    }

    static String TeraCsvImExportUserMacros_column_function() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportUserMacros.column.function");
    }

    /**
     * The commands argument fills {0}, under a key separate from the console macros one, so the
     * two can read differently.
     */
    static String TeraCsvImExportUserMacros_column_function_comment(Object commands) {
        return org.openide.util.NbBundle
                .getMessage(Bundle.class, "TeraCsvImExportUserMacros.column.function.comment", commands);
    }

    static String TeraCsvImExportUserMacros_column_key() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportUserMacros.column.key");
    }

    static String TeraCsvImExportUserMacros_column_key_comment() {
        return org.openide.util.NbBundle
                .getMessage(Bundle.class, "TeraCsvImExportUserMacros.column.key.comment");
    }

    static String TeraCsvImExportUserMacros_column_name() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportUserMacros.column.name");
    }

    static String TeraCsvImExportUserMacros_column_name_comment() {
        return org.openide.util.NbBundle
                .getMessage(Bundle.class, "TeraCsvImExportUserMacros.column.name.comment");
    }

    /**
     * The p1 and p2 user macro headers are separate from the console macro ones.
     */
    static String TeraCsvImExportUserMacros_column_p1() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportUserMacros.column.p1");
    }

    static String TeraCsvImExportUserMacros_column_p1_comment() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportUserMacros.column.p1.comment");
    }

    static String TeraCsvImExportUserMacros_column_p2() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportUserMacros.column.p2");
    }

    static String TeraCsvImExportUserMacros_column_p2_comment() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportUserMacros.column.p2.comment");
    }

    static String TeraCsvImExportUserMacros_column_pos() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportUserMacros.column.pos");
    }

    static String TeraCsvImExportUserMacros_column_pos_comment() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportUserMacros.column.pos.comment");
    }

    /**
     * The name argument fills {0} of the user macros import exception text.
     */
    static String TeraCsvImExportUserMacros_exception_importing(Object name) {
        return org.openide.util.NbBundle
                .getMessage(Bundle.class, "TeraCsvImExportUserMacros.exception.importing", name);
    }

    static String TeraCsvImExportUserMacros_import_button_overwrite() {
        return org.openide.util.NbBundle
                .getMessage(Bundle.class, "TeraCsvImExportUserMacros.import.button.overwrite");
    }

    static String TeraCsvImExportUserMacros_import_button_overwriteall() {
        return org.openide.util.NbBundle
                .getMessage(Bundle.class, "TeraCsvImExportUserMacros.import.button.overwriteall");
    }

    static String TeraCsvImExportUserMacros_import_button_skip() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportUserMacros.import.button.skip");
    }

    /**
     * Parameterless empty message for user macros.
     */
    static String TeraCsvImExportUserMacros_import_empty_message() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportUserMacros.import.empty.message");
    }

    static String TeraCsvImExportUserMacros_import_empty_title() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportUserMacros.import.empty.title");
    }

    /**
     * Only the name goes into {0}, as for console macros.
     */
    static String TeraCsvImExportUserMacros_import_existing_message(Object name) {
        return org.openide.util.NbBundle
                .getMessage(Bundle.class, "TeraCsvImExportUserMacros.import.existing.message", name);
    }

    static String TeraCsvImExportUserMacros_import_existing_title() {
        return org.openide.util.NbBundle
                .getMessage(Bundle.class, "TeraCsvImExportUserMacros.import.existing.title");
    }

    static String TeraCsvImExportUserMacros_name() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportUserMacros.name");
    }

    /**
     * Text and title of the new-impossible case for user macros, both parameterless.
     */
    static String TeraCsvImExportUserMacros_new_impossible_text() {
        return org.openide.util.NbBundle
                .getMessage(Bundle.class, "TeraCsvImExportUserMacros.new.impossible.text");
    }

    static String TeraCsvImExportUserMacros_new_impossible_title() {
        return org.openide.util.NbBundle
                .getMessage(Bundle.class, "TeraCsvImExportUserMacros.new.impossible.title");
    }

    /**
     * User headers: admin, ldap, name, pow, priority, snmp and super, each with a comment partner.
     */
    static String TeraCsvImExportUser_column_admin() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportUser.column.admin");
    }

    static String TeraCsvImExportUser_column_admin_comment() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportUser.column.admin.comment");
    }

    static String TeraCsvImExportUser_column_ldap() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportUser.column.ldap");
    }

    static String TeraCsvImExportUser_column_ldap_comment() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportUser.column.ldap.comment");
    }

    static String TeraCsvImExportUser_column_name() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportUser.column.name");
    }

    static String TeraCsvImExportUser_column_name_comment() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportUser.column.name.comment");
    }

    static String TeraCsvImExportUser_column_pow() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportUser.column.pow");
    }

    static String TeraCsvImExportUser_column_pow_comment() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportUser.column.pow.comment");
    }

    static String TeraCsvImExportUser_column_priority() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportUser.column.priority");
    }

    static String TeraCsvImExportUser_column_priority_comment() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportUser.column.priority.comment");
    }

    static String TeraCsvImExportUser_column_snmp() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportUser.column.snmp");
    }

    static String TeraCsvImExportUser_column_snmp_comment() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportUser.column.snmp.comment");
    }

    static String TeraCsvImExportUser_column_super() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportUser.column.super");
    }

    static String TeraCsvImExportUser_column_super_comment() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportUser.column.super.comment");
    }

    /**
     * Admin message and title are separate parameterless keys.
     */
    static String TeraCsvImExportUser_import_admin_message() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportUser.import.admin.message");
    }

    static String TeraCsvImExportUser_import_admin_title() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportUser.import.admin.title");
    }

    /**
     * User choice labels: overwrite, overwrite-all and skip.
     */
    static String TeraCsvImExportUser_import_button_overwrite() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportUser.import.button.overwrite");
    }

    static String TeraCsvImExportUser_import_button_overwriteall() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportUser.import.button.overwriteall");
    }

    static String TeraCsvImExportUser_import_button_skip() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportUser.import.button.skip");
    }

    static String TeraCsvImExportUser_import_empty_message() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportUser.import.empty.message");
    }

    static String TeraCsvImExportUser_import_empty_title() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportUser.import.empty.title");
    }

    /**
     * The name argument fills {0}. The key ends in importing.user under the user prefix.
     */
    static String TeraCsvImExportUser_import_exception_importing_user(Object name) {
        return org.openide.util.NbBundle
                .getMessage(Bundle.class, "TeraCsvImExportUser.import.exception.importing.user", name);
    }

    static String TeraCsvImExportUser_import_exception_user_limit_reached() {
        return org.openide.util.NbBundle
                .getMessage(Bundle.class, "TeraCsvImExportUser.import.exception.user.limit.reached");
    }

    /**
     * The name argument goes into {0} of the user existing message.
     */
    static String TeraCsvImExportUser_import_existing_message(Object name) {
        return org.openide.util.NbBundle
                .getMessage(Bundle.class, "TeraCsvImExportUser.import.existing.message", name);
    }

    static String TeraCsvImExportUser_import_existing_title() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportUser.import.existing.title");
    }

    static String TeraCsvImExportUser_name() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportUser.name");
    }

    /**
     * The name argument goes into {0} of the import file chooser text, separate from the export
     * chooser key.
     */
    static String TeraCsvImportWizardIterator_filechooser_name(Object name) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImportWizardIterator.filechooser.name", name);
    }

    static String TeraCsvImportWizardPanel_name() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImportWizardPanel.name");
    }

    /**
     * The file_name argument goes into {0}. The changed-file and new-file texts are distinct keys,
     * so the caller picks one before formatting.
     */
    static String WindowCloseProvider_changedfile(Object file_name) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "WindowCloseProvider.changedfile", file_name);
    }

    static String WindowCloseProvider_newfile(Object file_name) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "WindowCloseProvider.newfile", file_name);
    }

    /**
     * Parameterless save question, returned verbatim.
     */
    static String WindowCloseProvider_savequestion() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "WindowCloseProvider.savequestion");
    }

    /**
     * Private and empty, so no instance can be created and no class outside this one can extend
     * it. Every member is static.
     */
    private Bundle() {
    }

    /**
     * The MIME type string is read from the bundle, so a locale-specific bundle lacking this key
     * falls back to the base bundle's value through the ResourceBundle parent chain.
     */
    static String AbstractTeraCsvImport_oldMimeType() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "AbstractTeraCsvImport.oldMimeType");
    }

    /**
     * Console MIME type text, looked up like every other message.
     */
    static String TeraCsvImExportConsole_mimeType() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportConsole.mimeType");
    }

    /**
     * A lowercase fixframe key, distinct from the fixFrameColor key because lookup is
     * case-sensitive.
     */
    static String TeraCsvImExportCpu_column_fixframe() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportCpu.column.fixframe");
    }

    static String TeraCsvImExportCpu_column_fixframe_comment() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportCpu.column.fixframe.comment");
    }

    /**
     * CPU MIME type text, kept under its own prefix apart from the console one.
     */
    static String TeraCsvImExportCpu_mimeType() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportCpu.mimeType");
    }

    /**
     * User groups MIME type text. It takes no arguments, so the value is returned exactly as
     * stored.
     */
    static String TeraCsvImExportUserGroups_mimeType() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "TeraCsvImExportUserGroups.mimeType");
    }
}
