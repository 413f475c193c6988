/*
 * Hides one exact resource name from getResource and passes every other call, class loading
 * included, on to the parent.
 */
package de.welberen.draco.vario.extender.build;

import java.net.URL;

/**
 * System class loader for the GWT compiler run only (gwt-maven-plugin's extraJvmArgs pass
 * -Djava.system.class.loader). GWT 2.10 looks up each type that is not in its sources as a class
 * file through the context class loader. On Java 16 and later that finds java.lang.Record, and the
 * SmartGWT 2.5 sources that import com.smartgwt.client.data.* and name Record then fail as
 * ambiguous. GWT's JRE emulation has no Record, so this loader hides the JDK's class file from that
 * lookup and leaves every other lookup to its parent. It is not part of the page.
 */
public class GwtCompilerClassLoader extends ClassLoader {

    static {
        // Only takes effect from the static initializer; it lets the JVM load classes through this
        // loader in parallel.
        registerAsParallelCapable();
    }

    /**
     * The JVM builds a java.system.class.loader through this one-argument constructor, passing the
     * default system loader as parent.
     */
    public GwtCompilerClassLoader(ClassLoader parent) {
        super(parent);
    }

    @Override
    public URL getResource(String name) {
        // Only the exact name is matched, and loadClass is not overridden, so the class itself
        // still loads.
        return "java/lang/Record.class".equals(name) ? null : super.getResource(name);
    }
}
