/*
 * Static accessors that resolve the dump-type message keys through NbBundle, relative to this
 * class's package, so callers use typed methods instead of key strings.
 */
package de.welberen.draco.common.rollback;

import org.openide.util.NbBundle;

class Bundle {

    private Bundle() {
    }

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
}
