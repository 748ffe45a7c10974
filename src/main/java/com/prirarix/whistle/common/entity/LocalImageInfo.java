/*
 * Holds the path of an image on the device, with a getter and setter.
 */
package com.prirarix.whistle.common.entity;

public class LocalImageInfo {
    private String imagePath;

    public String getImagePath() { return imagePath; }
    public void setImagePath(String imagePath) { this.imagePath = imagePath; }
}
