/*
 * Calls RestConsumer directly. Refused credentials and a stopped server both give null rather than
 * an exception, while an HTML reply throws JSONException.
 */
package com.renradex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.renradex.netdata.LoginInfo;
import com.renradex.netdata.RestConsumer;

import org.json.JSONException;
import org.junit.Test;

public class RestConsumerTest extends AppTest
{
	@Test
	public void refusedCredentialsAndNoServerGiveNoReply() throws Exception
	{
		assertNull(new RestConsumer(loginAs("operator@plant.example", "wrong", "100")).QueryHomescreenAccountId("100"));
		LoginInfo login = operator("100");
		server.stop();
		assertNull(new RestConsumer(login).QueryAccountList());
	}
	
	@Test
	public void aReplyThatIsNotJsonThrows() throws Exception
	{
		LoginInfo login = operator("100");
		login.ServerAddress = serve("<html>maintenance</html>");
		try
		{
			new RestConsumer(login).QueryEventsCompany();
			throw new AssertionError("no JSONException");
		}
		catch (JSONException expected)
		{
			// The exact class is compared, so a subclass of JSONException would not pass.
			assertEquals(JSONException.class, expected.getClass());
		}
	}
}
