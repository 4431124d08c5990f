/*
 * Exercises the program's side entry points and the readings of its dialogs, with the shared Gui
 * helper reset run before each test. One test moves a preference holding separator-joined URLs
 * into the list file and checks that a failed write leaves the preference in place. Another writes
 * a feed and runs the parser's main on it. Another runs each dialog's main on its own thread,
 * waits for the dialog, checks where it sits, and closes it with a button press so the thread can
 * end.
 */
package com.ValriLio.products.RSSViewer;

import com.ValriLio.utils.xml.rss.RSSTest;

import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTextField;

import org.junit.Before;
import org.junit.Test;

import static com.ValriLio.products.RSSViewer.Gui.*;
import static org.junit.Assert.*;

/**
 * The mains beside the viewer's, and the dialogs' own readings.
 */
public class OtherStartsTest
{
  @Before
  public void setUp() throws Exception
  {
    reset();
  }

  @Test
  public void listPreferenceMovesToFileOnlyWithEntries() throws Exception
  {
    // With no preference set, main must not create the list file.
    ListPreferenceToFile.main(new String[0]);
    assertFalse(urlList.exists());
    // Two URLs joined by the separator: main is expected to write them to the file in order and
    // remove the preference.
    prefs().put("RssUrlList", "http://x.example/a___;___http://x.example/b");
    ListPreferenceToFile.main(new String[0]);
    assertEquals(Arrays.asList(new String[] { "http://x.example/a", "http://x.example/b" }), readList(urlList));
    assertNull(prefs().get("RssUrlList", null));

    // A full disk: the write fails and the preference stays.
    urlList.delete();
    prefs().put("RssUrlList", "http://x.example/a");
    // Writes to this device fail, so the write inside the constructor throws.
    Files.createSymbolicLink(urlList.toPath(), Paths.get("/dev/full"));
    try
    {
      new ListPreferenceToFile();
      fail();
    }
    catch (RuntimeException expected)
    {
    }
    finally
    {
      // Deleting removes only the link, and sits in finally so it runs even when fail() is
      // reached.
      urlList.delete();
    }
    assertEquals("http://x.example/a", prefs().get("RssUrlList", null));
  }

  @Test
  public void rssTestParsesItsFile() throws Exception
  {
    // The feed is written to this fixed path before main runs; the test passes as long as main
    // throws nothing.
    File f = new File("t:\\develop\\user01\\temp\\topstories.xml");
    Files.write(f.toPath(), rss("Top", "First").getBytes());
    RSSTest.main(new String[0]);
  }

  @Test
  public void dialogsOpenCentredFromTheirMains() throws Exception
  {
    // Each row holds the class whose main is run, the dialog title to wait for, and the button
    // that closes the dialog.
    String[][] mains = {
      { "com.ValriLio.products.RSSViewer.AboutDialog", "About RSSViewer", "Ok" },
      { "com.ValriLio.products.RSSViewer.AskUrlDialog", "New Url", "Cancel" },
      { "com.ValriLio.products.RSSViewer.RefreshIntervalDialog", "Refresh Interval", "OK" },
      { "com.ValriLio.utils.gui.ProxyPropertiesDialog", "Network Proxy Settings", "Cancel" } };
    Point centre = GraphicsEnvironment.getLocalGraphicsEnvironment().getCenterPoint();
    for (int i = 0; i < mains.length; i++)
    {
      // Without a window manager, X may keep a new window at 0,0: a few tries.
      boolean centred = false;
      // Up to four attempts per dialog, stopping at the first one that is centred.
      for (int t = 0; t < 4 && !centred; t++)
      {
        final Class c = Class.forName(mains[i][0]);
        // main runs on its own thread so this thread can find and close the dialog while main
        // waits on it.
        Thread main = new Thread()
        {
          public void run()
          {
            try
            {
              c.getMethod("main", new Class[] { String[].class }).invoke(null, new Object[] { new String[0] });
            }
            catch (Exception ex)
            {
              ex.printStackTrace();
            }
          }
        };
        main.start();
        JDialog d = dialog(mains[i][1]);
        // The dialog found must be exactly the class whose main was run, not some other window
        // with the same title.
        assertEquals(c, d.getClass());
        centred = centredOn(d, centre);
        // Pressing the button lets main return, and join then waits up to five seconds for that to
        // happen.
        answer(mains[i][1], null, mains[i][2]);
        main.join(5000);
        assertFalse(mains[i][0], main.isAlive());
      }
      assertTrue(mains[i][0], centred);
    }
    // ItemViewer's main returns without waiting, so any showing ItemViewer is found among all
    // windows and disposed so it does not outlive the test.
    ItemViewer.main(new String[0]);
    Window[] windows = Window.getWindows();
    boolean shown = false;
    for (int i = 0; i < windows.length; i++)
    {
      if (windows[i] instanceof ItemViewer && windows[i].isShowing())
      {
        shown = true;
        windows[i].dispose();
      }
    }
    assertTrue(shown);
  }

  @Test
  public void dialogsReadTheirInput() throws Exception
  {
    AskUrlDialog ask = new AskUrlDialog(new JFrame(), true);
    JTextField url = (JTextField)find(ask, JTextField.class, null);
    url.setText("news.example/rss.xml");
    assertEquals("http://news.example/rss.xml", ask.getUrl());
    url.setText("http://news.example/rss.xml");
    assertEquals("http://news.example/rss.xml", ask.getUrl());
    url.setText("https://news.example/rss.xml");
    assertEquals("https://news.example/rss.xml", ask.getUrl());

    RefreshIntervalDialog interval = new RefreshIntervalDialog(new JFrame(), true);
    interval.setRefreshInterval(15);
    JTextField entry = (JTextField)find(interval, JTextField.class, null);
    assertEquals("15", entry.getText());
    entry.setText("20");
    assertEquals(20, interval.getRefreshInterval());
  }
}
