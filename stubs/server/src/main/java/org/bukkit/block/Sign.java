// Stand-in for the Bukkit 1.7.10 API (org.bukkit.block.Sign): a sign's four lines.
package org.bukkit.block;

public interface Sign extends BlockState {
    String getLine(int index);
}
