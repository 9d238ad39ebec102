// Stand-in for Minecraft's net.minecraft.server.packs.repository.PackRepository: data pack ids found in the world's datapacks folder, and which are selected.
package net.minecraft.server.packs.repository;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

public class PackRepository {
    private final Path datapackDir;
    private final Set<String> available = new LinkedHashSet<>();
    private final List<String> selected = new ArrayList<>();

    public PackRepository(Path datapackDir) {
        this.datapackDir = datapackDir;
        reload();
        selected.add("vanilla");
    }

    /** Rescans: "vanilla" plus "file/<name>" for each folder holding a pack.mcmeta. Selection keeps only ids still found. */
    public void reload() {
        available.clear();
        available.add("vanilla");
        if (datapackDir != null && Files.isDirectory(datapackDir)) {
            try (Stream<Path> entries = Files.list(datapackDir)) {
                entries.sorted().filter(p -> Files.isRegularFile(p.resolve("pack.mcmeta")))
                        .forEach(p -> available.add("file/" + p.getFileName()));
            } catch (IOException ignored) {
                // an unreadable folder simply offers no packs
            }
        }
        selected.retainAll(available);
    }

    public Collection<String> getAvailableIds() {
        return List.copyOf(available);
    }

    public Collection<String> getSelectedIds() {
        return List.copyOf(selected);
    }

    public void setSelected(Collection<String> ids) {
        selected.clear();
        for (String id : ids) {
            if (available.contains(id) && !selected.contains(id)) selected.add(id);
        }
    }
}
