/*
 * Describes one target screen as read from a device element: name, type, size, text scale and
 * version.
 */
package com.ralvavan.comics.model;

public final class Device {

    String name;
    String type;
    float width;
    float height;
    float scaleText;
    String version;
}
