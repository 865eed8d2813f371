/*
 * Holds the shared MXP namespace URI and named-resource version strings; the private constructor
 * prevents instantiation.
 */
package com.zalberio.midev.xml.mws;

/**
 * MWS constants.
 */
public final class MWSConstants {

    public static final String MXP_NAMESPACE = "http://www.zalberio.com/mxp";
    public static final String NAMED_RESOURCE_VERSION = "MXP_NamedResource_1_5";

    private MWSConstants() {
    }
}
