/*
 * Declares an ordered, indexed list of positions. Callers read a position by having it written
 * into a DirectPosition they supply, so loops can reuse one instance, as Envelope.extend does
 * through the iterator. Writes come as append, insert at an index, set, remove and clear, with
 * overloads taking a z, an MValue or both.
 */
package com.zalberio.midev.geometry;

/**
 * An ordered list of positions.
 */
public interface IDirectPositionList
{
    int size();

    boolean isEmpty();

    boolean isReadOnly();

    /**
     * Writes the position at {@code index} into {@code dp} (a new one when null) and returns it.
     */
    DirectPosition getDirectPosition(int index, DirectPosition dp);

    IDirectPositionIterator getDirectPositionIterator();

    void add(DirectPosition dp);

    void add(double x, double y);

    void add(double x, double y, double z);

    void add(double x, double y, MValue m);

    void add(double x, double y, double z, MValue m);

    void add(int index, DirectPosition dp);

    void add(int index, double x, double y);

    void add(int index, double x, double y, double z);

    void add(int index, double x, double y, MValue m);

    void add(int index, double x, double y, double z, MValue m);

    void addAll(IDirectPositionList dpl);

    void set(int index, DirectPosition dp);

    void set(int index, double x, double y);

    void set(int index, double x, double y, double z);

    void set(int index, double x, double y, MValue m);

    void set(int index, double x, double y, double z, MValue m);

    void remove(int index);

    void clear();

    boolean contains(DirectPosition dp);

    int indexOf(DirectPosition dp);

    int lastIndexOf(DirectPosition dp);

    boolean zSet();

    boolean zAllSet();

    boolean mSet();

    boolean mAllSet();

    /**
     * Each position goes through the mutator's transform, which may write its result back into the
     * source position.
     */
    void applyMutator(IDirectPositionMutator dpm);

    /**
     * Returns the positions in reverse order.
     */
    IDirectPositionList reverse();
}
