/*
 * Lets a feature geometry also hand back its Oracle Spatial JGeometry through getJGeometry.
 */
package com.zalberio.midev.geometry.oraso;

import com.zalberio.midev.geometry.IFeatureGeometry;

import oracle.spatial.geometry.JGeometry;

interface IOraFeatureGeometry extends IFeatureGeometry
{

    public JGeometry getJGeometry();
}
