/*
 * Each constant names the kind of resource to look up for a field.
 */
package com.ixnezo.annotation;

/**
 * Kinds of resource a ResInject field is filled with.
 */
public enum ResType {
	Boolean, Color, Dimension, Drawable, Integer, String, StringArray
}
