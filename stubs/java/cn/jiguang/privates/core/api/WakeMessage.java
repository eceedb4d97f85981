// Stand-in for the JPush private-cloud SDK (cn.jiguang.privates.core.api.WakeMessage): the app was
// woken by another app or a vendor channel.
package cn.jiguang.privates.core.api;

public class WakeMessage {
    private final byte platform;

    public WakeMessage(byte platform) {
        this.platform = platform;
    }

    public byte getPlatform() {
        return platform;
    }

    @Override
    public String toString() {
        return "WakeMessage{platform=" + platform + '}';
    }
}
