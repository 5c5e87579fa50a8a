/*
 * Shared model helpers for the reader: enums that map integer or string codes from document data
 * to typed constants, lenient parsers that turn attribute strings into floats, ints, booleans and
 * colours with fallback values, and double-precision geometry types (Size, Point, Rect) with
 * conversions to and from Android RectF. Parsing runs from a DOM Node through attributeValue into
 * parseFloat, as rectFromXML shows, so a missing attribute reaches the parser as null and becomes
 * its fallback. No static mutable state is kept. Rect.intersect writes its result into the Rect
 * passed in and Rect.set overwrites this one, so callers must copy first when the input must
 * survive, as percentSurface does.
 */
package com.ralvavan.dp.reader.model;

import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.Serializable;

import org.w3c.dom.Node;

public class Constants {

	

	/**
	 * Pairs each document kind with the label string returned by getDocumentType; there is no
	 * reverse lookup from a label.
	 */
	public static enum AVEDocumentType {
		AVEDocumentTypePdf("PDF"),
		AVEDocumentTypeMag("Mag");

		private String documentType;

		private AVEDocumentType(String theDocumentType)
		{
			this.documentType = theDocumentType;
		}

		public final String getDocumentType()
		{
			return this.documentType;
		}
	}
	
	public static enum MediaType {	
		
		MediaTypeSound (1000),
		MediaTypeVideo (1001),
		MediaTypeImage (1002);
				
		private int mediaType;
		
		private MediaType(int theMediaType)
		{
			this.mediaType = theMediaType;
		}
		
		public final int getMediaType()
		{
			return this.mediaType;
		}
			
		/**
		 * Maps a stored code back to a constant: 1000 to 1002 map one to one, and any other code,
		 * such as 0 or 999, falls back to MediaTypeImage rather than failing.
		 */
		public static MediaType getMediaType(int mediaType)
		{
			switch (mediaType) {
				
			case 1000:
				return MediaTypeSound;
								
			case 1001:				
				return MediaTypeVideo;
								
			case 1002:
				return MediaTypeImage;
				
			default:
				return MediaTypeImage;
			}
		}
	};
	
	public static enum PageCaptionSummary {
		
		PageIndex		(900),
		PageName		(911);
			
		private int _pageCaptionSummary;
		
		private PageCaptionSummary(int pageCaptionSummary)
		{
			_pageCaptionSummary = pageCaptionSummary;
		}
		
		public final int getPageCaptionSummary()
		{
			return _pageCaptionSummary;
		}
		
		/**
		 * 900 gives PageIndex and 911 gives PageName; anything else, including -1 from a failed
		 * parseInt, gives PageIndex.
		 */
		public static PageCaptionSummary getPageCaption(int pageCaption)
		{
			switch (pageCaption) {
				
			case 900:				
				return PageIndex;
				
			case 911:
				return PageName;
				
			default:
				return PageIndex;
			}
		}
	}
	
	/**
	 * Constants carry codes 0, 1 and 920 to 924; the instance getValue() returns that code, while
	 * the static getValue(PageDisplay) uses its own switch, and the two can differ.
	 */
	public static enum PageDisplay {
		
		PageDisplayDefault 					(0),
		PageDisplayFillWithoutScroll 		(1),
		PageDisplayFill						(920),
		PageDisplayFit						(921),
		PageDisplaySmartFitCenter			(922),
		PageDisplaySmartFit					(923),
		PageDisplaySmartFill				(924);
			
		private int _value;
		
		private PageDisplay(int value)
		{
			_value = value;
		}
		
		public final int getValue()
		{
			return _value;
		}
		
		/**
		 * Reverse lookup for 920 to 924 only; 0, 1 and any unknown code all give
		 * PageDisplayDefault, so PageDisplayFillWithoutScroll never comes out of this method.
		 */
		public static PageDisplay getPageDisplay(int value)
		{
			PageDisplay pageDisplay = PageDisplay.PageDisplayDefault;
			
			switch (value) {
			
			case 920:				
				pageDisplay =  PageDisplay.PageDisplayFill;
				break;
			
			case 921:				
				pageDisplay =  PageDisplay.PageDisplayFit;
				break;
				
			case 922:				
				pageDisplay =  PageDisplay.PageDisplaySmartFitCenter;
				break;

			case 923:
				pageDisplay =  PageDisplay.PageDisplaySmartFit;
				break;		
				
			case 924:
				pageDisplay =  PageDisplay.PageDisplaySmartFill;
				break;
				
			default:
				pageDisplay = PageDisplay.PageDisplayDefault;
				break;
			}
			
			return pageDisplay;
		}
		
