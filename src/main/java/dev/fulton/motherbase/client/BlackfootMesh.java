package dev.fulton.motherbase.client;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The helicopter mesh, format version 3 of the "HRNS" family. Big-endian: magic, version 3, vertex count, triangle
 * count, one unused int; then positions (3 floats per vertex), uvs (2), normals (3), indices (3 ints per triangle),
 * paint (3 RGB bytes per vertex), colour (1 byte per triangle), part (1 byte per triangle), and the rotor axes as
 * four floats: mainX, mainZ, tailY, tailZ.
 */
public final class BlackfootMesh {
    public final float[] position;
    public final float[] uv;
    public final float[] normal;
    public final int[] index;
    /** Per-vertex RGB paint, read as unsigned bytes. */
    public final byte[] paint;
    /** Per-triangle colour slot, 0 to 5; 1 marks glass. */
    public final byte[] color;
    /**
     * Per-triangle part: 0 and 1 stay still, 2 and 3 are the sliding doors, 4 the main rotor (turns about Y through
     * mainX, mainZ), 5 the tail rotor (turns about X through tailY, tailZ).
     */
    public final byte[] part;
    public final int triangles;
    public final float mainX;
    public final float mainZ;
    public final float tailY;
    public final float tailZ;

    private BlackfootMesh(float[] position, float[] uv, float[] normal, int[] index, byte[] paint, byte[] color,
                          byte[] part, float mainX, float mainZ, float tailY, float tailZ) {
        this.position = position;
        this.uv = uv;
        this.normal = normal;
        this.index = index;
        this.paint = paint;
        this.color = color;
        this.part = part;
        this.triangles = color.length;
        this.mainX = mainX;
        this.mainZ = mainZ;
        this.tailY = tailY;
        this.tailZ = tailZ;
    }

    public static BlackfootMesh read(InputStream source) throws IOException {
        // Closing in also closes the caller's stream.
        try (DataInputStream in = new DataInputStream(source)) {
            if (in.readInt() != 0x48524E53) throw new IOException("bad helicopter mesh");
            if (in.readInt() != 3) throw new IOException("bad helicopter mesh version");
            int vertices = in.readInt();
            int triangles = in.readInt();
            in.readInt();
            float[] position = new float[vertices * 3];
            float[] uv = new float[vertices * 2];
            float[] normal = new float[vertices * 3];
            int[] index = new int[triangles * 3];
            byte[] paint = new byte[vertices * 3];
            byte[] color = new byte[triangles];
            byte[] part = new byte[triangles];
            // A short stream ends in EOFException.
            for (int i = 0; i < position.length; i++) position[i] = in.readFloat();
            for (int i = 0; i < uv.length; i++) uv[i] = in.readFloat();
            for (int i = 0; i < normal.length; i++) normal[i] = in.readFloat();
            for (int i = 0; i < index.length; i++) index[i] = in.readInt();
            in.readFully(paint);
            in.readFully(color);
            in.readFully(part);
            float mainX = in.readFloat();
            float mainZ = in.readFloat();
            float tailY = in.readFloat();
            float tailZ = in.readFloat();
            return new BlackfootMesh(position, uv, normal, index, paint, color, part, mainX, mainZ, tailY, tailZ);
        }
    }
}
