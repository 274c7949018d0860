/*
 * Robolectric tests that drive the connection screen (IPsetting) and the ticket screen
 * (MainActivity) against a Dispenser listening on a free loopback port. Each test gets a fresh
 * Dispenser, and IPsetting's static address and port are pointed at it. After each test, the
 * static connection is closed and cleared. Helpers wait for the dispenser's "OK" reply to be
 * stored as rec_Str, open MainActivity through the intent that OK starts, and poll the lines the
 * dispenser has received.
 */
package lannedor.PeldeTix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import java.security.Permission;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.Dispenser;

@RunWith(RobolectricTestRunner.class)
public class AppTest
{
	/**
	 * Field n (1 to 10) is FIELDS[n - 1], so text(main, 7) reads editText7.
	 */
	private static final int[] FIELDS = {R.id.editText1, R.id.editText2, R.id.editText3, R.id.editText4,
		R.id.editText5, R.id.editText6, R.id.editText7, R.id.editText8, R.id.editText9, R.id.editText10};

	private Dispenser dispenser;

	@Before
	public void startDispenser() throws Exception
	{
		// Port 0 lets the system pick a free port, which port() then reports.
		dispenser = new Dispenser(0);
		IPsetting.server_IP = "127.0.0.1";
		IPsetting.PORT_NO = dispenser.port();
	}

	@After
	public void stopDispenser() throws Exception
	{
		// gsmdevice is static and outlives the activity, so closing and clearing it keeps one
		// test's socket out of the next.
		if (IPsetting.gsmdevice != null)
		{
			IPsetting.gsmdevice.close();
			IPsetting.gsmdevice = null;
		}
		dispenser.close();
	}

	private IPsetting connect() throws InterruptedException
	{
		IPsetting setting = Robolectric.buildActivity(IPsetting.class).setup().get();
		// Polls up to 100 times at 50 ms, about 5 s, and returns even if no reply came; tests that
		// need the reply assert it themselves.
		for (int i = 0; i < 100 && IPsetting.sharedPreferences.getString("rec_Str", null) == null; i++)
			Thread.sleep(50);
		return setting;
	}

	// OK starts MainActivity by its intent, as the app does.
	private MainActivity openMain() throws InterruptedException
	{
		IPsetting setting = connect();
		setting.findViewById(R.id.btnOK).performClick();
		Intent started = shadowOf(setting).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(MainActivity.class, started).setup().get();
	}

	private List<String> received(int count) throws InterruptedException
	{
		// Returns the live list after about 5 s even if fewer than count lines arrived, so the
		// caller's assertEquals shows the shortfall.
		for (int i = 0; i < 100 && dispenser.lines.size() < count; i++)
			Thread.sleep(50);
		return dispenser.lines;
	}

	private static String text(MainActivity main, int field)
	{
		return ((EditText) main.findViewById(FIELDS[field - 1])).getText().toString();
	}

	@Test
	public void okGoesOnWhenTheDispenserReplies() throws Exception
	{
		IPsetting setting = connect();
		assertEquals("OK", IPsetting.sharedPreferences.getString("rec_Str", null));
		setting.findViewById(R.id.btnOK).performClick();
		assertEquals("Sample Corp Dispenser Connected", ShadowToast.getTextOfLatestToast());
		assertEquals(MainActivity.class.getName(),
			shadowOf(setting).getNextStartedActivityForResult().intent.getComponent().getClassName());
		assertTrue(setting.isFinishing());
	}

