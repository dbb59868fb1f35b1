// Stand-in for NMS v1_7_R4 (net.minecraft.server.v1_7_R4.Block): a block kind, known by its 1.7.10 id.
package net.minecraft.server.v1_7_R4;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Block {
    private static final Map<Integer, Block> BY_ID = new ConcurrentHashMap<Integer, Block>();
    private final int id;

    private Block(int id) {
        this.id = id;
    }

    /**
     * Unlike NMS, where ids resolve only to registered blocks, this stub creates a Block for any
     * unseen id.
     */
    public static Block getById(int id) {
        Block block = BY_ID.get(id);
        if (block == null) {
            block = new Block(id);
            BY_ID.put(id, block);
        }
        return block;
    }

    public static int getId(Block block) {
        return block == null ? 0 : block.id;
    }
}
