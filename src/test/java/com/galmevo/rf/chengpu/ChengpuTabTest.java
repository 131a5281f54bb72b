package com.galmevo.rf.chengpu;

import android.content.Intent;

import com.galmevo.airplug.R;
import com.galmevo.linkage.muduleslist.RulesListActivity;
import com.ixnezo.clib.Obj;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testutil.Family;
import testutil.RfGateway;
import testutil.TabPage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChengpuTabTest {

	@Test
	public void keyWithoutARuleOpensTheRulesToBindIt() {
		Family.login();
		Obj remote = RfGateway.slave(300100000099L);
		ChengpuControlActivity page = TabPage.open(ChengpuTab.class, RfGateway.row(remote), 0, ChengpuControlActivity.class);
		page.findViewById(R.id.key_2_1).performClick();
		Intent it = shadowOf(page).getNextStartedActivity();
		assertEquals(RulesListActivity.class.getName(), it.getComponent().getClassName());
		assertEquals(2, it.getIntExtra("keyId", 0));
		assertEquals(remote.sn, it.getLongExtra("slaveSn", 0));
	}
}
