package com.ixnezo.clib;

/**
 * One electricity counter of an air-conditioner partner.
 */
public class ElectItemInfo {
}
