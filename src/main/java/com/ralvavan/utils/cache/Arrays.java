/*
 * Copies original[from, to) into a new array of the same component type; positions past the
 * original's end stay null.
 */
package com.ralvavan.utils.cache;

import java.lang.reflect.Array;

class Arrays {
	static <T> T[] copyOfRange(T[] original, int from, int to) {
		int originalLength = original.length;
		if (from > to)
			throw new IllegalArgumentException();
		if (from < 0 || from > originalLength)
			throw new ArrayIndexOutOfBoundsException();
		int resultLength = to - from;
		// For example, length 5, from 3 and to 7 give four slots, two of them copied.
		int copyLength = Math.min(resultLength, originalLength - from);
		@SuppressWarnings("unchecked")
		T[] result = (T[]) Array.newInstance(original.getClass().getComponentType(), resultLength);
		System.arraycopy(original, from, result, 0, copyLength);
		return result;
	}
}
