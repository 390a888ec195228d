/*
 * Stand-in for the Tencent COS SDK (com.tencent.cos.xml / com.tencent.qcloud.core, not served
 * by the registries): the result of a request, with the object's URL.
 */
package com.tencent.cos.xml.model;

public class CosXmlResult {
    public String accessUrl;
}
