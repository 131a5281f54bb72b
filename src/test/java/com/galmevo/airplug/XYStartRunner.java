package com.galmevo.airplug;

import com.cysabex.wkq.XYApplication;

import org.robolectric.annotation.Config;

/**
 * Starts the XY thermostat flavour as StartRunner starts the program, under XYApplication.
 * Not a test of a job: run it with the README's start command for the flavour.
 */
@Config(application = XYApplication.class)
public class XYStartRunner extends StartRunner {
}
