// Stand-in for Minecraft's net.minecraft.server.packs.resources.ResourceManager: opens assets/<namespace>/<path> from the class path.
package net.minecraft.server.packs.resources;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import net.minecraft.resources.Identifier;

public class ResourceManager {
    private final String root;
    private final ClassLoader loader;

    public ResourceManager(String root, ClassLoader loader) {
        this.root = root;
        this.loader = loader;
    }

    public InputStream open(Identifier id) throws IOException {
        String path = root + "/" + id.getNamespace() + "/" + id.getPath();
        // Reads only the class path, unlike Minecraft, which searches the loaded packs.
        InputStream in = loader.getResourceAsStream(path);
        if (in == null) throw new FileNotFoundException(path);
        return in;
    }
}
