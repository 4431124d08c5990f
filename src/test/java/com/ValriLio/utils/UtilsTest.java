package com.ValriLio.utils;

import com.ValriLio.utils.timer.TimedEvent;
import com.ValriLio.utils.timer.TimedListener;
import com.ValriLio.utils.timer.Timer;

import java.io.FileOutputStream;
import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The library classes: splitting, the properties authenticator and the timer.
 */
public class UtilsTest
{
  @Test
  public void splitStringGivesThePiecesInOrder()
  {
    assertEquals(Arrays.asList(new String[] { "a", "", "c" }), StringSplitter.splitString("a--;----;--c", "--;--"));
    assertEquals(new Vector(), StringSplitter.splitString("", "--;--"));
  }

  @Test
  public void httpAuthenticatorAnswersFromItsPropertiesFile() throws Exception
  {
    FileOutputStream os = new FileOutputStream("HttpAuthenticator.properties");
    os.write("Corp_Proxy_ProxyUser=alice\nCorp_Proxy_ProxyPassword=pw\nBare_ProxyUser=bob\n".getBytes());
    os.close();
    PasswordAuthentication pa = request(new HttpAuthenticator(), "Corp Proxy");
    assertEquals("alice", pa.getUserName());
    assertEquals("pw", new String(pa.getPassword()));
    assertNull(request(new HttpAuthenticator(), "Bare"));
  }

  private PasswordAuthentication request(Authenticator a, String prompt)
  {
    return a.requestPasswordAuthenticationInstance("proxy.example", null, 8080, "http", prompt, "basic",
      null, Authenticator.RequestorType.PROXY);
  }

  @Test
  public void timerFiresOnceRepeatsAndStops() throws Exception
  {
    final int[] count = { 0 };
    TimedListener l = new TimedListener()
    {
      public void timedEvent(TimedEvent event)
      {
        count[0]++;
      }
    };
    Timer once = new Timer(10);
    once.addTimedListener(l);
    once.start();
    Thread.sleep(300);
    assertEquals(1, count[0]);

    Timer repeating = new Timer(10, true);
    repeating.addTimedListener(l);
    repeating.start();
    Thread.sleep(300);
    repeating.stop();
    assertTrue(count[0] > 5);

    count[0] = 0;
    Timer stopped = new Timer(100, true);
    stopped.addTimedListener(l);
    stopped.start();
    stopped.stop();
    Thread.sleep(300);
    assertEquals(0, count[0]);
  }
}