	@Test
	public void okStaysWithoutADispenser() throws Exception
	{
		// The dispenser is closed before the screen is built, so its connection attempt finds
		// nothing listening.
		dispenser.close();
		IPsetting setting = Robolectric.buildActivity(IPsetting.class).setup().get();
		setting.findViewById(R.id.btnOK).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().contains("Dispenser not connected"));
		assertNull(shadowOf(setting).getNextStartedActivity());
		assertFalse(setting.isFinishing());
	}

	@Test
	public void mainScreenOpensWithTheDefaults()
	{
		// The time is taken before and after the build because the clock can tick in between;
		// field 7 must fall within that range.
		String before = new SimpleDateFormat("HH:mm:ss").format(new Date());
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		String after = new SimpleDateFormat("HH:mm:ss").format(new Date());
		// Field 7 is left null here and checked separately against the time range.
		String[] defaults = {"SAMPLE CORP", "SAMPLE CITY-000000", "PH:0000-5550100", "TOKEN NO", "Have a Good Day",
			new SimpleDateFormat("dd/MM/yy").format(new Date()), null, "5550100001", "5550100002", "5550100003"};
		for (int i = 1; i <= 10; i++)
			if (i != 7)
				assertEquals(defaults[i - 1], text(main, i));
		assertTrue(before.compareTo(text(main, 7)) <= 0 && text(main, 7).compareTo(after) <= 0);
		Spinner spinner = main.findViewById(R.id.spinner1);
		assertEquals(5, spinner.getCount());
		// Five choices, the last being "5".
		assertEquals("5", spinner.getItemAtPosition(4).toString());
	}

	@Test
	public void clearEmptiesDateTimeNamePlaceAndPhone()
	{
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btnClear).performClick();
		for (int i : new int[] {1, 2, 3, 6, 7})
			assertEquals("", text(main, i));
		assertEquals("TOKEN NO", text(main, 4));
		assertEquals("Have a Good Day", text(main, 5));
		assertEquals("5550100001", text(main, 8));
	}

	@Test
	@SuppressWarnings("removal")
	public void exitEndsTheProcessWithStatusZero()
	{
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		SecurityManager before = System.getSecurityManager();
		// Starts at -1 so the assertion fails if exit is never attempted.
		int[] status = {-1};
		// checkPermission allows everything, so only exit is stopped; checkExit records the status
		// and throws, which keeps the test JVM alive. The previous manager is restored in finally.
		System.setSecurityManager(new SecurityManager()
		{
			@Override
			public void checkPermission(Permission permission)
			{
			}

			@Override
			public void checkExit(int code)
			{
				status[0] = code;
				throw new SecurityException("exit " + code);
			}
		});
		try
		{
			main.findViewById(R.id.btnExit).performClick();
			fail("the process goes on");
		}
		catch (SecurityException expected)
		{
		}
		finally
		{
			System.setSecurityManager(before);
		}
		assertEquals(0, status[0]);
	}

	@Test
	public void writeSendsTheTokenTextAndSavesTheFields() throws Exception
	{
		MainActivity main = openMain();
		String[] typed = {" Acme ", "Town-1", "PH:1", "LBL", "Hi", "01/02/03", "04:05:06", "111", "222", "333"};
		for (int i = 1; i <= 10; i++)
			((EditText) main.findViewById(FIELDS[i - 1])).setText(typed[i - 1]);
		((Spinner) main.findViewById(R.id.spinner1)).setSelection(2);
		main.findViewById(R.id.btnWrite).performClick();
		// The expected order is fields 1 to 3, then field 4 ending in a bare LF, then the spinner
		// position 2 sent as "3", then field 5, then date and time joined by a space, then fields
		// 8 to 10. " Acme " is sent trimmed.
		assertEquals(List.of("Acme\r\n", "Town-1\r\n", "PH:1\r\n", "LBL\n", "3\r\n", "Hi\r\n",
			"01/02/03 04:05:06\r\n", "111\r\n", "222\r\n", "333\r\n"), received(10));
		assertEquals("Updated successfully", ShadowToast.getTextOfLatestToast());
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		// A new activity reloads the saved fields; field 1 comes back as " Acme ", untrimmed.
		// Fields 6 and 7 are skipped because they are refreshed.
		for (int i : new int[] {1, 2, 3, 4, 5, 8, 9, 10})
			assertEquals(typed[i - 1], text(again, i));
	}

	@Test
	public void writeWithDateAndTimeOnlySendsTheRefreshedTime() throws Exception
	{
		MainActivity main = openMain();
		((CheckBox) main.findViewById(R.id.checkBox1)).setChecked(true);
		((EditText) main.findViewById(R.id.editText7)).setText("");
		main.findViewById(R.id.btnWrite).performClick();
		assertTrue(text(main, 7).matches("\\d\\d:\\d\\d:\\d\\d"));
		assertEquals(List.of(text(main, 6) + " " + text(main, 7) + "\r\n"), received(1));
	}

	@Test
	public void writeAfterTheDispenserHungUpSaysItFailed() throws Exception
	{
		MainActivity main = openMain();
		// Closing the dispenser resets the open connection, so the write fails.
		dispenser.close();
		main.findViewById(R.id.btnWrite).performClick();
		assertEquals("Update failed: Dispenser not connected", ShadowToast.getTextOfLatestToast());
	}
}
