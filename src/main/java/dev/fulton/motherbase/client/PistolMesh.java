/*
 * Reads a pistol mesh from a big-endian binary stream. The header holds a magic number, a version
 * that must be 2, the vertex count, the triangle count and one unused int. Positions, uvs,
 * normals, triangle indices and one group byte per vertex follow in that order. The stream is
 * closed when reading ends, and triangles is the index length divided by 3.
 */
package dev.fulton.motherbase.client;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/** Pistol mesh, format version 2. */
public final class PistolMesh {

    public final float[] position;
    public final float[] uv;
    public final float[] normal;
    public final int[] index;
    /** Per-vertex part id. */
    public final byte[] group;
    public final int triangles;

    private PistolMesh(float[] position, float[] uv, float[] normal, int[] index, byte[] group) {
        this.position = position;
        this.uv = uv;
        this.normal = normal;
        this.index = index;
        this.group = group;
        this.triangles = index.length / 3;
    }

    public static PistolMesh read(InputStream source) throws IOException {
        try (DataInputStream in = new DataInputStream(source)) {
            if (in.readInt() != 0x48524E53) throw new IOException("bad pistol mesh");
            int version = in.readInt();
            if (version != 2) throw new IOException("bad pistol mesh version");
            int vertices = in.readInt();
            int triangles = in.readInt();
            // The fifth header int is read only to skip it.
            in.readInt();
            float[] position = new float[vertices * 3];
            float[] uv = new float[vertices * 2];
            float[] normal = new float[vertices * 3];
            int[] index = new int[triangles * 3];
            byte[] group = new byte[vertices];
            for (int i = 0; i < position.length; i++) position[i] = in.readFloat();
            for (int i = 0; i < uv.length; i++) uv[i] = in.readFloat();
            for (int i = 0; i < normal.length; i++) normal[i] = in.readFloat();
            for (int i = 0; i < index.length; i++) index[i] = in.readInt();
            // readFully throws an EOFException if fewer bytes remain than there are vertices.
            in.readFully(group);
            return new PistolMesh(position, uv, normal, index, group);
        }
    }
}
