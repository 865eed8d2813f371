/*
 * Pools arrays for reuse and keeps released arrays ordered by length, so both release and acquire
 * can binary-search. A caller takes an array with acquire, which returns a pooled array that is
 * close enough in size or allocates a new one. The caller hands it back with release, and the pool
 * never grows past the maximum capacity.
 */
package com.zalberio.midev.mapping.rendering.geom.clip;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

public abstract class ArrayCache<T> {
	private final List<T> m_storage;
	private final int m_maxCapacity;
	/**
	 * The constructor is private, so the three factory methods below are the only way to get an
	 * instance; each one supplies createArray for its element type.
	 */
	private ArrayCache(int initialCapacity, int maxCapacity) {
		if(initialCapacity<0 || initialCapacity>maxCapacity) {
			throw new IllegalArgumentException("Invalid capacity specified");
		}
		m_storage=new ArrayList<T>(initialCapacity);
		m_maxCapacity=maxCapacity;
	}
	
	public static ArrayCache<double[]> createDoubleArrayCache(int initialCapacity, int maxCapacity) {
		return new ArrayCache<double[]>(initialCapacity, maxCapacity) {
			public double[] createArray(int size) {
				return new double[size];
			}			
		};
	}

	public static ArrayCache<int[]> createIntArrayCache(int initialCapacity, int maxCapacity) {
		return new ArrayCache<int[]>(initialCapacity, maxCapacity) {
			public int[] createArray(int size) {
				return new int[size];
			}			
		};
	}

	public static ArrayCache<Object[]> createObjectArrayCache(int initialCapacity, int maxCapacity) {
		return new ArrayCache<Object[]>(initialCapacity, maxCapacity) {
			public Object[] createArray(int size) {
				return new Object[size];
			}			
		};
	}
	
	/**
	 * acquire accepts a pooled array only if its length is below this multiple of the requested
	 * length.
	 */
	private static final int THRESHHOLD_FACTOR=4;
	
	public abstract T createArray(int size);
	
	
	/**
	 * Once the pool holds m_maxCapacity arrays, any further released array is simply dropped.
	 */
	public void release(T array) {
		int storageSize=m_storage.size();
		if(storageSize<m_maxCapacity) {
			if(storageSize==0) {
				m_storage.add(array);
			}
			else {
				// Array.getLength reads the length reflectively, so the same search works for
				// double[], int[] and Object[].
				int length=Array.getLength(array);
				
				int minPos=0;
				int maxPos=storageSize;
				int curIndex=0;
				int diff;
				do {
					curIndex=(maxPos+minPos)/2;
					T curElement=m_storage.get(curIndex);
					diff=length-Array.getLength(curElement);
					if(diff>0) {
						// New entry is longer than current one
						minPos=curIndex+1;
					}
					else if(diff<0) {
						maxPos=curIndex-1;
					}
					else {
						break;
					}
				} while(maxPos-minPos>=0 && minPos!=storageSize);
				// Make sure we properly compare the current element
				if(diff>=0) {
					m_storage.add(curIndex+1,array);
				}
				else {
					m_storage.add(curIndex,array);
				}
			}			
		}		
	}
	
	/**
	 * Removes and returns a pooled array at least as long as the request but shorter than
	 * THRESHHOLD_FACTOR times it; for length 10, any length from 10 to 39 qualifies. The returned
	 * array may be longer than requested, and its old contents are not cleared.
	 */
	public T acquire(int length) {
		T array=null;
		
		// Search closest element
		int storageSize=m_storage.size();
		if(storageSize==0) {
			array=createArray(length);
		}
		else {
			boolean bOK=false;
			int minPos=0;
			int maxPos=storageSize;
			int curIndex=0;
			while(maxPos-minPos>=0 && minPos!=storageSize) {
				curIndex=(maxPos+minPos)/2;
				array=m_storage.get(curIndex);
				int curLen=Array.getLength(array);
				if(curLen<length) {
					minPos=curIndex+1;
				}
				else if(curLen>=length*THRESHHOLD_FACTOR) {
					maxPos=curIndex-1;
				}
				else {
					// We have an array that's not smaller but not too big either
					bOK=true;
					break;
				}				
			}
			if(bOK) {
				// Remove current element from storage and use it
				m_storage.remove(curIndex);
			}
			else {
				// No suitably sized element found. We need to allocate
				array=createArray(length);
			}			
		}
		return array;
	}
}