		/**
		 * True only for PageDisplaySmartFitCenter and PageDisplaySmartFit; PageDisplaySmartFill
		 * and every other mode give false.
		 */
		public static boolean isSmart(PageDisplay pageDisplay)
		{
			return ((pageDisplay == PageDisplay.PageDisplaySmartFitCenter) || (pageDisplay == PageDisplay.PageDisplaySmartFit));
		}
		
		
		/**
		 * Fill, Fit, SmartFitCenter and SmartFit give 920 to 923, and every other constant leaves
		 * value at 0, so PageDisplaySmartFill gives 0 here but 924 from getValue(). A null
		 * argument throws NullPointerException from the enum switch.
		 */
		public static int getValue(PageDisplay pageDisplay)
		{
			int value = 0;
			
			switch (pageDisplay)
			{
				case PageDisplayFill:
					value = 920;
					break;
					
				case PageDisplayFit:
					value = 921;
					break;
					
				case PageDisplaySmartFitCenter:
					value = 922;
					break;
					
				case PageDisplaySmartFit:
					value = 923;
					break;
					
				default:
					break;
			}
			
			return value;
		}
	}
	
	public static enum ReadingZoneType
	{
		ReadingZoneTypeImage (600),
		ReadingZoneTypeText	(610),
		ReadingZoneTypeTitle (604);
		
		private int readingZoneType;
		
		private ReadingZoneType(int theReadingZoneType)
		{
			this.readingZoneType = theReadingZoneType;
		}
		
		public final int getReadingZoneType()
		{
			return this.readingZoneType;
		}
		
		/**
		 * 600 gives ReadingZoneTypeImage and 604 gives ReadingZoneTypeTitle; 610 and any other
		 * code share the default, ReadingZoneTypeText.
		 */
		public static ReadingZoneType getReadingZoneType(int theReadingZoneType)
		{
			switch (theReadingZoneType)
			{				
				case 600:
					return ReadingZoneTypeImage;
					
				case 604:
					return ReadingZoneTypeTitle;
					
				default:
					return ReadingZoneTypeText;
			}
		}
	}
	
	public static enum FileSourceType implements Serializable, Cloneable {
		
		QPS (850),
		File (851),
		MediaList (852),
		URL (853),
		Folder (854),
		Flux (855);
		
		/**
		 * Java serializes enum constants by name, so this field has no effect on the stream
		 * format.
		 */
		private static final long serialVersionUID = 1L;
			
		private int fileSourceType;
		
		private FileSourceType(int theFileSourceType)
		{
			this.fileSourceType = theFileSourceType;
		}
		
		public final int getFileSourceType()
		{
			return this.fileSourceType;
		}
		
		/**
		 * Both 0 and 851 map to File, so a code stored as 0 reads as a file; 850 and 852 to 855
		 * map one to one, and anything else, including -1, gives URL.
		 */
		public static FileSourceType getFileSourceType(int theFileSourceType)
		{
			switch (theFileSourceType)
			{				
				case 0:
				case 851:
					return File;
					
				case 850:
					return QPS;
					
				case 852:
					return MediaList;					
				
				case 853:
					return URL;
					
				case 854:
					return Folder;
					
				case 855:
					return Flux;
					
				default:
					return URL;
			}
		}
	};
	
	/**
	 * Returns -1 for null, empty or unparsable input, so a real value of -1 cannot be told apart
	 * from a failure; the two-argument overload lets the caller pick the fallback.
	 */
	public static float parseFloat(String floatToConvert)
	{
		float parsedFloat = -1;
		
		if (floatToConvert != null && floatToConvert.length() != 0)
		{
			try
			{
			parsedFloat = Float.parseFloat(floatToConvert);
			}
			catch(NumberFormatException e)
			{
				// The exception is dropped, leaving the -1 fallback as the result.
				e.toString();
			}
		}
		
		return parsedFloat;
	}
	
