// Stand-in for NMS v1_7_R4 (net.minecraft.server.v1_7_R4.NBTCompressedStreamTools): gzip NBT files, as player data is kept.
package net.minecraft.server.v1_7_R4;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class NBTCompressedStreamTools {
    /** Reads a gzip-compressed root compound and closes the stream. */
    public static NBTTagCompound a(InputStream input) throws IOException {
        DataInputStream in = new DataInputStream(new BufferedInputStream(new GZIPInputStream(input)));
        try {
            if (in.readByte() != 10) {
                throw new IOException("Root tag must be a named compound tag");
            }
            in.readUTF();
            return NBTTagCompound.read(in);
        } finally {
            in.close();
        }
    }

    /** Writes the compound as a gzip-compressed root tag named "" and closes the stream. */
    public static void a(NBTTagCompound compound, OutputStream output) throws IOException {
        DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(output)));
        try {
            out.writeByte(10);
            out.writeUTF("");
            compound.write(out);
        } finally {
            out.close();
        }
    }
}
