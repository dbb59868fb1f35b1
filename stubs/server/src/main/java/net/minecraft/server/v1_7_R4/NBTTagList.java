// Stand-in for NMS v1_7_R4 (net.minecraft.server.v1_7_R4.NBTTagList): a list of tags of one type.
package net.minecraft.server.v1_7_R4;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class NBTTagList extends NBTBase {
    private final List<Object> list = new ArrayList<Object>();
    private byte type;

    public void add(NBTBase tag) {
        // A tag of another type is added here and retypes the list; the 1.7.10 server skips it
        // with a warning.
        type = tag.getTypeId();
        list.add(tag);
    }

    public int size() {
        return list.size();
    }

    /** The compound at i, or an empty one when this is not a list of compounds. */
    public NBTTagCompound get(int i) {
        Object value = i < list.size() ? list.get(i) : null;
        return value instanceof NBTTagCompound ? (NBTTagCompound) value : new NBTTagCompound();
    }

    /** The string at i, or "" when this is not a list of strings. */
    public String getString(int i) {
        Object value = i < list.size() ? list.get(i) : null;
        return value instanceof NBTTagString ? ((NBTTagString) value).a_() : "";
    }

    public int d() {
        return type;
    }

    @Override
    public byte getTypeId() {
        return 9;
    }

    @Override
    void write(DataOutput out) throws IOException {
        out.writeByte(list.isEmpty() ? 0 : type);
        out.writeInt(list.size());
        for (Object value : list) {
            writeValue(value, out);
        }
    }

    static NBTTagList read(DataInput in) throws IOException {
        NBTTagList tag = new NBTTagList();
        tag.type = in.readByte();
        int size = in.readInt();
        for (int i = 0; i < size; i++) {
            tag.list.add(readValue(tag.type, in));
        }
        return tag;
    }
}
