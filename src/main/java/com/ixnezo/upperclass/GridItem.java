package com.ixnezo.upperclass;

/**
 * An item of a CustomGridView: the grid item the teapot scenes already use (id, picture, name).
 */
public class GridItem extends com.galmevo.teapot.qianpa.GridItem {
}
