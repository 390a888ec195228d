/*
 * Stand-in for the Tencent COS SDK (com.tencent.cos.xml / com.tencent.qcloud.core, not served
 * by the registries): an error answered by the COS service.
 */
package com.tencent.cos.xml.exception;

public class CosXmlServiceException extends Exception {
}
