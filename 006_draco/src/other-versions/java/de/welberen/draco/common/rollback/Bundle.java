/*
 * Exposes package-private static lookups that each fetch one localized text from this package's
 * resource bundle through NbBundle.getMessage, keyed by a fixed dump.type string.
 */
package de.welberen.draco.common.rollback;

import org.openide.util.NbBundle;

class Bundle {

    static String dump_type_html() {
        return NbBundle.getMessage(Bundle.class, "dump.type.html");
    }

    static String dump_type_question_text() {
        return NbBundle.getMessage(Bundle.class, "dump.type.question.text");
    }

    static String dump_type_question_title() {
        return NbBundle.getMessage(Bundle.class, "dump.type.question.title");
    }

    static String dump_type_txt() {
        return NbBundle.getMessage(Bundle.class, "dump.type.txt");
    }

    private void Bundle() {
    }

}
