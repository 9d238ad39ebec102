/*
 * Parses a triangle mesh from a big-endian binary stream and exposes its flat arrays directly.
 * Each vertex has three position floats, two UV floats and three normal floats, and each triangle
 * has three vertex indices.
 */
package dev.fulton.motherbase.client;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class HarnessMesh {
    public final float[] position;
    public final float[] uv;
    public final float[] normal;
    public final int[] index;
    public final int triangles;

    private HarnessMesh(float[] position, float[] uv, float[] normal, int[] index) {
        this.position = position;
        this.uv = uv;
        this.normal = normal;
        this.index = index;
        triangles = index.length / 3;
    }

    public static HarnessMesh read(InputStream stream) throws IOException {
        try (DataInputStream in = new DataInputStream(stream)) {
            // The header is a magic int, version 1, the vertex count, the triangle count and one
            // ignored int; positions, UVs, normals and indices follow in that order. A short
            // stream ends in an EOFException, and the stream is closed either way.
            int magic = in.readInt();
            if (magic != 0x48524E53) {
                throw new IOException("bad harness mesh");
            }
            int version = in.readInt();
            if (version != 1) {
                throw new IOException("bad harness mesh version");
            }
            int verts = in.readInt();
            int triangles = in.readInt();
            in.readInt(); // unused header field
            float[] position = new float[verts * 3];
            float[] uv = new float[verts * 2];
            float[] normal = new float[verts * 3];
            int[] index = new int[triangles * 3];
            for (int i = 0; i < position.length; i++) position[i] = in.readFloat();
            for (int i = 0; i < uv.length; i++) uv[i] = in.readFloat();
            for (int i = 0; i < normal.length; i++) normal[i] = in.readFloat();
            for (int i = 0; i < index.length; i++) index[i] = in.readInt();
            return new HarnessMesh(position, uv, normal, index);
        }
    }
}
