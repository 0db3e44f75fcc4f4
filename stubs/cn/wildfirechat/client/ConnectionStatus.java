/*
 * Stand-in for the Wildfire IM client's ConnectionStatus codes (no registry serves it); the
 * in-memory ChatManager is connected exactly while a user is signed in.
 */
package cn.wildfirechat.client;

public final class ConnectionStatus {
    public static final int ConnectionStatusUnconnected = -1;
    public static final int ConnectionStatusConnecting = 0;
    public static final int ConnectionStatusConnected = 1;

    private ConnectionStatus() {
    }
}
