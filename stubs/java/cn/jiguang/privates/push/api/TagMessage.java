// Stand-in for the JPush private-cloud SDK (cn.jiguang.privates.push.api.TagMessage): the answer to
// a tag operation (code 0 = success).
package cn.jiguang.privates.push.api;

import java.util.Arrays;

public class TagMessage {
    private final int sequence;
    private final int code;
    private final String[] tags;
    private final String queryTag;
    private final boolean queryTagValid;

    public TagMessage(int sequence, int code, String[] tags, String queryTag, boolean queryTagValid) {
        this.sequence = sequence;
        this.code = code;
        this.tags = tags == null ? new String[0] : tags;
        this.queryTag = queryTag;
        this.queryTagValid = queryTagValid;
    }

    public int getSequence() {
        return sequence;
    }

    public int getCode() {
        return code;
    }

    public String[] getTags() {
        return tags;
    }

    public String getQueryTag() {
        return queryTag;
    }

    public boolean isQueryTagValid() {
        return queryTagValid;
    }

    @Override
    public String toString() {
        return "TagMessage{sequence=" + sequence + ", code=" + code + ", tags=" + Arrays.toString(tags)
                + ", queryTag='" + queryTag + "', queryTagValid=" + queryTagValid + '}';
    }
}
