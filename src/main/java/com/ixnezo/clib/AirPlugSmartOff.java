package com.ixnezo.clib;

/**
 * Smart-off settings of an air-conditioner partner.
 */
public class AirPlugSmartOff {
}
