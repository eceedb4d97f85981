// Stand-in for HMS Scan Kit (com.huawei.hms.ml.scan.HmsScanFrameOptions): decode options.
package com.huawei.hms.ml.scan;

public class HmsScanFrameOptions {
    private final int hmsScanTypes;
    private final boolean photoMode;
    private final boolean parseResult;
    private final boolean multiMode;

    /**
     * Only multiMode is read back, by ScanUtil.decode; scan types, photo mode and parsing change
     * nothing here, though the real decoder limits results to the given types.
     */
    private HmsScanFrameOptions(Creator c) {
        hmsScanTypes = c.hmsScanTypes;
        photoMode = c.photoMode;
        parseResult = c.parseResult;
        multiMode = c.multiMode;
    }

    public boolean isMultiMode() {
        return multiMode;
    }

    public static class Creator {
        private int hmsScanTypes;
        private boolean photoMode;
        private boolean parseResult = true;
        private boolean multiMode;

        public Creator setHmsScanTypes(int types) {
            hmsScanTypes = types;
            return this;
        }

        public Creator setPhotoMode(boolean photoMode) {
            this.photoMode = photoMode;
            return this;
        }

        public Creator setParseResult(boolean parseResult) {
            this.parseResult = parseResult;
            return this;
        }

        public Creator setMultiMode(boolean multiMode) {
            this.multiMode = multiMode;
            return this;
        }

        public HmsScanFrameOptions create() {
            return new HmsScanFrameOptions(this);
        }
    }
}
