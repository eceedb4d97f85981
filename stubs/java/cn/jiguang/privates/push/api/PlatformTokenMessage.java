// Stand-in for the JPush private-cloud SDK (cn.jiguang.privates.push.api.PlatformTokenMessage): a
// phone-vendor push channel's token.
package cn.jiguang.privates.push.api;

public class PlatformTokenMessage {
    private final byte platform;
    private final String token;

    public PlatformTokenMessage(byte platform, String token) {
        this.platform = platform;
        this.token = token;
    }

    public byte getPlatform() {
        return platform;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        return "PlatformTokenMessage{platform=" + platform + ", token='" + token + "'}";
    }
}
