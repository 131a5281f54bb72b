package com.ixnezo.clib;

/**
 * Smart-sleep settings of an air-conditioner partner.
 */
public class AirPlugSmartSleep {
}
