// Stand-in for NMS v1_7_R4 (net.minecraft.server.v1_7_R4.NBTTagString): a string tag.
package net.minecraft.server.v1_7_R4;

import java.io.DataOutput;
import java.io.IOException;

public class NBTTagString extends NBTBase {
    private final String data;

    /**
     * A null string is accepted here, while the server's string tag throws
     * IllegalArgumentException for it.
     */
    public NBTTagString(String data) {
        this.data = data;
    }

    public String a_() {
        return data;
    }

    @Override
    public byte getTypeId() {
        return 8;
    }

    @Override
    void write(DataOutput out) throws IOException {
        out.writeUTF(data);
    }
}
