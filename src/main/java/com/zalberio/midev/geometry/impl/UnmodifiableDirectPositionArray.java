/*
 * Wraps another position list as a read-only view. Size, lookups, iteration and the z/m flags are
 * all forwarded to the wrapped list. Each add, addAll, set, remove, clear and applyMutator throws
 * UnsupportedOperationException without touching that list. reverse is the only operation that
 * produces positions in a new order, and it builds a separate DirectPositionArray to do so.
 */
package com.zalberio.midev.geometry.impl;

import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.geometry.IDirectPositionIterator;
import com.zalberio.midev.geometry.IDirectPositionList;
import com.zalberio.midev.geometry.IDirectPositionMutator;
import com.zalberio.midev.geometry.MValue;

/**
 * A read-only view of another position list; every change is refused.
 */
public class UnmodifiableDirectPositionArray implements IDirectPositionList {

  /**
   * Only a reference is held, so any change made directly on the wrapped list shows through every
   * read of this view.
   */
  private final IDirectPositionList m_list;

  public UnmodifiableDirectPositionArray(IDirectPositionList list) {
    m_list = list;
  }

  public int size() {
    return m_list.size();
  }

  public boolean isEmpty() {
    return m_list.isEmpty();
  }

  public boolean isReadOnly() {
    // Reports true whatever the wrapped list would report, because every changing call on this
    // view throws.
    return true;
  }

  public DirectPosition getDirectPosition(int index, DirectPosition dp) {
    // The caller's dp is passed through unchanged, so the wrapped list decides how the result is
    // filled and returned.
    return m_list.getDirectPosition(index, dp);
  }

  public IDirectPositionIterator getDirectPositionIterator() {
    // The iterator is the wrapped list's own; this view does not wrap it.
    return m_list.getDirectPositionIterator();
  }

  public boolean contains(DirectPosition dp) {
    return m_list.contains(dp);
  }

  public int indexOf(DirectPosition dp) {
    return m_list.indexOf(dp);
  }

  public int lastIndexOf(DirectPosition dp) {
    return m_list.lastIndexOf(dp);
  }

  public boolean zSet() {
    return m_list.zSet();
  }

  public boolean zAllSet() {
    return m_list.zAllSet();
  }

  public boolean mSet() {
    return m_list.mSet();
  }

  public boolean mAllSet() {
    return m_list.mAllSet();
  }

  /**
   * @return a new, modifiable list with the positions in reverse order.
   */
  public IDirectPositionList reverse() {
    // The reversal runs on a DirectPositionArray built from the wrapped list, not on the wrapped
    // list itself, and the caller gets that new list.
    return new DirectPositionArray(m_list).reverse();
  }

  public void add(DirectPosition dp) {
    // Every add overload, and the set, remove, clear and applyMutator calls below, throws before
    // reaching the wrapped list, so the list cannot change through this view.
    throw new UnsupportedOperationException();
  }

  public void add(double x, double y) {
    throw new UnsupportedOperationException();
  }

  public void add(double x, double y, double z) {
    throw new UnsupportedOperationException();
  }

  public void add(double x, double y, MValue m) {
    throw new UnsupportedOperationException();
  }

  public void add(double x, double y, double z, MValue m) {
    throw new UnsupportedOperationException();
  }

  public void add(int index, DirectPosition dp) {
    throw new UnsupportedOperationException();
  }

  public void add(int index, double x, double y) {
    throw new UnsupportedOperationException();
  }

  public void add(int index, double x, double y, double z) {
    throw new UnsupportedOperationException();
  }

  public void add(int index, double x, double y, MValue m) {
    throw new UnsupportedOperationException();
  }

  public void add(int index, double x, double y, double z, MValue m) {
    throw new UnsupportedOperationException();
  }

  public void addAll(IDirectPositionList dpl) {
    throw new UnsupportedOperationException();
  }

  public void set(int index, DirectPosition dp) {
    throw new UnsupportedOperationException();
  }

  public void set(int index, double x, double y) {
    throw new UnsupportedOperationException();
  }

  public void set(int index, double x, double y, double z) {
    throw new UnsupportedOperationException();
  }

  public void set(int index, double x, double y, MValue m) {
    throw new UnsupportedOperationException();
  }

  public void set(int index, double x, double y, double z, MValue m) {
    throw new UnsupportedOperationException();
  }

  public void remove(int index) {
    throw new UnsupportedOperationException();
  }

  public void clear() {
    throw new UnsupportedOperationException();
  }

  /**
   * A mutator could rewrite positions in place, so it is refused like the other changes.
   */
  public void applyMutator(IDirectPositionMutator dpm) {
    throw new UnsupportedOperationException();
  }
}
