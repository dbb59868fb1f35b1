// Stand-in for NMS v1_7_R4 (net.minecraft.server.v1_7_R4.NBTBase): the NBT tags a player file's inventory needs.
package net.minecraft.server.v1_7_R4;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/** Byte and short values are kept boxed inside compounds; strings, lists and compounds are tags. */
public abstract class NBTBase {
    public abstract byte getTypeId();

    abstract void write(DataOutput out) throws IOException;

    static byte typeOf(Object value) {
        return value instanceof Byte ? 1 : value instanceof Short ? 2 : ((NBTBase) value).getTypeId();
    }

    static void writeValue(Object value, DataOutput out) throws IOException {
        if (value instanceof Byte) {
            out.writeByte((Byte) value);
        } else if (value instanceof Short) {
            out.writeShort((Short) value);
        } else {
            ((NBTBase) value).write(out);
        }
    }

    static Object readValue(byte type, DataInput in) throws IOException {
        switch (type) {
            case 1: return in.readByte();
            case 2: return in.readShort();
            case 8: return new NBTTagString(in.readUTF());
            case 9: return NBTTagList.read(in);
            case 10: return NBTTagCompound.read(in);
            // Types 3 to 7 and 11 throw here. Real NBT reads them.
            default: throw new IOException("Unsupported NBT tag type " + type);
        }
    }
}
