package com.renradex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.renradex.netdata.LoginInfo;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import plantservice.PlantDataServer;

/**
 * Runs the app's screens against the web service's stand-in on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest
{
	/**
	 * A new server for each test. Some tests stop it early to make requests fail.
	 */
	protected PlantDataServer server;
	private HttpServer page;
	
	@Before
	public void startServer() throws Exception
	{
		server = PlantDataServer.start();
	}
	
	@After
	public void stopServer()
	{
		server.stop();
		// Set only in tests that called serve.
		if (page != null)
		{
			page.stop(0);
		}
	}
	
	/** Another server on 127.0.0.1 that answers every request with the given text; gives its address. */
	protected String serve(String reply) throws IOException
	{
		// Port 0 lets the system pick a free port, so the address is read back after binding.
		// Backlog 0 means the system default.
		page = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		page.createContext("/", exchange -> {
			byte[] bytes = reply.getBytes("UTF-8");
			// The length is the UTF-8 byte count, not the character count.
			exchange.sendResponseHeaders(200, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		page.start();
		return "http://127.0.0.1:" + page.getAddress().getPort();
	}
	
	/**
	 * The shadow lists every dialog ever shown, so each one's isShowing decides.
	 */
	protected static boolean noDialogShowing()
	{
		for (Dialog dialog : ShadowDialog.getShownDialogs())
		{
			if (dialog.isShowing())
			{
				return false;
			}
		}
		return true;
	}
	
	/** The login as it stands once the user has logged in and chosen the account. */
	protected LoginInfo loginAs(String email, String password, String accountId)
	{
		// The fields are set on the object the application hands out. Tests may change fields of
		// the returned login, such as ServerAddress, afterwards.
		LoginInfo login = ((WatchItApplication)RuntimeEnvironment.getApplication()).getApplicationLoginInfo();
		login.Email = email;
		login.Password = password;
		login.ServerAddress = server.address();
		login.AccountId = accountId;
		// Only emails starting with "express" take the express path.
		login.IsExpress = email.startsWith("express");
		return login;
	}
	
	protected LoginInfo operator(String accountId)
	{
		return loginAs("operator@plant.example", "valve42", accountId);
	}
	
	/** Lets the main looper run what the app's worker threads hand it, until the condition holds. */
	protected static void waitFor(BooleanSupplier condition)
	{
		// Ten seconds in all. The looper is idled before each check, so a condition that already
		// holds returns without sleeping.
		long giveUp = System.currentTimeMillis() + 10000;
		while (true)
		{
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
			{
				return;
			}
			if (System.currentTimeMillis() > giveUp)
			{
				fail("timed out");
			}
			try
			{
				// Gives worker threads time between idles.
				Thread.sleep(20);
			}
			catch (InterruptedException e)
			{
				// An interrupt ends the test as a failure.
				throw new AssertionError(e);
			}
		}
	}
	
	protected static <T extends Activity> T start(Class<T> screen, Intent intent)
	{
		// The intent is in place before setup, so its extras are there from onCreate on.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}
	
	/** The screen that the given one started last, started as Android would. */
	protected static <T extends Activity> T next(Activity from, Class<T> screen)
	{
		// getNextStartedActivity takes the intent off the queue, so a second call for the same
		// start sees the next one. If nothing was started the intent is null and this line throws.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return start(screen, intent);
	}
}
