package com.ixnezo.clib;

/**
 * A recording timer of a camera.
 */
public class VrtItem extends Timer {
}
