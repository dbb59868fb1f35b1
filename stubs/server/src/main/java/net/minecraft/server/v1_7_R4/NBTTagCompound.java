// Stand-in for NMS v1_7_R4 (net.minecraft.server.v1_7_R4.NBTTagCompound): named tags.
package net.minecraft.server.v1_7_R4;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public class NBTTagCompound extends NBTBase {
    /**
     * Holds raw Byte and Short values beside tags, in insertion order, so write emits entries in
     * the order they were set; the server's compound keeps only tags, in a HashMap with no set
     * order.
     */
    private final Map<String, Object> map = new LinkedHashMap<String, Object>();

    public void set(String key, NBTBase tag) { map.put(key, tag); }
    public void setByte(String key, byte value) { map.put(key, value); }
    public void setShort(String key, short value) { map.put(key, value); }
    public void setString(String key, String value) { map.put(key, new NBTTagString(value)); }
    public boolean hasKey(String key) { return map.containsKey(key); }

    public byte getByte(String key) {
        Object value = map.get(key);
        return value instanceof Number ? ((Number) value).byteValue() : 0;
    }

    public short getShort(String key) {
        Object value = map.get(key);
        return value instanceof Number ? ((Number) value).shortValue() : 0;
    }

    public String getString(String key) {
        Object value = map.get(key);
        return value instanceof NBTTagString ? ((NBTTagString) value).a_() : "";
    }

    public NBTTagCompound getCompound(String key) {
        Object value = map.get(key);
        return value instanceof NBTTagCompound ? (NBTTagCompound) value : new NBTTagCompound();
    }

    /** The list under key if its elements have the given type id (10 for compounds, 8 for strings), else an empty one. */
    public NBTTagList getList(String key, int type) {
        Object value = map.get(key);
        return value instanceof NBTTagList && (((NBTTagList) value).d() == type || ((NBTTagList) value).size() == 0)
                ? (NBTTagList) value : new NBTTagList();
    }

    @Override
    public byte getTypeId() {
        return 10;
    }

    @Override
    void write(DataOutput out) throws IOException {
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            out.writeByte(typeOf(entry.getValue()));
            out.writeUTF(entry.getKey());
            writeValue(entry.getValue(), out);
        }
        out.writeByte(0);
    }

    static NBTTagCompound read(DataInput in) throws IOException {
        NBTTagCompound tag = new NBTTagCompound();
        byte type;
        while ((type = in.readByte()) != 0) {
            String key = in.readUTF();
            tag.map.put(key, readValue(type, in));
        }
        return tag;
    }
}
