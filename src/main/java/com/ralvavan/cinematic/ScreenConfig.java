package com.ralvavan.cinematic;

/**
 *  Screen configuration: a named device configuration with a reference size 
 */
public final class ScreenConfig {

	/**
	 * Screen scale, 0 by default 
	 */
	public static int scale = 0;
	/**
	 * Width, height and aspectRatio are static, shared by every configuration.
	 */
	public static String defaultDeviceName = "iPhone-H";
	/**
	 * Key of the cinematic being played.
	 */
	public static String readingMode = defaultDeviceName;
	static ScreenConfig portraitConfig;
	static ScreenConfig landscapeConfig;
	static public int width = 0;
	static public int height = 0;
	
	public static float aspectRatio = -1; //height / width of the screen, set once both are known
	
	//identifier of the configuration
	String name = null; 				
	//device to use for this configuration
	String deviceId =null;
	//reference size for this device
	private PageSize size = null;  		

	/** 
	 * ScreenConfig Constructor
	 * @param name_ the name of the configuration
	 * @param deviceId_ the targeted device
	 * @param size_	the reference size for the device
	 */				
	private ScreenConfig(String name_, String deviceId_, PageSize size_) {
		name = name_;
		deviceId = deviceId_;
		size = size_;			
	}
	
	/**
	 * aspectRatio is height / width and is only updated once both sides are non-zero, so 320 wide
	 * and 480 high gives 1.5.
	 */
	static public void setWidth(int w) {
		width = w;
		if(w != 0 && height != 0)
		{
			aspectRatio = (height*1f)/(width*1f);
		}
	}
	
	static public void setHeight(int h) {
		height = h;
		if(width != 0 && height != 0)
		{
			aspectRatio = (height*1f)/(width*1f);
		}
	}
	
	/**
	 * Builds fresh configurations on every call, so each getter returns a new object.
	 */
	static private void initConfigs() {
		PageSize devicesz;
		devicesz = new PageSize(480, 320); 					// stores the iPhone screen size
		landscapeConfig = new ScreenConfig("iPhone-H", "iPhone-H", devicesz);    
		devicesz = new PageSize(320, 480); 	     			// stores the iPhone screen size
		portraitConfig = new ScreenConfig("iPhone-V", "iPhone-V", devicesz);   
	}
	 
	static public ScreenConfig getPortrait() {
		initConfigs();
		return portraitConfig;
	}
	static public ScreenConfig getLandscape() {
		initConfigs();
		return landscapeConfig;
	}
		
}
