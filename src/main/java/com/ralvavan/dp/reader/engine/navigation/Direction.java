/*
 * Four edge directions plus NONE, a value meaning no direction.
 */
package com.ralvavan.dp.reader.engine.navigation;

public enum Direction
{
	LEFT,
	RIGHT,
	TOP,
	BOTTOM,
	NONE,
}
