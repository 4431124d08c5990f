/*
 * Tests the utility classes directly: string splitting on a multi-character separator, an
 * authenticator that answers from a properties file in the working directory, and the timer in
 * one-shot, repeating and stopped modes. One listener and counter are shared by every timer, so
 * each expected count depends on the order of the steps before it.
 */
package com.ValriLio.utils;

import com.ValriLio.utils.timer.TimedEvent;
import com.ValriLio.utils.timer.TimedListener;
import com.ValriLio.utils.timer.Timer;

import java.io.FileOutputStream;
import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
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
    // The separator occurs twice back to back, so the middle piece is empty: a, empty, c.
    assertEquals(Arrays.asList(new String[] { "a", "", "c" }), StringSplitter.splitString("a--;----;--c", "--;--"));
    // Empty input gives no pieces at all, not a single empty piece.
    assertEquals(new Vector(), StringSplitter.splitString("", "--;--"));
  }

  @Test
  public void httpAuthenticatorAnswersFromItsPropertiesFile() throws Exception
  {
    FileOutputStream os = new FileOutputStream("HttpAuthenticator.properties");
    // The prompt's spaces become underscores in the key: "Corp Proxy" is looked up as
    // Corp_Proxy_ProxyUser. Bare has a user but no password.
    os.write("Corp_Proxy_ProxyUser=alice\nCorp_Proxy_ProxyPassword=pw\nBare_ProxyUser=bob\nOther_ProxyUser=carol\nOther_ProxyPassword=pw2\n".getBytes());
    os.close();
    HttpAuthenticator a = new HttpAuthenticator();
    PasswordAuthentication pa = request(a, "Corp Proxy");
    assertEquals("alice", pa.getUserName());
    assertEquals("pw", new String(pa.getPassword()));
    pa = request(a, "Other");
    assertEquals("carol", pa.getUserName());
    assertEquals("pw2", new String(pa.getPassword()));
    // A user without a password gives null rather than a half-filled answer.
    assertNull(request(new HttpAuthenticator(), "Bare"));
  }

  private PasswordAuthentication request(Authenticator a, String prompt)
  {
    // Calls the instance directly with the prompt as the realm, so the test needs no default
    // authenticator.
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
    // 300 ms leaves plenty of time for the 10 ms delay, and a one-shot timer fires only once.
    Thread.sleep(300);
    assertEquals(1, count[0]);
    // A one-shot timer can be started again and fires once more.
    once.start();
    Thread.sleep(300);
    assertEquals(2, count[0]);

    Timer repeating = new Timer(10, true);
    repeating.addTimedListener(l);
    repeating.start();
    Thread.sleep(300);
    repeating.stop();
    // At a 10 ms period over 300 ms, more than five firings still allows for a lot of scheduling
    // delay.
    assertTrue(count[0] > 5);

    count[0] = 0;
    Timer stopped = new Timer(60000, true);
    stopped.addTimedListener(l);
    // The threads seen before start are removed from those seen after, which leaves the timer's
    // new thread.
    Set before = Thread.getAllStackTraces().keySet();
    stopped.start();
    Set started = new HashSet(Thread.getAllStackTraces().keySet());
    started.removeAll(before);
    stopped.stop();
    Thread sleeping = (Thread)started.iterator().next();
    // stop must end that thread within a second, well before its one-minute delay, and the
    // listener must never have run.
    sleeping.join(1000);
    assertFalse(sleeping.isAlive());
    assertEquals(0, count[0]);
  }
}
