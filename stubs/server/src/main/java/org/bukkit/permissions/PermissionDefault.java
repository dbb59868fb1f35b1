// Stand-in for the Bukkit 1.7.10 API (org.bukkit.permissions.PermissionDefault): who has a node nobody was granted.
package org.bukkit.permissions;

public enum PermissionDefault {
    TRUE, FALSE, OP, NOT_OP;

    public boolean getValue(boolean op) {
        switch (this) {
        case TRUE:
            return true;
        case OP:
            return op;
        case NOT_OP:
            return !op;
        default:
            return false;
        }
    }
}
