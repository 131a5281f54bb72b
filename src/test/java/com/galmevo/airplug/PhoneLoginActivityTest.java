package com.galmevo.airplug;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.galmevo.linkage.menu.MenuItem;
import com.galmevo.linkage.muduleslist.LinkageTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import testutil.AppStart;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhoneLoginActivityTest {

	@Test
	public void explore() {
		AppStart.service();
		LinkageTabActivity home = Robolectric.buildActivity(LinkageTabActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ExpandableListView menu = (ExpandableListView) home.findViewById(R.id.explv_main_page_more_menu_linkage);
		for (int i = 0; i < menu.getExpandableListAdapter().getGroupCount(); i++) {
			MenuItem item = (MenuItem) menu.getExpandableListAdapter().getGroup(i);
			System.out.println("menu " + i + " " + item.type + " " + item.title);
			if (item.type == MenuItem.Type.LINKAGE_USER) {
				menu.performItemClick(null, i, 0);
			}
		}
		Intent next = shadowOf(home).getNextStartedActivity();
		System.out.println("next " + next);
		PhoneInputCaptchaActivity reg = Robolectric.buildActivity(PhoneInputCaptchaActivity.class, next).setup().get();
		reg.findViewById(R.id.txt_linkage_had_user).performClick();
		next = shadowOf(reg).getNextStartedActivity();
		System.out.println("next " + next);
		PhoneLoginActivity login = Robolectric.buildActivity(PhoneLoginActivity.class, next).setup().get();
		((EditText) login.findViewById(R.id.edit_loginphone_phone)).setText("13800000000");
		((EditText) login.findViewById(R.id.edit_loginphone_pwd)).setText("654321");
		login.findViewById(R.id.btn_loginphone_login).performClick();
		AppStart.settle();
		System.out.println("toast " + ShadowToast.getTextOfLatestToast());
		((EditText) login.findViewById(R.id.edit_loginphone_pwd)).setText("123456");
		login.findViewById(R.id.btn_loginphone_login).performClick();
		AppStart.settle();
		System.out.println("toast " + ShadowToast.getTextOfLatestToast());
		System.out.println("next " + shadowOf(login).getNextStartedActivity() + " finishing " + login.isFinishing());
	}
}
