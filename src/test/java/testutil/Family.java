package testutil;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galmevo.linkage.datas.LinkageManager;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** Logs the sample model's phone account into its families, as the drawer's login page does. */
public class Family {

	/** The linkage account of stubs/model/sample.json; its one family "My Home" has id 1. */
	public static final String USER = "13800000000";

	/** Starts CLibService, logs in and waits until the service has passed on the families. */
	public static void login() {
		AppStart.service();
		LinkageManager.getInstance().userLogin(USER, "123456");
		for (int i = 0; i < 20 && LinkageManager.getInstance().getCommunityNum() == 0; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** Clicks the first shown view under root whose text is text (title buttons have no id); false if none. */
	public static boolean clickText(View root, String text) {
		if (root instanceof TextView && text.contentEquals(((TextView) root).getText()) && root.isShown()) {
			root.performClick();
			return true;
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				if (clickText(group.getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}
}
