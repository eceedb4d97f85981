// Stand-in for the JPush private-cloud SDK (cn.jiguang.privates.push.api.AliasMessage): the answer
// to an alias operation (code 0 = success).
package cn.jiguang.privates.push.api;

public class AliasMessage {
    private final int sequence;
    private final int code;
    private final String alias;

    public AliasMessage(int sequence, int code, String alias) {
        this.sequence = sequence;
        this.code = code;
        this.alias = alias;
    }

    public int getSequence() {
        return sequence;
    }

    public int getCode() {
        return code;
    }

    public String getAlias() {
        return alias;
    }

    @Override
    public String toString() {
        return "AliasMessage{sequence=" + sequence + ", code=" + code + ", alias='" + alias + "'}";
    }
}
