/*
 * Tests whether a point lies inside a polygon by even-odd ray casting: each edge crossing the
 * point's horizontal line at or to the right of the point flips the result.
 */
package com.ralvavan.utils.graphics;

import android.graphics.Point;

import java.util.List;

public class GraphUtils {

	public static boolean isPointInPolygon(Point point, List<Point> polygon) {
	    boolean result = false;
	    for (int i = 0, j = polygon.size() - 1; i < polygon.size(); i++) {
	        // Only edges whose endpoints lie on opposite sides of point.y pass, which also keeps
	        // the divisor below from being zero.
	        if (
	        		(polygon.get(i).y >= point.y) != (polygon.get(j).y >= point.y)) {
	            if (point.x <= (polygon.get(j).x - polygon.get(i).x) 
	            				* (point.y - polygon.get(i).y) 
	            				/ (polygon.get(j).y - polygon.get(i).y) 
	            				+ polygon.get(i).x) {
	                result = !result;
	            }
	        }
	        j = i;
	    }
	    return result;
	}

}
