// Stand-in for NMS v1_7_R4 (net.minecraft.server.v1_7_R4.NetworkManager): a connection with its client's protocol.
package net.minecraft.server.v1_7_R4;

public class NetworkManager {
    private final int version;

    public NetworkManager(int version) {
        this.version = version;
    }

    /** The client's protocol: 5 for 1.7.10 clients, 47 for 1.8 ones. */
    public int getVersion() {
        return version;
    }
}
