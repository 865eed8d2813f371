/*
 * Stores positions column-wise in x, y, z and m arrays that grow together, with m_size counting
 * the used slots. Every add goes through insert, which makes room and shifts later slots, and then
 * store, which writes one slot and creates the z or m array the first time a value for it arrives.
 * Reads fill a caller-supplied DirectPosition, treating a NaN z as unset and a missing m array as
 * no m. The flag queries, searches and mutator pass scan only the first m_size slots, since the
 * arrays may be longer.
 */
package com.zalberio.midev.geometry.impl;

import com.zalberio.midev.coordsys.transform.CoordTransform;
import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.geometry.IDirectPositionIterator;
import com.zalberio.midev.geometry.IDirectPositionList;
import com.zalberio.midev.geometry.IDirectPositionMutator;
import com.zalberio.midev.geometry.MValue;

import java.util.Arrays;

/**
 * A growable list of positions kept in parallel coordinate arrays. Z values are NaN where unset and
 * the z and m arrays are only allocated once a position carries them.
 */
public class DirectPositionArray implements IDirectPositionList {

  private double[] m_x;
  private double[] m_y;
  private double[] m_z;
  private MValue[] m_m;
  /**
   * This is the number of used slots; array slots at or beyond it hold no positions.
   */
  private int m_size;

  public DirectPositionArray() {
    this(10);
  }

  public DirectPositionArray(int capacity) {
    // The array gets at least one slot, so it is never zero length.
    m_x = new double[Math.max(capacity, 1)];
    m_y = new double[m_x.length];
  }

  public DirectPositionArray(IDirectPositionList dpl) {
    // The new list is presized to the source's length before the source's positions are copied in.
    this(dpl.size());
    addAll(dpl);
  }

  /**
   * Takes the arrays as given (not copied); z and m may be null.
   */
  public DirectPositionArray(double[] x, double[] y, double[] z, MValue[] m, int size) {
    m_x = x;
    m_y = y;
    m_z = z;
    m_m = m;
    m_size = size;
  }

  /**
   * Grows to at least double the current length: with 10 slots, asking for 11 gives 20. Slots from
   * m_size on in the z array are filled with NaN so they read as unset, and new m slots start
   * null.
   */
  private void ensureCapacity(int capacity) {
    if (capacity > m_x.length) {
      int newCapacity = Math.max(capacity, m_x.length * 2);
      m_x = Arrays.copyOf(m_x, newCapacity);
      m_y = Arrays.copyOf(m_y, newCapacity);
      if (m_z != null) {
        m_z = Arrays.copyOf(m_z, newCapacity);
        Arrays.fill(m_z, m_size, newCapacity, Double.NaN);
      }
      if (m_m != null) {
        m_m = Arrays.copyOf(m_m, newCapacity);
      }
    }
  }

  private void checkIndex(int index, int limit) {
    if (index < 0 || index >= limit) {
      throw new IndexOutOfBoundsException("Index out of range: " + index);
    }
  }

  private void store(int index, double x, double y, double z, MValue m) {
    m_x[index] = x;
    m_y[index] = y;
    // The z array is created on the first real z value, sized like the x array and filled with NaN
    // so earlier positions stay unset.
    if (!Double.isNaN(z) && m_z == null) {
      m_z = new double[m_x.length];
      Arrays.fill(m_z, Double.NaN);
    }
    if (m_z != null) {
      m_z[index] = z;
    }
    // The m array likewise appears on the first non-null m, and its other slots stay null.
    if (m != null && m_m == null) {
      m_m = new MValue[m_x.length];
    }
    if (m_m != null) {
      m_m[index] = m;
    }
  }

