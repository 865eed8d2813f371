/*
 * Lists three GML 3 releases, each holding its major, minor and micro numbers, and renders them as
 * a dotted version string.
 */
package com.zalberio.midev.persistence.gml;

/**
 * Declares supported minor versions GML3.
 * 
 */
public enum GML3MinorVersions
{
    GML_3_0_0(3, 0, 0), GML_3_1_1(3, 1, 1), GML_3_2_1(3, 2, 1);

    private int m_majorVersion;
    private int m_minorVersion;
    private int m_microVersion;

    private GML3MinorVersions(final int major, final int minor, final int micro)
    {
        this.m_majorVersion = major;
        this.m_minorVersion = minor;
        this.m_microVersion = micro;
    }

    /**
     * @return version format: "major.minor.micro".
     */
    public String getValue()
    {
        // For GML_3_2_1 this builds "3.2.1"; the numbers are set only by the constructor.
        return new StringBuilder().append(this.m_majorVersion).append('.').append(this.m_minorVersion).append('.').append(this.m_microVersion)
                .toString();
    }
}
