package com.renradex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.renradex.netdata.LoginInfo;
import com.renradex.netdata.RestConsumer;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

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
		HttpServer page = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		page.createContext("/", exchange -> {
			byte[] html = "<html>maintenance</html>".getBytes("UTF-8");
			exchange.sendResponseHeaders(200, html.length);
			exchange.getResponseBody().write(html);
			exchange.close();
		});
		page.start();
		LoginInfo login = operator("100");
		login.ServerAddress = "http://127.0.0.1:" + page.getAddress().getPort();
		try
		{
			new RestConsumer(login).QueryEventsCompany();
			throw new AssertionError("no JSONException");
		}
		catch (JSONException expected)
		{
			assertEquals(JSONException.class, expected.getClass());
		}
		finally
		{
			page.stop(0);
		}
	}
}