  private void insert(int index, double x, double y, double z, MValue m) {
    // index equal to m_size is allowed and appends.
    if (index < 0 || index > m_size) {
      throw new IndexOutOfBoundsException("Index out of range: " + index);
    }
    // Room is made before shifting. Slots from index on move one place right, then m_size grows so
    // that store writes within the used range.
    ensureCapacity(m_size + 1);
    int moved = m_size - index;
    System.arraycopy(m_x, index, m_x, index + 1, moved);
    System.arraycopy(m_y, index, m_y, index + 1, moved);
    if (m_z != null) {
      System.arraycopy(m_z, index, m_z, index + 1, moved);
    }
    if (m_m != null) {
      System.arraycopy(m_m, index, m_m, index + 1, moved);
    }
    m_size++;
    store(index, x, y, z, m);
  }

  public int size() {
    return m_size;
  }

  public boolean isEmpty() {
    return m_size == 0;
  }

  public boolean isReadOnly() {
    return false;
  }

  public double getX(int index) {
    checkIndex(index, m_size);
    return m_x[index];
  }

  public double getY(int index) {
    checkIndex(index, m_size);
    return m_y[index];
  }

  public DirectPosition getDirectPosition(int index, DirectPosition dp) {
    checkIndex(index, m_size);
    dp.setXY(m_x[index], m_y[index]);
    // A NaN in the z array, or no z array at all, clears z on dp, so a reused object keeps no z
    // from an earlier read.
    if (m_z != null && !Double.isNaN(m_z[index])) {
      dp.setZ(m_z[index]);
    } else {
      dp.clearZ();
    }
    dp.setM(m_m == null ? null : m_m[index]);
    return dp;
  }

  public IDirectPositionIterator getDirectPositionIterator() {
    // The iterator reads m_size live, and each step goes through checkIndex, so stepping past the
    // end throws IndexOutOfBoundsException.
    return new IDirectPositionIterator() {
      private int m_next = 0;

      public boolean hasNext() {
        return m_next < m_size;
      }

      public DirectPosition nextDirectPosition(DirectPosition dp) {
        return getDirectPosition(m_next++, dp);
      }
    };
  }

  public void add(DirectPosition dp) {
    add(m_size, dp);
  }

  public void add(double x, double y) {
    insert(m_size, x, y, Double.NaN, null);
  }

  public void add(double x, double y, double z) {
    insert(m_size, x, y, z, null);
  }

  public void add(double x, double y, MValue m) {
    insert(m_size, x, y, Double.NaN, m);
  }

  public void add(double x, double y, double z, MValue m) {
    insert(m_size, x, y, z, m);
  }

  public void add(int index, DirectPosition dp) {
    // An unset z on dp is stored as NaN, which is how an unset z is kept.
    insert(index, dp.getX(), dp.getY(), dp.zSet() ? dp.getZ() : Double.NaN, dp.getM());
  }

  public void add(int index, double x, double y) {
    insert(index, x, y, Double.NaN, null);
  }

  public void add(int index, double x, double y, double z) {
    insert(index, x, y, z, null);
  }

  public void add(int index, double x, double y, MValue m) {
    insert(index, x, y, Double.NaN, m);
  }

  public void add(int index, double x, double y, double z, MValue m) {
    insert(index, x, y, z, m);
  }

  public void addAll(IDirectPositionList dpl) {
    // The list grows once for the whole batch instead of doubling step by step.
    ensureCapacity(m_size + dpl.size());
    DirectPosition dp = new DirectPosition();
    for (IDirectPositionIterator iter = dpl.getDirectPositionIterator(); iter.hasNext();) {
      add(iter.nextDirectPosition(dp));
    }
  }

  public void set(int index, DirectPosition dp) {
    checkIndex(index, m_size);
    store(index, dp.getX(), dp.getY(), dp.zSet() ? dp.getZ() : Double.NaN, dp.getM());
  }

  public void set(int index, double x, double y) {
    checkIndex(index, m_size);
    store(index, x, y, Double.NaN, null);
  }

  public void set(int index, double x, double y, double z) {
    checkIndex(index, m_size);
    store(index, x, y, z, null);
  }

  public void set(int index, double x, double y, MValue m) {
    checkIndex(index, m_size);
    store(index, x, y, Double.NaN, m);
  }

