/*
 * Logs a linkage (family) account in through LinkageManager and polls until its family and the
 * linkage files are ready. The plain login() does this for USER's family 1, then also waits for
 * that family's templates. The polling helper waitUntil drives the main looper and sleeps between
 * its checks. clickText and first search a view tree depth-first, for pages whose views have no
 * ids.
 */
package testutil;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galmevo.linkage.datas.LinkageManager;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Logs the sample model's phone account into its families, as the drawer's login page does. */
public class Family {

	/** The linkage account of stubs/model/sample.json; its one family "My Home" has id 1. The second
	 * account 13700000000 has the family "Cottage" (id 3) with the XY and VRV thermostats and a socket. */
	public static final String USER = "13800000000";

	/** Starts CLibService, logs in and waits until the service has passed on the families and "My Home" has its templates:
	 * while the linkage files load, the app holds the family's events back. */
	public static void login() {
		login(USER, 1);
		awaitTemplates();
	}

	/** Logs in this account of the model (password 123456) and waits until its family homeId is known and loaded. */
	public static void login(String user, final int homeId) {
		AppStart.service();
		// The login's outcome is not taken from this call; the wait below holds until the family
		// is there.
		LinkageManager.getInstance().userLogin(user, "123456");
		// the family must be known, and the linkage files it asked for loaded: until then the family's events are held back
		waitUntil(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return LinkageManager.getInstance().findCommmunityById(homeId) != null && LinkageManager.getInstance().isDownTaskFinish();
			}
		});
		// The family is made current only after the wait, so that LinkageManager knows it by then.
		LinkageManager.getInstance().setCurrentCommunity(homeId);
	}

	/** Waits until the rule templates of the current family, and their pictures, have come from the linkage cloud's files. */
	private static void awaitTemplates() {
		waitUntil(new BooleanSupplier() {
			public boolean getAsBoolean() {
				// getModuels must hold the family's templates and the downloads must be done;
				// either alone is not enough.
				return !LinkageManager.getInstance().getModuels().isEmpty() && LinkageManager.getInstance().isDownTaskFinish();
			}
		});
	}

	/** Lets the main looper and the app's own threads run until done holds, for 25 seconds at most. */
	public static void waitUntil(BooleanSupplier done) {
		// Checks done before each round, so a condition that already holds costs nothing. There
		// are at most 100 rounds, each of 200 ms of looper clock plus a 50 ms real sleep: 20 s of
		// looper time and 5 s of real time. Running out of rounds, or an interrupt, just returns,
		// so the caller must check the state itself.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** Logs the account out again and waits until the service has dropped its families. */
	public static void logout() {
		// Logs out whichever user LinkageManager holds now, which need not be USER.
		LinkageManager.getInstance().userLogout(LinkageManager.getInstance().getUserName());
		AppStart.settle();
	}

	/** Clicks the first shown view under root whose text is text (title buttons have no id); false if none. */
	public static boolean clickText(View root, String text) {
		// Checks the view itself first: contentEquals compares the text without toString, and
		// isShown requires the view and all its ancestors to be visible, so a hidden match is
		// passed over.
		if (root instanceof TextView && text.contentEquals(((TextView) root).getText()) && root.isShown()) {
			root.performClick();
			return true;
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			// Searches depth-first, children in index order; the first hit ends the search.
			for (int i = 0; i < group.getChildCount(); i++) {
				if (clickText(group.getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/** The first view under root of this type, or null. */
	public static <T extends View> T first(View root, Class<T> type) {
		// The root itself counts, so a root of type T is returned without looking at its children.
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				T found = first(group.getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