	/**
	 * Same rules as parseFloat(String), but falls back to defaultFloat: parseFloat("abc", 1f) and
	 * parseFloat(null, 1f) both give 1.0, while "2.5" gives 2.5.
	 */
	public static float parseFloat(String floatToConvert, float defaultFloat)
	{
		float parsedFloat = defaultFloat;
		
		if (floatToConvert != null && floatToConvert.length() != 0)
		{
			try
			{
			parsedFloat = Float.parseFloat(floatToConvert);
			}
			catch(NumberFormatException e)
			{
				e.toString();
			}
		}
		
		return parsedFloat;
	}
	
	/**
	 * Accepts "#RRGGBB" or "#RRGGBBAA" and returns an ARGB int; the first character is skipped
	 * without being checked. "#11223380" takes alpha 0x80 from its last two digits and gives
	 * 0x80112233, while "#112233" gets full alpha, 0xFF112233. Any other length, or non-hex
	 * digits, returns defaultColor.
	 */
	public static int parseColor(String value, int defaultColor)
	{
		// Checks if it has alpha channel or not
		int numberValue = defaultColor;
		try
		{
			// Masking with 255 and 16777215 keeps each parsed part inside its byte range before
			// alpha is shifted into the top 8 bits.
			if (value.length() == 9)
				numberValue = (Integer.parseInt(value.substring(7, 9), 16) & 255) << 24 | Integer.parseInt(value.substring(1, 7), 16) & 16777215;
			else if (value.length() == 7)
				numberValue = Integer.parseInt(value.substring(1, 7), 16) & 16777215 | 255 << 24;
		}
		catch (NumberFormatException e){}
		return numberValue;
	}
	
	/**
	 * Null, empty or non-numeric text gives -1, as does a number outside the int range, because
	 * Integer.parseInt throws NumberFormatException on overflow.
	 */
	public static int parseInt(String intToConvert)
	{
		int parsedInt = -1;
		
		if (intToConvert != null && intToConvert.length() != 0)
		{
			try
			{
			parsedInt = Integer.parseInt(intToConvert);
			}
			catch(NumberFormatException e)
			{
				e.toString();		
			}
		}
		
		return parsedInt;
	}
	
	/**
	 * Returns defaultInt on the same failures: parseInt("12", 5) is 12 and parseInt("1.5", 5) is
	 * 5.
	 */
	public static int parseInt(String intToConvert, int defaultInt)
	{
		int parsedInt = defaultInt;
		
		if (intToConvert != null && intToConvert.length() != 0)
		{
			try
			{
			parsedInt = Integer.parseInt(intToConvert);
			}
			catch(NumberFormatException e)
			{
				e.toString();		
			}
		}
		
		return parsedInt;
	}
	
	/**
	 * Only one-character input is read: "0" gives false and any other digit gives true, while a
	 * letter, "", null or longer text such as "10" or "true" gives false.
	 */
	public static boolean parseBoolean(String booleanToConvert)
	{
		boolean parsedBoolean = false;
		
		if (booleanToConvert != null && booleanToConvert.length() == 1)
		{
			try
			{
				parsedBoolean = (Integer.parseInt(booleanToConvert) == 0 ? false : true);
			}
			catch(Exception e)
			{
				e.toString();		
			}
		}
		
			
		return parsedBoolean;
	}
	
	/**
	 * Same one-character rule, but failures return defaultBoolean: parseBoolean("true", true)
	 * keeps true because the text is longer than one character, and parseBoolean("0", true) gives
	 * false.
	 */
	public static boolean parseBoolean(String booleanToConvert, boolean defaultBoolean)
	{
		boolean parsedBoolean = defaultBoolean;
		
		if (booleanToConvert != null && booleanToConvert.length() == 1)
		{
			try
			{
				parsedBoolean = (Integer.parseInt(booleanToConvert) == 0 ? false : true);
			}
			catch(Exception e)
			{
				e.toString();		
			}
		}
		
			
		return parsedBoolean;
	}
	
