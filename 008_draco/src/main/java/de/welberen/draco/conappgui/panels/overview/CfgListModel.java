/*
 * Lists the entries of the cfg directory under the working directory, sorted by path, as a Swing
 * list model. A background thread watches that directory. On any created, deleted or modified
 * entry, it rebuilds the list on the event dispatch thread and fires a change.
 */
package de.welberen.draco.conappgui.panels.overview;

import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import javax.swing.AbstractListModel;
import javax.swing.SwingUtilities;

public class CfgListModel extends AbstractListModel {

    private static final System.Logger LOG = System.getLogger(CfgListModel.class.getName());

    private final List<Path> list = new ArrayList<>();

    public CfgListModel() {
        initModel();

        Thread th = new Thread(() -> fileWatch());
        th.start();
    }

    private void initModel() {
        list.clear();
        final Path dmuPath = Path.of("./", "cfg/").toAbsolutePath().normalize();

        // A missing or unreadable directory is logged and leaves the list empty, and the fire
        // below then covers the range 0 to -1.
        try (Stream<Path> entries = Files.list(dmuPath)) {
            entries.sorted().forEach(p -> addToList(p));
        } catch (IOException ex) {
            LOG.log(System.Logger.Level.WARNING, ex);
        }

        fireContentsChanged(this, 0, list.size() - 1);
    }

    private void addToList(final Path path) {
        list.add(path);
    }

    private void fileWatch() {
        try {
            WatchService watchService = FileSystems.getDefault().newWatchService();

            final Path path = Path.of("./", "cfg/");
            path.register(watchService, StandardWatchEventKinds.ENTRY_CREATE,
                    StandardWatchEventKinds.ENTRY_DELETE,
                    StandardWatchEventKinds.ENTRY_MODIFY);
            WatchKey key;
            while ((key = watchService.take()) != null) {
                for (WatchEvent<?> event : key.pollEvents()) {
                    // One rebuild is queued per event, so three events in one key rebuild the list
                    // three times.
                    SwingUtilities.invokeLater(() -> initModel());
                }
                // Re-arms the key; without this call the service delivers no further events for
                // this directory.
                key.reset();
            }
        } catch (IOException | InterruptedException ex) {
            // If registration fails, for example because the directory is missing, the watcher
            // thread ends and the list no longer updates.
            LOG.log(System.Logger.Level.WARNING, ex);
        }
    }

    @Override
    public int getSize() {
        return list.size();
    }

    @Override
    public Object getElementAt(int index) {
        return list.get(index);
    }
}
