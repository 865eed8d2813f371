/*
 * A point count plus a way to read the points out in successive batches.
 */
package com.zalberio.midev.mapping.rendering.geom.clip;

 /* package */ interface IPointList {
	int getPointCount();
	void getNextPoints(double[] points, int offset,int length);
}