	/**
	 * Returns null when the node has no attribute map, which the DOM gives for nodes other than
	 * elements, or when no attribute has that name; contextNode itself must not be null.
	 */
	public static String attributeValue(Node contextNode, String name) {
		String value = null;
		
		if (contextNode.getAttributes() != null) {
			final Node attribute = contextNode.getAttributes().getNamedItem(name);
			
			if (attribute != null) {
				value = attribute.getNodeValue();
			}
		}
		
		return value;
	}
	
	/**
	 * Mutable width and height pair that can travel by Parcel or by Java serialization; a shallow
	 * clone is enough because both fields are primitives.
	 */
	public static class Size implements Parcelable, Serializable, Cloneable {
		
		private static final long serialVersionUID = 1L;
		
		/**
		 * Size.
		 */
		public double width;
		public double height;
		
		/**
		 * Constructor.
		 * 
		 * @param width
		 * @param height
		 */
		public Size(double width, double height) {
			this.width = width;
			this.height = height;
		}
				
		@Override
		public String toString() {
			return "Size [width=" + width + ", height=" + height + "]";
		}
		
		@Override
		public Size clone() {
			
			Size clone = null;
			// CloneNotSupportedException cannot occur because the class implements Cloneable, so
			// the result is not null.
			try {
				clone = (Size) super.clone();
			} catch (CloneNotSupportedException e) {}
			
			return clone;
		}
		
		/**
		 * Check if the two sizes have a similar ratio of Width/Height
		 * 
		 * @param toCompare Other Size with which to compare
		 */
		public boolean hasSimilarRatio(Size toCompare) {
			
			boolean hasCompatibleSize = false;
			// Compares height divided by width for both sizes, and a difference below 0.1 counts
			// as similar. 100x200 gives 2.0 and 110x210 about 1.909, a gap near 0.091, so true;
			// 100x200 against 100x150 differs by 0.5, so false.
			double requestedRatio = this.height / this.width;
			double sourceRatio = toCompare.height / toCompare.width;
			double ratio = Math.abs(requestedRatio - sourceRatio);
			
			if (ratio < 0.1f) {
				hasCompatibleSize = true;
			} else {
				hasCompatibleSize = false;
			}
				
			return hasCompatibleSize;		
		}
		
		public int describeContents() {
			return 0;
		}
		
		/**
		 * Writes width then height; the private Parcel constructor reads them back in that order,
		 * so the two must change together.
		 */
		public void writeToParcel(Parcel out, int flag) {
			out.writeDouble(width);
			out.writeDouble(height);
		}
		
		/**
		 * Android rebuilds Parcelable objects through this static CREATOR field, which hands the
		 * parcel to the private constructor.
		 */
		public static final Parcelable.Creator<Size> CREATOR = new Parcelable.Creator<Size>() {
			public Size createFromParcel(Parcel in) {
				
				return new Size(in);
			}
			
			public Size[] newArray(int size) {
				
				return new Size[size];
			}
		};
		
		private Size(Parcel in) {
			double width = in.readDouble();
			double height = in.readDouble();
			
			this.width = width;
			this.height = height;
		}
	};
	
	public static class Point implements Serializable, Cloneable {
		
		private static final long serialVersionUID = 1L;
		
		/**
		 * Origin.
		 */
		public double x, y;
		
		/**
		 * Constructor.
		 */
		public Point() {
			this.x = 0.0;
			this.y = 0.0;
		}
		
		/**
		 * Constructor.
		 * 
		 * @param x
		 * @param y
		 */
		public Point(double x, double y) {
			this.x = x;
			this.y = y;
		}
		/**
		 * Constructor.
		 * 
		 * @param p : android Point
		 * 
		 */
		public Point(android.graphics.Point p) {
			// The android.graphics.Point coordinates are ints, widened to doubles here.
			this.x = p.x;
			this.y = p.y;
		}
		
		@Override
		public String toString() {
			return "Point [x=" + x + ", y=" + y + "]";
		}
		
