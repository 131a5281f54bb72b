package com.galmevo.airplug;

/**
 * Bar/QR code scan of a device's serial number for the add-device and login pages: the shared
 * camera scanner returns the decoded text as "RESULT" with RESULT_OK, and the caller keeps its
 * digits.
 */
public class CaptureActivity extends ScanAddDevAvtivity {
}
