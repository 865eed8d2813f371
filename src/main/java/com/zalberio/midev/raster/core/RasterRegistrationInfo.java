package com.zalberio.midev.raster.core;

import com.zalberio.midev.geometry.AffineTransform;
import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.util.ArgumentValidator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Ties a raster's pixels to map coordinates through control points: each map point is paired with
 * the raster point at the same index. Three points fix the affine mapping; with more, the mapping
 * is the least-squares fit.
 */
public final class RasterRegistrationInfo implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final List<DirectPosition> m_mapRegistrationPoints;
    private final List<DirectPosition> m_rasterRegistrationPoints;
    private final AffineTransform m_mapToRasterTransform;

    /**
     * @param mapRegistrationPoints the control points in map coordinates
     * @param rasterRegistrationPoints the same points in pixel coordinates, in the same order
     * @throws IllegalArgumentException if the lists differ in size, hold fewer than three points,
     *         or the points are collinear
     */
    public RasterRegistrationInfo(List<DirectPosition> mapRegistrationPoints, List<DirectPosition> rasterRegistrationPoints)
    {
        ArgumentValidator.assertNotNullReference("mapRegistrationPoints", mapRegistrationPoints);
        ArgumentValidator.assertNotNullReference("rasterRegistrationPoints", rasterRegistrationPoints);
        if (mapRegistrationPoints.size() != rasterRegistrationPoints.size() || mapRegistrationPoints.size() < 3) {
            throw new IllegalArgumentException("Raster registration needs at least three map points and as many raster points: "
                    + mapRegistrationPoints.size() + " map points, " + rasterRegistrationPoints.size() + " raster points");
        }
        // Copies are taken so that later changes to the caller's lists can't drift from the
        // transform fitted below.
        m_mapRegistrationPoints = Collections.unmodifiableList(new ArrayList<>(mapRegistrationPoints));
        m_rasterRegistrationPoints = Collections.unmodifiableList(new ArrayList<>(rasterRegistrationPoints));
        // The fit runs here, so collinear control points fail at construction rather than at first
        // use.
        m_mapToRasterTransform = fit(m_mapRegistrationPoints, m_rasterRegistrationPoints);
    }

    public List<DirectPosition> getMapRegistrationPoints()
    {
        return m_mapRegistrationPoints;
    }

    public List<DirectPosition> getRasterRegistrationPoints()
    {
        return m_rasterRegistrationPoints;
    }

    /**
     * @return the transform from map coordinates to pixel coordinates.
     */
    public AffineTransform getMapToRasterTransform()
    {
        return m_mapToRasterTransform;
    }

    /**
     * Solves the normal equations of {@code u = a*x + b*y + c} and {@code v = d*x + e*y + f} over
     * the point pairs (x, y) to (u, v), with the map points centred for accuracy.
     */
    private static AffineTransform fit(List<DirectPosition> from, List<DirectPosition> to)
    {
        // The constructor guarantees n >= 3, so the divisions by n below are safe.
        int n = from.size();
        double mx = 0, my = 0, mu = 0, mv = 0;
        for (int i = 0; i < n; i++) {
            mx += from.get(i).getX();
            my += from.get(i).getY();
            mu += to.get(i).getX();
            mv += to.get(i).getY();
        }
        // The means are subtracted before summing, which keeps the products small for large map
        // coordinates and limits cancellation.
        mx /= n;
        my /= n;
        mu /= n;
        mv /= n;
        double sxx = 0, sxy = 0, syy = 0, sxu = 0, syu = 0, sxv = 0, syv = 0;
        for (int i = 0; i < n; i++) {
            double x = from.get(i).getX() - mx;
            double y = from.get(i).getY() - my;
            double u = to.get(i).getX() - mu;
            double v = to.get(i).getY() - mv;
            sxx += x * x;
            sxy += x * y;
            syy += y * y;
            sxu += x * u;
            syu += y * u;
            sxv += x * v;
            syv += y * v;
        }
        // This is the determinant of the centred x/y sums; it is zero when all map points lie on
        // one line. Example: (0,0), (1,1), (2,2) give sxx = syy = sxy = 2, so det = 0.
        double det = sxx * syy - sxy * sxy;
        // The relative tolerance also rejects nearly collinear points. MIN_NORMAL keeps the
        // threshold positive when sxx*syy is zero. NaN coordinates produce a NaN det.
        if (det == 0.0 || Double.isNaN(det) || Math.abs(det) <= 1e-12 * Math.max(sxx * syy, Double.MIN_NORMAL)) {
            throw new IllegalArgumentException("The raster registration map points are collinear.");
        }
        // Cramer's rule on the 2x2 system [sxx sxy; sxy syy] times (a, b) equals (sxu, syu); d and
        // e solve the same system with the v sums.
        double a = (sxu * syy - syu * sxy) / det;
        double b = (syu * sxx - sxu * sxy) / det;
        double d = (sxv * syy - syv * sxy) / det;
        double e = (syv * sxx - sxv * sxy) / det;
        // The offsets make the fit pass through the means. Example: raster = map / 10 gives a = e
        // = 0.1, b = d = 0 and both offsets 0.
        return AffineTransform.getRowFirstInstance(a, b, mu - a * mx - b * my, d, e, mv - d * mx - e * my);
    }
}
