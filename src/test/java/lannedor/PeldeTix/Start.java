/*
 * Starts the app as a host would, against a dispenser chosen by system properties. It builds the
 * manifest's launcher activity from its launch intent, waits for the stored reply, then prints the
 * reply and the screen.
 */
package lannedor.PeldeTix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// The host's part: starts the app by its launcher activity, pointed at the dispenser by
// -Ddispenser.host and -Ddispenser.port, and prints the screen once the dispenser replies.
@RunWith(RobolectricTestRunner.class)
public class Start
{
	@Test
	public void start() throws Exception
	{
		IPsetting.server_IP = System.getProperty("dispenser.host", "127.0.0.1");
		// 1234 matches the port that Dispenser's main listens on by default.
		IPsetting.PORT_NO = Integer.getInteger("dispenser.port", 1234);
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// The launcher class comes from the launch intent, not from a fixed class name.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity screen = Robolectric.buildActivity(launcher, launch).setup().get();
		// Waits up to 100 × 50 ms, about 5 s, and prints null if no reply arrived.
		for (int i = 0; i < 100 && IPsetting.sharedPreferences.getString("rec_Str", null) == null; i++)
			Thread.sleep(50);
		System.out.println("dispenser replied: " + IPsetting.sharedPreferences.getString("rec_Str", null));
		print(screen.getWindow().getDecorView());
	}

	/**
	 * Walks the view tree depth-first, printing the text of each TextView, which includes EditText
	 * and Button views.
	 */
	private static void print(View view)
	{
		if (view instanceof TextView)
			System.out.println(view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
