// Stand-in for the JPush private-cloud SDK (cn.jiguang.privates.push.api.PlatformTokenMessage): a
// phone-vendor push channel's token. The app only names it; this stand-in never sends one.
package cn.jiguang.privates.push.api;

public class PlatformTokenMessage {
}