		@Override
		public Object clone() {
			
			Object clone = null;
			try {
				clone = super.clone();
			} catch (CloneNotSupportedException e) {}
			
			return clone;
		}
	}
	
	/**
	 * Origin plus size in doubles; the right and bottom edges are derived as origin plus size, and
	 * the containment and intersection tests treat edges as inclusive.
	 */
	public static class Rect implements Serializable, Cloneable {
		
		private static final long serialVersionUID = 1L;
		
		/**
		 * Origin.
		 */
		public Point origin;
		
		/**
		 * Size.
		 */
		public Size size;
		
		/**
		 * Constructor.
		 */
		public Rect() {
			this.origin = new Point(0, 0);
			this.size = new Size(0, 0);
		}
		
		/**
		 * Constructor.
		 * 
		 * @param origin
		 * @param size
		 */
		public Rect(Point origin, Size size) {
			// Stores the given objects without copying, so later changes to them show through this
			// Rect; Rect(Rect) or clone give an independent copy.
			this.origin = origin;
			this.size = size;
		}
		
		/**
		 * Constructor.
		 * 
		 * @param x
		 * @param y
		 * @param width
		 * @param height
		 */
		public Rect(double x, double y, double width, double height) {
			this.origin = new Point(x, y);
			this.size = new Size(width, height);
		}
		
		/**
		 * Constructor.
		 * 
		 * @param rect
		 */
		public Rect(RectF rect) {
			this.origin = new Point(rect.left, rect.top);
			this.size = new Size(rect.width(), rect.height());
		}
		/**
		 * Constructor.
		 * 
		 * @param rect
		 */
		public Rect(Rect rect) {
			// Builds new Point and Size objects, so the copy shares no state with rect.
			this.origin = new Point(rect.origin.x, rect.origin.y);
			this.size = new Size(rect.size.width, rect.size.height);
		}
		
		/**
		 * Keep parts of the clipping rect which are in common with this
		 * one. The result is saved in clippingRect.
		 * 
		 * @param clippingRect Other Rect with which to intersect
		 */
		public void intersect(Rect clippingRect) {
			// The result goes into clippingRect and this Rect stays unchanged. This (0,0,10,10)
			// with clippingRect (5,5,10,10) gives left 5, top 5, right min(10,15)=10 and bottom
			// 10, so clippingRect becomes (5,5,5,5).
			if (isIntersect(clippingRect)) {
				double oL, oT, oR, oB;
				oL = Math.max(origin.x, clippingRect.origin.x);
				oT = Math.max(origin.y, clippingRect.origin.y);
				oR = Math.min(origin.x + size.width, clippingRect.origin.x + clippingRect.size.width);
				oB = Math.min(origin.y + size.height, clippingRect.origin.y + clippingRect.size.height);
				
				clippingRect.origin.x = oL;
				clippingRect.origin.y = oT;
				clippingRect.size.width = oR - oL;
				clippingRect.size.height = oB - oT;
			} else {
				// With no overlap the argument becomes an all-zero Rect, which isEmpty reports as
				// empty.
				clippingRect.origin.x = 0;
				clippingRect.origin.y = 0;
				clippingRect.size.width = 0;
				clippingRect.size.height = 0;
			}
		}
		
		/**
		 * Check if the two Rects intersect in X and Y.
		 * 
		 * @param toCompare Other Rect with which to compare
		 */
		public boolean isIntersect(Rect toCompare) {
			boolean bIsIntersect = true;
			
			// Comparisons are strict, so rects that only share an edge count as intersecting;
			// intersect then gives them zero width or height.
			if ((toCompare.origin.x > this.origin.x + this.size.width) || (toCompare.origin.x + toCompare.size.width < this.origin.x) || (toCompare.origin.y > origin.y + size.height)
			|| (toCompare.origin.y + toCompare.size.height < this.origin.y)) {
				bIsIntersect = false;
			}
			
			return bIsIntersect;
		}
		
		/**
		 * IsEqual.
		 */
		public boolean isEqual(Rect resizableRect) {
			boolean bIsEqual = false;
			
			// Exact double comparison, so values that differ in the last bit are not equal.
			if (resizableRect.origin.x == this.origin.x &&
				resizableRect.origin.y == this.origin.y &&
				resizableRect.size.width == this.size.width &&
				resizableRect.size.height == this.size.height)
				bIsEqual = true;
			
			return bIsEqual;
		}
		