  public void set(int index, double x, double y, double z, MValue m) {
    checkIndex(index, m_size);
    store(index, x, y, z, m);
  }

  public void remove(int index) {
    checkIndex(index, m_size);
    int moved = m_size - index - 1;
    System.arraycopy(m_x, index + 1, m_x, index, moved);
    System.arraycopy(m_y, index + 1, m_y, index, moved);
    if (m_z != null) {
      System.arraycopy(m_z, index + 1, m_z, index, moved);
    }
    if (m_m != null) {
      System.arraycopy(m_m, index + 1, m_m, index, moved);
      // The freed last m slot is nulled so the array keeps no reference to the removed value.
      m_m[m_size - 1] = null;
    }
    m_size--;
  }

  public void clear() {
    // Dropping the z and m arrays makes zSet and mSet false until new values arrive, while x and y
    // keep their length.
    m_size = 0;
    m_z = null;
    m_m = null;
  }

  public boolean contains(DirectPosition dp) {
    return indexOf(dp) != -1;
  }

  /**
   * Each position is read into one scratch object and compared with DirectPosition.equals. The
   * first match wins, and -1 is returned when there is none.
   */
  public int indexOf(DirectPosition dp) {
    DirectPosition tmp = new DirectPosition();
    for (int i = 0; i < m_size; i++) {
      if (dp.equals(getDirectPosition(i, tmp))) {
        return i;
      }
    }
    return -1;
  }

  public int lastIndexOf(DirectPosition dp) {
    DirectPosition tmp = new DirectPosition();
    for (int i = m_size - 1; i >= 0; i--) {
      if (dp.equals(getDirectPosition(i, tmp))) {
        return i;
      }
    }
    return -1;
  }

  public boolean zSet() {
    if (m_z != null) {
      for (int i = 0; i < m_size; i++) {
        if (!Double.isNaN(m_z[i])) {
          return true;
        }
      }
    }
    return false;
  }

  public boolean zAllSet() {
    // An empty list, or one with no z array, is never all set.
    if (m_z == null || m_size == 0) {
      return false;
    }
    for (int i = 0; i < m_size; i++) {
      if (Double.isNaN(m_z[i])) {
        return false;
      }
    }
    return true;
  }

  public boolean mSet() {
    if (m_m != null) {
      for (int i = 0; i < m_size; i++) {
        if (m_m[i] != null) {
          return true;
        }
      }
    }
    return false;
  }

  public boolean mAllSet() {
    if (m_m == null || m_size == 0) {
      return false;
    }
    for (int i = 0; i < m_size; i++) {
      if (m_m[i] == null) {
        return false;
      }
    }
    return true;
  }

  /**
   * Runs every position through the mutator in place.
   */
  public void applyMutator(IDirectPositionMutator dpm) {
    DirectPosition dp = new DirectPosition();
    // dp serves as both input and output of the mutator. The result is written back with set,
    // which may create the z or m array.
    for (int i = 0; i < m_size; i++) {
      set(i, dpm.transform(getDirectPosition(i, dp), dp));
    }
  }

  /**
   * Transforms every position in place into the destination system of the transform.
   */
  public void change(CoordTransform xform) {
    // The transform is applied as a mutator, so positions are changed in place.
    applyMutator(xform);
  }

  /**
   * @return a new list with the positions in reverse order; this list is left as it is.
   */
  public DirectPositionArray reverse() {
    // Reading from the end and appending builds the reversed copy without touching this list.
    DirectPositionArray reversed = new DirectPositionArray(m_size);
    DirectPosition dp = new DirectPosition();
    for (int i = m_size - 1; i >= 0; i--) {
      reversed.add(getDirectPosition(i, dp));
    }
    return reversed;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("[");
    DirectPosition dp = new DirectPosition();
    for (int i = 0; i < m_size; i++) {
      sb.append(i == 0 ? "" : ", ").append(getDirectPosition(i, dp));
    }
    return sb.append(']').toString();
  }
}
