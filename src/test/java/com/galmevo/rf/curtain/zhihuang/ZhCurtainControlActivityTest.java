/*
 * Tests the curtain motor's control tab: a tap on the position bar and the open button. The test
 * opens the tab through the private open helper and reads the percentage label through shown.
 * After each command it lets the main looper run past the page's re-read of the motor. It then
 * checks the label on the same page and on a freshly opened page.
 */
package com.galmevo.rf.curtain.zhihuang;

import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galmevo.airplug.R;
import com.ixnezo.clib.Obj;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import testutil.RfGateway;
import testutil.TabPage;
import testutil.Views;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** H2 curtain motor: position from the bar, open from its button. */
@RunWith(RobolectricTestRunner.class)
public class ZhCurtainControlActivityTest {

	/**
	 * Opens the curtain's tab activity at tab 0 and returns the control activity hosted there.
	 */
	private static ZhCurtainControlActivity open(Obj curtain) {
		return TabPage.ofSlave(curtain, ZhCurtainTabActivity.class, 0, ZhCurtainControlActivity.class);
	}

	private static String shown(ZhCurtainControlActivity page) {
		// Reads the percentage label as text, for example "40%".
		return ((TextView) page.findViewById(R.id.tv_curtain_progress)).getText().toString();
	}

	@Test
	public void positionAndOpeningStayAfterTheRefreshAndOnReopening() {
		Obj curtain = RfGateway.slave(300100000066L);
		ZhCurtainControlActivity page = open(curtain);
		SeekBar bar = (SeekBar) page.findViewById(R.id.pb_cur_dev_progress);
		// The tap lands 40% along the bar's track, which is its width minus both paddings,
		// measured from the left padding; for a 1000 px track that is 400 px in, and the motor
		// gets location 40.
		Views.tap(bar, bar.getPaddingLeft() + 0.4f * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()), bar.getHeight() / 2f);
		assertArrayEquals(new Object[] {curtain.handle, (byte) 40}, RfGateway.lastCall("ClZhMotorSetLocation").args);
		// the page reads the motor again 10 s after a command
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
		assertEquals("40%", shown(page));
		assertEquals("40%", shown(open(curtain)));

		// Views.touch is used for the open button rather than performClick.
		Views.touch(page.findViewById(R.id.curtain_ctrl_cur_dev_open));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
		// After opening, both the running page and a new page show 100%.
		assertEquals("100%", shown(page));
		assertEquals("100%", shown(open(curtain)));
	}
}
