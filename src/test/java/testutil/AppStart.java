/*
 * Brings up the app's background service under Robolectric and lets the SDK's posted work run.
 * service() answers the daemon binding, then starts the service the application queued at startup.
 * settle() alternates short real sleeps with jumps of the main looper's clock. sampleModel() and
 * useModel() pass an edited JSON model to ClibNative through the clib.model system property, so
 * they must run before ClibNative first loads.
 */
package testutil;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belsavan.daemon.DaemonService;
import com.belsavan.daemon.IDaemonInterface;
import com.galmevo.airplug.CLibService;
import com.galmevo.linkage.datas.LinkageManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** Starts CLibService as CLibApplication asks for it, with the daemon bindings a device would give. */
public class AppStart {

	/** Creates and starts the service the application asked for; returns it. */
	public static CLibService service() {
		Application app = RuntimeEnvironment.getApplication();
		// CLibService and DaemonService bind each other; each gets this answer
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DaemonService.class), new IDaemonInterface.Stub() {
			public String getName() {
				return DaemonService.class.getName();
			}

			public void setAllow(boolean allow) {
			}
		});
		// Takes the start intent the application queued when it was created; the shadow hands each
		// queued intent out once.
		Intent intent = shadowOf(app).getNextStartedService();
		// Runs onCreate, then onStartCommand with flags 0 and start id 1.
		CLibService service = Robolectric.buildService(CLibService.class, intent).create().startCommand(0, 1).get();
		// Runs the main-looper tasks that are due now, such as the connections the binding above
		// answers, before the test uses the service.
		shadowOf(Looper.getMainLooper()).idle();
		return service;
	}

	/** Logs the linkage account out again, so that the next test finds nobody logged in. */
	public static void logout(String user) {
		LinkageManager.getInstance().userLogout(user);
		settle();
	}

	/** Lets the SDK events run their way: the data thread's fetch, the merge delays, the pages' handlers. */
	public static void settle() {
		// Eight rounds of a 30 ms real sleep, which gives other threads time to run, each followed
		// by 500 ms of main-looper clock: 4 s of looper time in all. An interrupt ends the wait
		// early and quietly.
		for (int i = 0; i < 8; i++) {
			try {
				Thread.sleep(30);
			} catch (InterruptedException e) {
				return;
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		}
	}

	/** The sample model (stubs/model/sample.json), for a test class to change before the stand-in reads it. */
	public static JSONObject sampleModel() throws IOException {
		// The path is resolved against the working directory of the test run.
		return JSON.parseObject(new String(Files.readAllBytes(Paths.get("stubs/model/sample.json")), "UTF-8"));
	}

	/** Has the stand-in read this model, from a temporary file, when it first loads. */
	public static void useModel(JSONObject model) throws IOException {
		// The model goes to a temporary file that is deleted when the JVM exits.
		Path file = Files.createTempFile("model", ".json");
		Files.write(file, model.toJSONString().getBytes("UTF-8"));
		file.toFile().deleteOnExit();
		// ClibNative.load reads this property only on its first call; later calls return at once,
		// so a model set after that is not seen.
		System.setProperty("clib.model", file.toString());
	}
}
