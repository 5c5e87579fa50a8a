package com.ralvavan.dp.reader.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvavan.dp.reader.model.gui.BrowseBarDescription;
import com.ralvavan.dp.reader.model.gui.StackBarDescription;

public class LayoutDescription implements Parcelable {
	
	public static int LAYOUT_ORIENTATION_VERTICAL = 0;
	public static int LAYOUT_ORIENTATION_HORIZONTAL = 1;
	public static int LAYOUT_ORIENTATION_UNDEFINED = 3;
	
	private String _id;
	private Constants.Size _size; 
	private BrowseBarDescription _browseBar;
	/**
	 * Starts as undefined (3); the value 2 is not used by any of these constants.
	 */
	private int _orientation = LAYOUT_ORIENTATION_UNDEFINED;

	/**
	 * Constructor.
	 */
	public LayoutDescription(String id) {
		_id = id;
		_size = new Constants.Size(0,0);
		_browseBar = null;
	}

	/**
	 * Constructor.
	 */
	public LayoutDescription(String id, Constants.Size size) {
		_id = id;
		_size = size;
	}
	
	/**
	 * Gets the id.
	 * 
	 * @return the id
	 */
	public String getId() { 
		return _id;
	}
	
	/**
	 * Sets the id.
	 * 
	 * @param id the new id
	 */
	public void setId(String id) {
		_id = id;
	} 
	
	/**
	 * Gets the size.
	 * 
	 * @return the size
	 */
	public Constants.Size getSize() {
		return _size;
	} 
	
	/**
	 * Sets the size.
	 * 
	 * @param size the new size
	 */
	public void setSize(Constants.Size size) {
		_size = size;
	}
	
	/**
	 * Gets the BrowseBar
	 * 
	 * @return the BrowseBar
	 */
	public BrowseBarDescription getBrowseBar() {
		return _browseBar;
	}
	
	/**
	 * Sets the BrowseBar
	 * 
	 * @param browseBar the new browseBar
	 */
	public void setBrowseBar(BrowseBarDescription browseBar) {
		_browseBar = browseBar;
	}
	
	
	/**
	 * Tells if the layout has a stack bar
	 * @return true/false
	 */
	public boolean isStackBarEnabled()
	{
		return (_browseBar != null && (_browseBar instanceof StackBarDescription));
	}
	
	public void setOrientation(int orientation){
		_orientation = orientation;
	}

	public int getOrientation(){
		return _orientation;
	}

	//Parcelable Interface
	public static final Parcelable.Creator<LayoutDescription> CREATOR = new Parcelable.Creator<LayoutDescription>() {

		@Override
		public final LayoutDescription createFromParcel(Parcel source) {
			return new LayoutDescription(source);
		}

		@Override
		public final LayoutDescription[] newArray(int size) {
			return new LayoutDescription[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Only the id, orientation and size are written; the browse bar is lost across a Parcel, so
	 * isStackBarEnabled() returns false after unparcelling.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(_id);
		dest.writeInt(_orientation);
		dest.writeParcelable(_size, flags);
	}
	/**
	 * Reads in the same order as writeToParcel: id, then orientation, then size.
	 */
	private LayoutDescription(Parcel parcel)
	{
		_id = parcel.readString();
		_orientation = parcel.readInt();
		_size = parcel.readParcelable(Constants.Size.class.getClassLoader());
	}
}
