/*
 * Stand-in for the Tencent COS SDK (com.tencent.cos.xml / com.tencent.qcloud.core, not served
 * by the registries): the COS regions that the app uses.
 */
package com.tencent.cos.xml.common;

public enum Region {
    AP_Shanghai("ap-shanghai");

    private final String region;

    Region(String region) {
        this.region = region;
    }

    public String getRegion() {
        return region;
    }
}
