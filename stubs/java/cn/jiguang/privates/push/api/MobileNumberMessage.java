// Stand-in for the JPush private-cloud SDK (cn.jiguang.privates.push.api.MobileNumberMessage): the
// answer to setting the mobile number (code 0 = success).
package cn.jiguang.privates.push.api;

public class MobileNumberMessage {
    private final int sequence;
    private final int code;
    private final String mobileNumber;

    public MobileNumberMessage(int sequence, int code, String mobileNumber) {
        this.sequence = sequence;
        this.code = code;
        this.mobileNumber = mobileNumber;
    }

    public int getSequence() {
        return sequence;
    }

    public int getCode() {
        return code;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    @Override
    public String toString() {
        return "MobileNumberMessage{sequence=" + sequence + ", code=" + code + ", mobileNumber='" + mobileNumber + "'}";
    }
}
