package net.obsaren.popura.claim;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * A block column: a world name and block X/Z. Equality and hash code are by value, so positions
 * can be kept in sets and compared with equals.
 */
@Data
@AllArgsConstructor
public class Position2D {
    /**
     * The world is held by name, so positions match only with the same name string.
     */
    private String world;
    private int x;
    private int z;
}
