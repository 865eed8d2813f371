package com.zalberio.midev.geometry.impl;

import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.geometry.IGeometry;
import com.zalberio.midev.unit.Area;
import com.zalberio.midev.unit.AreaUnit;
import com.zalberio.midev.unit.ComputationType;
import com.zalberio.midev.unit.Length;
import com.zalberio.midev.unit.LinearUnit;

/**
 * What a geometry made of parts has from its parts: the z and m flags (set when any part has them,
 * all set when every part has them all and there is a part), containment in any part, and the sum
 * of the parts' areas and perimeters.
 */
final class GeometryParts {

  private GeometryParts() {
  }

  static boolean zSet(Iterable<? extends IGeometry> parts) {
    for (IGeometry g : parts) {
      if (g.zSet()) {
        return true;
      }
    }
    return false;
  }

  static boolean zAllSet(Iterable<? extends IGeometry> parts) {
    // any is false for an empty part list, so no parts means not all set. This matches a single
    // list.
    boolean any = false;
    for (IGeometry g : parts) {
      if (!g.zAllSet()) {
        return false;
      }
      any = true;
    }
    return any;
  }

  static boolean mSet(Iterable<? extends IGeometry> parts) {
    for (IGeometry g : parts) {
      if (g.mSet()) {
        return true;
      }
    }
    return false;
  }

  static boolean mAllSet(Iterable<? extends IGeometry> parts) {
    // Same empty-list rule for m.
    boolean any = false;
    for (IGeometry g : parts) {
      if (!g.mAllSet()) {
        return false;
      }
      any = true;
    }
    return any;
  }

  static boolean contains(Iterable<? extends IGeometry> parts, DirectPosition dp) {
    for (IGeometry g : parts) {
      if (g.contains(dp)) {
        return true;
      }
    }
    return false;
  }

  static Area area(Iterable<? extends IGeometry> parts, ComputationType ct) {
    double area = 0;
    for (IGeometry g : parts) {
      // Summed in square meters so parts in different units add up. The result is in square
      // meters.
      area += g.getArea(ct).getValue(AreaUnit.SQUARE_METER);
    }
    return new Area(area, AreaUnit.SQUARE_METER, ct);
  }

  static Length perimeter(Iterable<? extends IGeometry> parts, ComputationType ct) {
    double perimeter = 0;
    for (IGeometry g : parts) {
      // Summed in meters. The result is in meters.
      perimeter += g.getPerimeter(ct).getValue(LinearUnit.METER);
    }
    return new Length(perimeter, LinearUnit.METER, ct);
  }
}