		/**
		 * GetCenter.
		 */
		public Point getCenter() {
			return new Point(origin.x + (size.width / 2), origin.y + (size.height / 2));
		}
		
		/**
		 * Contains.
		 */
		public boolean contains(Point point) {
			boolean hasTouchedPoint = false;
			
			// Edges count as inside, so a point exactly on the right or bottom edge is contained.
			if (point.x >= origin.x 
			&&  point.x <= (origin.x + size.width) 
			&&  point.y >= origin.y 
			&&  point.y <= (origin.y + size.height)) {
				hasTouchedPoint = true;
			}
			
			return hasTouchedPoint;
		}
		
		/**
		 * Checks that both points (x1, y1) and (x2, y2) are inside the Rect.
		 */
		public boolean contains(float x1, float y1, float x2, float y2) {
			boolean ret = false;
			ret = 	x1 >= origin.x 
				&& x1 <= (origin.x + size.width)
				&& y1 >= origin.y
				&& y1 <= (origin.y + size.height)
				&& x2 >= origin.x
				&& x2 <= (origin.x + size.width)
				&& y2 >= origin.y
				&& y2 <= (origin.y + size.height);
			return ret;
		}
		
		/**
		 * Union.
		 */
		public Rect union(Rect clippingRect) {
			double oL, oT, oR, oB;
			// Bounding box of both, returned as a new Rect with neither input changed: (0,0,10,10)
			// and (20,5,5,5) give left 0, right 25, top 0, bottom 10, so (0,0,25,10).
			oL = Math.min(origin.x, clippingRect.origin.x);
			oR = Math.max(origin.x + size.width, clippingRect.origin.x + clippingRect.size.width);
			oT = Math.min(origin.y, clippingRect.origin.y);
			oB = Math.max(origin.y + size.height, clippingRect.origin.y + clippingRect.size.height);
			
			return new Rect(oL, oT, oR - oL, oB - oT);
		}
		
		/**
		 * Scale.
		 */
		public Rect scale(double scaleFactor) {
			// Multiplies the origin as well as the size, so the rect scales about (0,0) rather
			// than its own centre: (10,10,4,4) scaled by 2 becomes (20,20,8,8).
			double originX = origin.x * scaleFactor;
			double originY = origin.y * scaleFactor;
			double width = size.width * scaleFactor;
			double height = size.height * scaleFactor;
			return new Rect(originX, originY, width, height);
		}
		
		/**
		 * Calculates the surface which intersect with clippingRectangle.
		 * 
		 * @param clippingRect other Rect.
		 * 
		 * @return percentage of the current Rect which is inside clippingRect.
		 */
		public double percentSurface(Rect clippingRect) {
			Rect intersectRect = new Rect();
			
			// set copies the values into a fresh Rect, so intersect, which writes into its
			// argument, leaves clippingRect untouched.
			intersectRect.set(clippingRect);
			this.intersect(intersectRect);
				
			double currentSurface = this.size.height * this.size.width;
			double intersecSurface = intersectRect.size.width * intersectRect.size.height;
			// This (0,0,10,10) with clippingRect (5,5,10,10) overlaps in 5x5 = 25 of 100 units,
			// giving 25.0.
			double percetage = intersecSurface / currentSurface * 100;
			
			return percetage;
		}
		
		/**
		 * Add a margin to the current Rect with the given margin.
		 * @param margin
		 * @return new Rect with the added margin.
		 */
		public Rect addMargin(float margin){
			// Grows the rect by margin on every side, so width and height grow by twice the margin
			// and a negative margin shrinks it: (10,10,20,20) with margin 5 gives (5,5,30,30).
			Rect newRect = new Rect();
			newRect.origin.x = this.origin.x - margin;
			newRect.origin.y = this.origin.y - margin;
			newRect.size.width = this.size.width + (2 * margin);
			newRect.size.height = this.size.height + (2 * margin);
			
			return newRect;
		}
		  
