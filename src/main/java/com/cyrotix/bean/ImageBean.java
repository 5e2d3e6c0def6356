/*
 * Image record with an int width and height, an id, a url and a description, all public fields.
 */
package com.cyrotix.bean;

public class ImageBean {
    public int width;
    public int height;
    public String id;
    public String url;
    public String description;
}
