package com.ralvavan.dp.reader.engine;

/**
 * Told when a layout element starts or stops using the accelerometer.
 */
public interface AccelerometerListener
{
	/**
	 * Called when an element begins using the accelerometer.
	 */
	void onAccelerometerEnabled();

	void onAccelerometerDisabled();
}
