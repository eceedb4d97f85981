// Stand-in for the JPush private-cloud SDK (cn.jiguang.privates.push.api.MobileNumberMessage): the
// answer to setting the mobile number. The app only names it; this stand-in never sends one.
package cn.jiguang.privates.push.api;

public class MobileNumberMessage {
}
