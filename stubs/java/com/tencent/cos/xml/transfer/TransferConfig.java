/*
 * Stand-in for the Tencent COS SDK (com.tencent.cos.xml / com.tencent.qcloud.core, not served
 * by the registries): the slicing settings of transfers (a local copy is not sliced).
 */
package com.tencent.cos.xml.transfer;

public class TransferConfig {

    public static class Builder {

        public Builder setDividsionForCopy(long size) {
            return this;
        }

        public Builder setSliceSizeForCopy(long size) {
            return this;
        }

        public Builder setDivisionForUpload(long size) {
            return this;
        }

        public Builder setSliceSizeForUpload(long size) {
            return this;
        }

        public TransferConfig build() {
            return new TransferConfig();
        }
    }
}
