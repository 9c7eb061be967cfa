// Stands in for Huawei's scan kit (com.huawei.hms:scanplus), which no registry here serves:
// only the members that this library calls. Not packaged into the library's jar.
package com.huawei.hms.ml.scan;

/**
 * What to decode: the scan types as a mask of the kit's numbers (0 for all), and whether the
 * bitmap is a photo, which is searched harder than a camera frame.
 */
public class HmsScanAnalyzerOptions {
    public final int scanTypes;
    public final boolean photoMode;

    private HmsScanAnalyzerOptions(int scanTypes, boolean photoMode) {
        this.scanTypes = scanTypes;
        this.photoMode = photoMode;
    }

    public static class Creator {
        private int scanTypes = 0;
        private boolean photoMode = false;

        /**
         * Takes a single mask here, while the kit's setter also accepts further types as extra
         * arguments.
         */
        public Creator setHmsScanTypes(int type) {
            scanTypes = type;
            return this;
        }

        public Creator setPhotoMode(boolean photoMode) {
            this.photoMode = photoMode;
            return this;
        }

        public HmsScanAnalyzerOptions create() {
            return new HmsScanAnalyzerOptions(scanTypes, photoMode);
        }
    }
}