		@Override
		public String toString() {
			return "Rect [origin=" + origin + ", size=" + size + "]";
		}
				
		/**
		 * GetRect.
		 */
		public RectF toRectF() {
			// RectF takes left, top, right and bottom, so the right and bottom edges are computed
			// from origin plus size before narrowing to float.
			return new RectF((float)origin.x, (float)origin.y , (float)(origin.x + size.width), (float)(origin.y + size.height));
		}
		
		/**
		 * RectFromXML.
		 */
		public static Rect rectFromXML(Node node) {
			
			// A missing or non-numeric x, y, width or height attribute becomes -1 through
			// parseFloat, so a node with no width attribute gives a negative width that isEmpty
			// reports as empty.
			Rect rect = new Rect();
			
			rect.origin.x = parseFloat(attributeValue(node , "x"));
			rect.origin.y = parseFloat(attributeValue(node , "y"));
			rect.size.width = parseFloat(attributeValue(node, "width"));
			rect.size.height = parseFloat(attributeValue(node, "height"));
			
			return rect;
		}
		
		@Override
		public Object clone() {
			
			Rect clone = null;
			try {
				clone = (Rect) super.clone();
			} catch (CloneNotSupportedException e) {}
			
			// Replaces the references copied by super.clone with copies of origin and size, so the
			// clone can be changed without touching this Rect.
			if (this.origin != null) {
				clone.origin = (Point) this.origin.clone();
			}
			
			if (this.size != null) {
				clone.size = this.size.clone();
			}
		
			return clone;
		}
		
		public boolean isEmpty() {
			// Zero or negative width or height counts as empty, which covers the all-zero result
			// of an intersect with no overlap.
			return (size.width <= 0 || size.height <= 0);
		}
		
		public boolean isRelative() {
			// True when both dimensions have magnitude at most 5, whatever the origin: 4 by 0.5
			// qualifies, 6 by 1 does not.
			return (Math.abs(size.width) <= 5 && Math.abs(size.height) <= 5);
		}
		
		public void set(Rect rect) {
			// Copies values into the existing origin and size objects rather than sharing rect's,
			// so both must be non-null here.
			this.origin.x = rect.origin.x;
			this.origin.y = rect.origin.y;
			this.size.width = rect.size.width;
			this.size.height = rect.size.height;
		}
		
	};
	
	/**
	 * Convert a double Rect to a float Rect.
	 * @param inputRect Rect in CGRect.
	 * @return Rect in a RectF 
	 */
	public static RectF convertToAndroidRect(Rect inputRect) throws IllegalArgumentException {
		RectF androidRect = null;
		try {
			// A null inputRect makes this line throw NullPointerException, which the catch below
			// turns into IllegalArgumentException with the cause attached; if inputRect exists but
			// its origin or size is null, null is returned instead.
			androidRect = new RectF( (float) inputRect.origin.x, (float) inputRect.origin.y, (float) inputRect.origin.x +(float)  inputRect.size.width , (float) inputRect.origin.y + (float) inputRect.size.height);
		}
		catch (NullPointerException e) {
		    if (inputRect == null) {
		        throw new IllegalArgumentException(" com.ralvavan.dp.model.Constants#convertToAndroidRect(Rect input) => input can't be null !", e);
		    }
		}
		return androidRect;
	}
	
	/**
	 * Will convert a RGBA hexa string into an ARGB hexa string
	 * @param rgba	String
	 * @return	Converted string
	 */
	public static String RGBAtoARGB(String rgba) {
		// A nine-character string has its last two characters moved to just after the first:
		// "#11223380" becomes "#80112233". An eight-character string without "#" first gains one
		// and takes a second pass, so "11223380" also ends as "#80112233". Null, empty or other
		// lengths come back unchanged.
		String argb = rgba;
		
		while (!TextUtils.isEmpty(argb)) {
			if (argb.length() == 9) {
				argb = "#" + argb.substring(7) + argb.subSequence(1, 7);
				break;
			} else if (argb.length() == 8 && !argb.startsWith("#")) {
				argb = "#" + argb;
			} else {
				break;
			}
		}
		
		return argb;
	}
	
}
