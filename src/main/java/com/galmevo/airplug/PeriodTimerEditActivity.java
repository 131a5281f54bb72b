/*
 * onCreate works in three steps around the shared editor. For an RF sub-device it first supplies
 * its own timer, then it rewrites the "style" extra into the editor's two styles, and after
 * super.onCreate it sets the on/off fields of a new timer. slaveTimer wraps a CommTimer in an
 * anonymous PeriodTimer whose modify() copies the edited fields back into the CommTimer and sends
 * it.
 */
package com.galmevo.airplug;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.galmevo.common.TimerEditActivity;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CommTimer;
import com.ixnezo.clib.CommTimerInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.PeriodTimer;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;

/**
 * Timer editor of sockets and other devices whose type class has a TimerApi ("handle", "id",
 * "style"); the shared timer editor reads the timer through that API and saves it with modify().
 * An RF sub-device's timer ("rfSlave") is one of its CommTimers: Save sends it with ClRfTimerSet
 * and gives the list result 1 with the timer's "id", "hour", "min", "week" and "duration".
 */
public class PeriodTimerEditActivity extends TimerEditActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The caller's style is read before the extra is rewritten, because the steps after
		// super.onCreate still need the 0 to 3 value.
		int style = getIntent().getIntExtra("style", 0);
		// The shared editor finds no TimerApi for an RF sub-device and edits the timer set here.
		if (getIntent().getBooleanExtra("rfSlave", false)) {
			timer = slaveTimer(getIntent().getIntExtra("handle", 0), getIntent().getIntExtra("id", 0), style);
		}
		// Callers number the styles 0 one-way, 1 on, 2 off and 3 period (on to off); the shared
		// editor knows 0 (time and switch) and 1 (begin and end).
		getIntent().putExtra("style", style == 3 ? 1 : 0);
		super.onCreate(savedInstanceState);
		// A new timer is on (1), off (2) or on to off (3), as the caller asks; an on or off timer is
		// one action, without duration, as the list and the air plug's extended timer read it.
		if (timer != null && style != 0 && getIntent().getIntExtra("id", 0) == 0) {
			// Style 2 gives off and styles 1 and 3 give on; for example style 1 sets onoff true
			// and drops the duration, while style 3 keeps its duration.
			timer.onoff = style != 2;
			if (style != 3 && timer instanceof PeriodTimer) {
				((PeriodTimer) timer).duration = PeriodTimer.OFF_TIMER_DISABLE;
			}
		}
	}

	/**
	 * The sub-device's CommTimer with this id, or a new one (id 0) of this type, as the shared
	 * editor edits it; null when there is none.
	 */
	private PeriodTimer slaveTimer(int handle, int id, int type) {
		Obj obj = UserManager.sharedUserManager().findObjectByHandle(handle);
		CommTimerInfo info = obj instanceof Slave ? ((Slave) obj).comm_timer : null;
		CommTimer found = null;
		// Id 0 on a sub-device means a new timer of the requested type; the type is also written
		// into the byte field after construction.
		if (obj instanceof Slave && id == 0) {
			found = new CommTimer(type);
			found.type = (byte) type;
		} else if (info != null && info.getTimerList() != null) {
			for (CommTimer t : info.getTimerList()) {
				if (t.id == id) {
					// A copy is edited, so the list keeps the timer until the change is saved.
					found = t.clone();
					break;
				}
			}
		}
		// No matching id, or an object that is not a Slave, gives null, and timer is left null.
		if (found == null) {
			return null;
		}
		final CommTimer commTimer = found;
		PeriodTimer edited = new PeriodTimer() {
			@Override
			public int modify(int dev_handle) {
				// As the comm timer editors save: enabled, an on or off timer without duration.
				commTimer.enable = true;
				// Only on/off timers are retyped from the edited onoff value and lose their
				// duration; other types keep their type and duration.
				if (commTimer.type == CommTimer.UT_TYPE_ON || commTimer.type == CommTimer.UT_TYPE_OFF) {
					commTimer.type = onoff ? CommTimer.UT_TYPE_ON : CommTimer.UT_TYPE_OFF;
					duration = 0;
				}
				// The edited values are narrowed to the CommTimer's byte and short fields before
				// the send.
				commTimer.hour = (byte) hour;
				commTimer.min = (byte) minute;
				commTimer.week = (byte) week;
				commTimer.duration = (short) duration;
				int ret = CLib.ClRfTimerSet(dev_handle, commTimer, 0);
				// The result is set only when the send succeeds; on failure the nonzero code goes
				// back to the editor and no result is set.
				if (ret == 0) {
					setResult(1, new Intent().putExtra("id", commTimer.id).putExtra("hour", commTimer.hour).putExtra("min", commTimer.min)
							.putExtra("week", commTimer.week).putExtra("duration", commTimer.duration));
				}
				return ret;
			}

			@Override
			public String getTimerDesc(Context ctx) {
				// the one time of an on or off timer
				return getOnTimeDesc();
			}
		};
		// The editor starts from the CommTimer's values, and every type other than off counts as
		// on.
		edited.onoff = commTimer.type != CommTimer.UT_TYPE_OFF;
		edited.hour = commTimer.hour;
		edited.minute = commTimer.min;
		edited.week = commTimer.week;
		edited.duration = commTimer.duration;
		return edited;
	}
}
