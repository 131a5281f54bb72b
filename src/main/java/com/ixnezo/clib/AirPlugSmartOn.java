package com.ixnezo.clib;

/**
 * Smart-on settings of an air-conditioner partner.
 */
public class AirPlugSmartOn {
}
