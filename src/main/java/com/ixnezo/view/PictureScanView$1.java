package com.ixnezo.view;

/**
 * Empty class with no members.
 */
class PictureScanView$1 {
}
