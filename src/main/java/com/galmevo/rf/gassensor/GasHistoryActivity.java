/*
 * Gas sensor history screen; all its behaviour comes from the water sensor history activity.
 */
package com.galmevo.rf.gassensor;

import com.galmevo.rf.watersensor.WaterSensorHistoryActivity;

public class GasHistoryActivity extends WaterSensorHistoryActivity {

}
