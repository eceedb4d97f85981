// Stand-in for the JPush private-cloud SDK (cn.jiguang.privates.core.api.WakeMessage): the app was
// woken by another app or a vendor channel. The app only names it; this stand-in never sends one.
package cn.jiguang.privates.core.api;

public class WakeMessage {
}
