package com.ralvavan.dp.reader.model;

import java.io.Serializable;

/**
 * Used to describe a FileSource
 */
public class FileSource implements Serializable, Cloneable {
	private static final long serialVersionUID = 1L;

	/** indicates the type of file src */
	private Constants.FileSourceType _type;
	
	/** AbsoluteFilePath to the file */
	private String _absoluteFilePath;

	/** RelativePath to the file */
	private String _relativePath;	
	
	/**
	 * Gets the type.
	 * 
	 * @return the type
	 */
	public Constants.FileSourceType getType() {
		return _type;
	}
	
	/**
	 * Sets the type.
	 * 
	 * @param type the new type
	 */
	public void setType(Constants.FileSourceType type) {
		this._type = type;
	}
	
	/**
	 * Gets the absolute file path.
	 * 
	 * @return the absolutFilePath
	 */
	public String getAbsoluteFilePath() {
		return _absoluteFilePath;
	}
	
	/**
	 * Sets the absolute file path.
	 * 
	 * @param absolutFilePath the absolutFilePath to set
	 */
	public void setAbsoluteFilePath(String absolutFilePath) {
		this._absoluteFilePath = absolutFilePath;
	}
	
	/**
	 * Gets the relative path.
	 * 
	 * @return the relativePath
	 */
	public String getRelativePath() {
		return _relativePath;
	}
	
	/**
	 * Sets the relative path.
	 * 
	 * @param relativePath the relativePath to set
	 */
	public void setRelativePath(String relativePath) {
		this._relativePath = relativePath;
	}

	/**
	 * Instantiates a new file source.
	 */
	public FileSource() {
		
	}
	
	/**
	 * Instantiates a new file source.
	 * 
	 * @param type the type
	 * @param relativePath the relative path
	 * @param absoluteFilePath the absolute file path
	 */
	public FileSource(Constants.FileSourceType type, String relativePath, String absoluteFilePath)
	{
		this._type = type;
		this._relativePath = relativePath;
		this._absoluteFilePath = absoluteFilePath;
	}
	
	/**
	 * Shallow copy for the paths; _type is looked up again by its code, which gives back the same
	 * enum constant.
	 */
	@Override
	public Object clone() {
		
		Object clone = null;
		try {
			clone = super.clone();
		} catch (CloneNotSupportedException e) {}
		
		if (this._type != null) {
			((FileSource)clone)._type = Constants.FileSourceType.getFileSourceType(this._type.getFileSourceType());
		}
		
		return clone;
	}

	@Override
	public String toString() {

		return "[FileSource type:" + this._type + " absPath:" + this._absoluteFilePath + " relPath:" + this._relativePath + "]";
	}
}
