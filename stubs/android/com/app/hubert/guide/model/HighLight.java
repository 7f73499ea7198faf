/*
 * Stand-in for the guide library's highlight model (the library is not served): the shape of a
 * highlighted area.
 */
package com.app.hubert.guide.model;

public class HighLight {

    public enum Shape {
        ROUND_RECTANGLE
    }
}
