/*
 * Checks the program's window end to end. Each test starts the real program through the Gui
 * helpers against the local feed server and acts through menus, dialogs and events as a user
 * would. setUp clears preferences, the URL list and the look and feel before each test, and
 * tearDown closes whatever the test left showing. State is read back from the Swing tree, private
 * fields, the preference nodes, the saved list file and system properties. Two tests run the
 * program in a child JVM, one to see it exit and one to see which browser it uses, and read the
 * results from its exit code and from files.
 */
package com.ValriLio.products.RSSViewer;

import com.ValriLio.utils.http.authenticator.AuthenticateByDialog;
import com.ValriLio.utils.timer.Timer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.Authenticator;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPasswordField;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.UIManager;
import javax.swing.event.HyperlinkEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static com.ValriLio.products.RSSViewer.Gui.*;
import static org.junit.Assert.*;

/**
 * The jobs of the program's window, driven through its menus and dialogs.
 */
public class MainWindowTest
{
  /**
   * Stays null in tests that run only a child JVM, which close accepts.
   */
  private MainWindow w;

  @Before
  public void setUp() throws Exception
  {
    reset();
  }

  @After
  public void tearDown() throws Exception
  {
    close(w);
  }

  @Test
  public void startLoadsListAndRestoresPreferences() throws Exception
  {
    // The list is written with b before a, so the tabs should come in file order: Beta, then
    // Alpha.
    writeList(urlList, new String[] { url("/b.xml"), url("/a.xml") });
    Preferences p = prefs();
    p.putInt("WindowPositionX", 30);
    p.putInt("WindowPositionY", 40);
    p.putInt("WindowWidth", 640);
    p.putInt("WindowHeight", 480);
    p.putInt("ViewerPositionX", 50);
    p.putInt("ViewerPositionY", 60);
    p.putInt("ViewerWidth", 500);
    p.putInt("ViewerHeight", 400);
    p.put("LookAndFeel", "Nimbus");
    p.put("RefreshInterval", "15");
    // Setting this to false shows up as isUseIE returning true on the viewer.
    p.putBoolean("UseInternalBrowser", false);
    w = start();
    assertTrue(Authenticator.getDefault() instanceof AuthenticateByDialog);
    assertEquals("Beta,Alpha", tabTitles(w));
    assertEquals(new Rectangle(30, 40, 640, 480), w.getBounds());
    assertEquals(new Rectangle(50, 60, 500, 400), viewer(w).getBounds());
    assertEquals("Nimbus", UIManager.getLookAndFeel().getName());
    assertEquals(15, w.getRefreshInterval());
    assertTrue(viewer(w).isUseIE());
    // Nothing has changed since loading, so Save starts disabled.
    assertFalse(menu(w, "Save").isEnabled());
  }

  @Test
  public void newSourceShowsTheFeed() throws Exception
  {
    w = start();
    later(menu(w, "New"));
    answer("New URL", url("/a.xml"), "OK");
    assertEquals("Alpha", tabTitles(w));
    // The tab's tool tip is the feed URL.
    assertEquals(url("/a.xml"), tabs(w).getToolTipTextAt(0));
    assertEquals("First,Second", items(w, 0));
    final JList l = list(w, 0);
    // Each list entry renders as HTML, with the publication date in a small grey font after the
    // title.
    assertEquals("<html>First <font size=\"-2\" color=\"#cccccc\">Tue, 2 Dec 2026</font></html>",
      l.getModel().getElementAt(0).toString());
    final String[] tips = new String[2];
    final Color[] shades = new Color[2];
    // Renderer components are built on the event thread and read into arrays, because a renderer
    // can return the same component for every cell.
    edt(new Runnable()
    {
      public void run()
      {
        for (int i = 0; i < 2; i++)
        {
          JComponent cell = (JComponent)l.getCellRenderer().getListCellRendererComponent(l, l.getModel().getElementAt(i), i, false, false);
          tips[i] = cell.getToolTipText();
          shades[i] = cell.getBackground();
        }
      }
    });
    assertEquals("<html>Story First</html>", tips[0]);
    assertEquals("<html>Story Second</html>", tips[1]);
    // Rows alternate: the first keeps the list background and the second is shaded pale yellow.
    assertEquals(l.getBackground(), shades[0]);
    assertEquals(new Color(0xFF, 0xFF, 0xCC), shades[1]);
    RSSPanel p = panel(w, 0);
    assertEquals("Mon, 1 Dec 2026", ((JLabel)get(p, "_lastUpdatedLabel")).getText());
    assertEquals("<html>Copyright Alpha", ((JLabel)get(p, "_copyrightLabel")).getText());
    JLabel title = (JLabel)get(p, "_titleLabel");
    assertEquals("About Alpha", title.getToolTipText());
    assertEquals(24, title.getIcon().getIconWidth());
    // Layout runs later on the event thread, so the height is read only after sync.
    sync();
    assertTrue("the list fills the panel", ((Component)get(p, "_scrollPane")).getHeight() > 50);
  }

  @Test
  public void addRefusesEmptyDuplicateAndInvalidUrls() throws Exception
  {
    w = start();
    later(menu(w, "New"));
    // An empty answer adds nothing, and because the test does not wait for a dialog, it shows
    // none.
    answer("New URL", "", "OK");
    assertEquals(0, tabs(w).getTabCount());
    add(w, url("/a.xml"));
    // Adding the same URL a second time is refused with a Duplicate URL dialog.
    add(w, url("/a.xml"));
    answer("Duplicate URL", null, "OK");
    // Port 1 on the loopback address is expected to refuse the connection, so the URL cannot be
    // fetched; the text page is refused the same way because it is not a feed.
    add(w, "http://127.0.0.1:1/feed.xml");
    answer("Invalid URL", null, "OK");
    add(w, url("/text"));
    answer("Invalid URL", null, "OK");
    assertEquals("Alpha", tabTitles(w));
  }

  @Test
  public void droppedUrlAddsTab() throws Exception
  {
    w = start();
    JTabbedPane t = tabs(w);
    // Calls the transfer handler directly with a string, the data a dropped URL would carry,
    // without a real drag.
    assertTrue(t.getTransferHandler().importData(t, new StringSelection(url("/b.xml"))));
    assertEquals("Beta", tabTitles(w));
  }

  @Test
  public void itemOpensInViewer() throws Exception
  {
    w = start();
    add(w, url("/a.xml"));
    final JList l = list(w, 0);
    final ItemViewer v = viewer(w);
    final JTextField current = (JTextField)get(v, "_urlEntry");
    edt(new Runnable()
    {
      public void run()
      {
        l.setSelectedIndex(0);
        // A click count of 2 at a point inside the first cell acts as a double-click, which opens
        // the selected item.
        l.dispatchEvent(new MouseEvent(l, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false));
      }
    });
    // The viewer loads in the background, so its URL field is polled.
    waitText(current, url("/page.html"));
    assertEquals("RSS Item Viewer - First", v.getTitle());
    assertTrue(v.isShowing());
    edt(new Runnable()
    {
      public void run()
      {
        l.setSelectedIndex(1);
        // A typed Enter opens the now selected second item.
        l.dispatchEvent(new KeyEvent(l, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, '\n'));
      }
    });
    waitText(current, url("/other.html"));
    assertEquals("RSS Item Viewer - Second", v.getTitle());

    final JTextPane page = (JTextPane)get(v, "_itemDisplay");
    final URL link = new URL(url("/page.html"));
    edt(new Runnable()
    {
      public void run()
      {
        // An activated hyperlink in the page is expected to load its target in the same viewer.
        page.fireHyperlinkUpdate(new HyperlinkEvent(page, HyperlinkEvent.EventType.ACTIVATED, link));
      }
    });
    waitText(current, link.toString());
    // Gives the page time to load its text before it is selected.
    Thread.sleep(300);
    edt(new Runnable()
    {
      public void run()
      {
        page.selectAll();
        // A right-button press flagged as a popup trigger opens the viewer's context menu.
        page.dispatchEvent(new MouseEvent(page, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON3_DOWN_MASK,
          5, 5, 1, true, MouseEvent.BUTTON3));
      }
    });
    JPopupMenu popup = (JPopupMenu)get(v, "_popupMenu");
    assertTrue(popup.isVisible());
    click((AbstractButton)find(popup, AbstractButton.class, "Copy"));
    // Copy puts the selected text of the loaded page on the system clipboard.
    assertTrue(page.getSelectedText().contains("Page one"));
    assertEquals(page.getSelectedText(),
      Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));

    final JLabel title = (JLabel)get(panel(w, 0), "_titleLabel");
    edt(new Runnable()
    {
      public void run()
      {
        // A single click on the channel title opens the channel's link, the home page.
        title.dispatchEvent(new MouseEvent(title, MouseEvent.MOUSE_CLICKED, 0, 0, 2, 2, 1, false));
      }
    });
    waitText(current, url("/home.html"));
  }

  static void waitText(JTextField f, String text) throws Exception
  {
    // Polls up to 100 times at 50 ms, about five seconds, then syncs so the event thread's updates
    // land; if the value never arrives, the assertion reports what the field holds.
    for (int t = 0; t < 100 && !text.equals(f.getText()); t++)
    {
      Thread.sleep(50);
    }
    sync();
    assertEquals(text, f.getText());
  }

  @Test
  public void closeRemovesSelectedTab() throws Exception
  {
    w = start();
    // Close is disabled when there are no tabs.
    assertFalse(menu(w, "Close").isEnabled());
    add(w, url("/a.xml"));
    add(w, url("/b.xml"));
    tabs(w).setSelectedIndex(0);
    // Close acts on the selected tab, so with Alpha selected only Beta is left.
    click(menu(w, "Close"));
    assertEquals("Beta", tabTitles(w));
    click(menu(w, "Close"));
    assertEquals(0, tabs(w).getTabCount());
    assertFalse(menu(w, "Close").isEnabled());
  }

  @Test
  public void saveWritesTheListOnceChanged() throws Exception
  {
    w = start();
    assertFalse(menu(w, "Save").isEnabled());
    add(w, url("/a.xml"));
    // Adding a feed marks the list as changed.
    assertTrue(menu(w, "Save").isEnabled());
    later(menu(w, "Save"));
    // Save asks for confirmation first; Yes writes the list file and disables Save again.
    answer("Question", null, "Yes");
    assertEquals(Arrays.asList(new String[] { url("/a.xml") }), readList(urlList));
    assertFalse(menu(w, "Save").isEnabled());
  }

  @Test
  public void refreshShowsNewItems() throws Exception
  {
    w = start();
    add(w, url("/c.xml"));
    // Changes what the server returns for this feed; the items are checked as soon as the click
    // returns, and the first title should now be Fresh.
    pages.put("/c.xml", rss("Gamma", "Fresh"));
    click(menu(w, "Refresh"));
    assertEquals("Fresh,Second", items(w, 0));
  }

  @Test
  public void refreshAfterAFailedOneFetchesAgainAndKeepsTheUrl() throws Exception
  {
    pages.put("/d.xml", rss("Delta", "First"));
    w = start();
    add(w, url("/d.xml"));
    // With the page gone, the refresh gets a 404. The second refresh must fetch again rather than
    // keep the failure, and the URL must stay in the saved list.
    pages.remove("/d.xml");
    click(menu(w, "Refresh"));
    pages.put("/d.xml", rss("Delta", "Back"));
    click(menu(w, "Refresh"));
    assertEquals("Back,Second", items(w, 0));
    later(menu(w, "Save"));
    answer("Question", null, "Yes");
    assertEquals(Arrays.asList(new String[] { url("/d.xml") }), readList(urlList));
  }

  @Test
  public void timerRefreshesEveryIntervalFromPreference() throws Exception
  {
    w = start();
    assertEquals(60, w.getRefreshInterval());
    Timer timer = (Timer)get(w, "_refreshTimer");
    // The default interval is 60 minutes, which is a delay of 3,600,000 ms.
    assertEquals(60 * 60 * 1000, timer.getDelay());
    add(w, url("/c.xml"));
    pages.put("/c.xml", rss("Gamma", "Timed"));
    // A 20 ms delay makes the timer fire at once instead of after an hour; it is stopped before
    // the assertion.
    timer.setDelay(20);
    timer.start();
    for (int t = 0; t < 100 && !items(w, 0).startsWith("Timed"); t++)
    {
      Thread.sleep(50);
    }
    timer.stop();
    assertEquals("Timed,Second", items(w, 0));
  }

  @Test
  public void importWithAndWithoutPurge() throws Exception
  {
    writeList(new File(home, "import.xml"), new String[] { url("/b.xml") });
    w = start();
    add(w, url("/a.xml"));
    later(menu(w, "Import"));
    // The name is chosen without .xml while the file on disk has it, so the import is expected to
    // add the suffix.
    chooseFile("Open", new File(home, "import"));
    // No keeps the open tabs and appends the imported ones; Yes, further down, replaces them.
    answer("Purge", null, "No");
    assertEquals("Alpha,Beta", tabTitles(w));
    later(menu(w, "Import"));
    chooseFile("Open", new File(home, "import.xml"));
    answer("Purge", null, "Yes");
    assertEquals("Beta", tabTitles(w));

    // A file that names another class to make: nothing is made, the error is shown.
    File made = new File(home, "made");
    // Deleted first so that a file left by an earlier run cannot fail the check below.
    made.delete();
    Files.write(new File(home, "evil.xml").toPath(), ("<java><object class=\"java.io.FileOutputStream\"><string>"
      + made + "</string></object></java>").getBytes());
    later(menu(w, "Import"));
    chooseFile("Open", new File(home, "evil.xml"));
    answer("Purge", null, "No");
    // The decode error is shown in a dialog that is closed with OK, and the tabs stay as they
    // were.
    answer("", null, "OK");
    assertFalse(made.exists());
    assertEquals("Beta", tabTitles(w));
  }

  @Test
  public void exportWritesListWithXmlSuffix() throws Exception
  {
    File out = new File(home, "export.xml");
    // Removed first so that readList cannot read a file from an earlier run.
    out.delete();
    w = start();
    add(w, url("/a.xml"));
    add(w, url("/b.xml"));
    later(menu(w, "Export"));
    chooseFile("Save", new File(home, "export"));
    // sync lets the write finish before the file is read.
    sync();
    assertEquals(Arrays.asList(new String[] { url("/a.xml"), url("/b.xml") }), readList(out));
  }

  @Test
  public void exitSavesTheChangedListAndEnds() throws Exception
  {
    // The child adds the feed, exits through the menu and confirms. Exit code 0 shows it ended on
    // its own, and the list file in the shared home shows it saved.
    assertEquals(0, child("exit", url("/a.xml"), new File(home, "unused.log")));
    assertEquals(Arrays.asList(new String[] { url("/a.xml") }), readList(urlList));
  }

  @Test
  public void proxySettingsApplyAtOnceAndFeedsGoThroughTheProxy() throws Exception
  {
    // Serves as the proxy: it answers any request with a feed whose title names the requested
    // host, so a tab titled Proxied plus the host shows the fetch went through it.
    com.sun.net.httpserver.HttpServer proxy =
      com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
    proxy.createContext("/", new com.sun.net.httpserver.HttpHandler()
    {
      public void handle(com.sun.net.httpserver.HttpExchange ex) throws java.io.IOException
      {
        byte[] body = rss("Proxied " + ex.getRequestURI().getHost(), "First").getBytes();
        ex.sendResponseHeaders(200, body.length);
        ex.getResponseBody().write(body);
        ex.close();
      }
    });
    proxy.start();
    String port = Integer.toString(proxy.getAddress().getPort());
    try
    {
      w = start();
      later(menu(w, "HTTP Proxy"));
      JDialog d = dialog("Network Proxy Settings");
      // The first text field is the proxy server, which stays disabled until the checkbox is
      // ticked.
      JTextField server = (JTextField)find(d, JTextField.class, null);
      assertFalse(server.isEnabled());
      click((JCheckBox)find(d, JCheckBox.class, null));
      assertTrue(server.isEnabled());
      server.setText("127.0.0.1");
      proxyPort(d).setText(port);
      click((AbstractButton)find(d, AbstractButton.class, "OK"));
      // After OK, the settings apply through system properties for both http and https.
      waitProperty("127.0.0.1");
      assertEquals(port, System.getProperty("http.proxyPort"));
      assertEquals("127.0.0.1", System.getProperty("https.proxyHost"));
      assertEquals(port, System.getProperty("https.proxyPort"));
      // This host is never resolved locally; the tab title shows that the proxy answered for it.
      add(w, "http://feeds.example/news.xml");
      assertEquals("Proxied feeds.example", tabTitles(w));

      later(menu(w, "HTTP Proxy"));
      d = dialog("Network Proxy Settings");
      // Shown again, its window is new: X without a window manager may not place the first one.
      assertTrue(centredOn(d, new Point(w.getX() + w.getWidth() / 2, w.getY() + w.getHeight() / 2)));
      ((JTextField)find(d, JTextField.class, null)).setText("other");
      // A port that is not a number is refused with an Error dialog; the settings dialog stays
      // open and the stored server is unchanged.
      proxyPort(d).setText("x1");
      later((AbstractButton)find(d, AbstractButton.class, "OK"));
      answer("Error", null, "OK");
      assertTrue(d.isShowing());
      Preferences p = Preferences.userRoot().node("com/ValriLio/utils/http");
      assertEquals("127.0.0.1", p.get("ProxyServer", null));
      // Cancel drops the edited port, so the stored port is still the proxy's.
      proxyPort(d).setText("1");
      answer("Network Proxy Settings", null, "Cancel");
      assertEquals(port, p.get("ProxyPort", null));

      // The proxy properties are system-wide, so this part turns the proxy off before later tests
      // fetch feeds; unticking the box and pressing OK clears them.
      later(menu(w, "HTTP Proxy"));
      d = dialog("Network Proxy Settings");
      click((JCheckBox)find(d, JCheckBox.class, null));
      click((AbstractButton)find(d, AbstractButton.class, "OK"));
      waitProperty(null);
      assertNull(System.getProperty("https.proxyHost"));
    }
    finally
    {
      // Stopped even when an assertion fails.
      proxy.stop(0);
    }
  }

  static JTextField proxyPort(JDialog d)
  {
    // The port field is taken as the fourth child of the server field's parent, so this depends on
    // the dialog's layout order.
    return (JTextField)find(d, JTextField.class, null).getParent().getComponent(3);
  }

  static void waitProperty(String host) throws Exception
  {
    // String.valueOf turns null into the text null, so the same loop can wait for a property to be
    // either set or cleared, polling up to 100 times at 50 ms.
    for (int t = 0; t < 100 && !String.valueOf(host).equals(String.valueOf(System.getProperty("http.proxyHost"))); t++)
    {
      Thread.sleep(50);
    }
    assertEquals(host, System.getProperty("http.proxyHost"));
  }

  @Test
  public void refreshIntervalTakesGoodValuesOnly() throws Exception
  {
    w = start();
    later(menu(w, "Refresh Interval"));
    answer("Refresh interval", "5", "OK");
    assertEquals(5, w.getRefreshInterval());
    // Five minutes becomes a timer delay of 300,000 ms, and the value is stored as text.
    assertEquals(5 * 60 * 1000, ((Timer)get(w, "_refreshTimer")).getDelay());
    assertEquals("5", prefs().get("RefreshInterval", null));
    // Zero and a non-number are each refused with an Error dialog, leaving both the interval and
    // the preference at 5.
    String[] bad = { "0", "soon" };
    for (int i = 0; i < bad.length; i++)
    {
      later(menu(w, "Refresh Interval"));
      answer("Refresh interval", bad[i], "OK");
      answer("Error", null, "OK");
      assertEquals(5, w.getRefreshInterval());
      assertEquals("5", prefs().get("RefreshInterval", null));
    }
  }

  @Test
  public void internetExplorerChoiceRunsWscript() throws Exception
  {
    // The program is expected to run the script in the home folder through the stub, and the stub
    // logs its command line.
    File vbs = new File(home, "wrapIE.vbs");
    File log = new File(home, "wscript.log");
    log.delete();
    Files.write(vbs.toPath(), "' wraps IE".getBytes());
    prefs().putBoolean("UseInternalBrowser", false);
    // flush writes the setting to the backing store so that the child JVM, a separate process,
    // reads it.
    prefs().flush();
    try
    {
      // Exit code 0 means the built-in viewer stayed hidden, and the log shows the script was
      // called with the first item's link.
      assertEquals(0, child("view", url("/a.xml"), log));
      assertEquals("wscript " + vbs.getAbsolutePath() + " " + url("/page.html"),
        new String(Files.readAllBytes(log.toPath())).trim());
    }
    finally
    {
      vbs.delete();
    }
  }

  @Test
  public void lookAndFeelAppliesAndIsKept() throws Exception
  {
    w = start();
    // The Nimbus menu item applies that look and feel, stores its name and stays selected.
    click(menu(w, "Nimbus"));
    assertEquals("Nimbus", UIManager.getLookAndFeel().getName());
    assertEquals("Nimbus", prefs().get("LookAndFeel", null));
    assertTrue(menu(w, "Nimbus").isSelected());
  }

  @Test
  public void tabsDialogReordersAndDeletes() throws Exception
  {
    w = start();
    add(w, url("/a.xml"));
    add(w, url("/b.xml"));
    add(w, url("/c.xml"));
    later(menu(w, "Tabs"));
    JDialog d = dialog("Tab listing");
    final JList l = (JList)find(d, JList.class, null);
    AbstractButton up = (AbstractButton)find(d, AbstractButton.class, "Up");
    AbstractButton down = (AbstractButton)find(d, AbstractButton.class, "Down");
    // With the first row selected, only Down is enabled; Down moves Alpha to the middle, giving
    // Beta, Alpha, Gamma.
    select(l, 0);
    assertFalse(up.isEnabled());
    assertTrue(down.isEnabled());
    click(down);
    // On the last row, only Up is enabled.
    select(l, 2);
    assertTrue(up.isEnabled());
    assertFalse(down.isEnabled());
    select(l, 1);
    AbstractButton delete = (AbstractButton)find(d, AbstractButton.class, "Delete");
    // Deleting the middle row, Alpha, leaves Beta and Gamma, with Delete and Down disabled
    // afterwards.
    click(delete);
    assertFalse(delete.isEnabled());
    assertFalse(down.isEnabled());
    answer("Tab listing", null, "OK");
    assertEquals("Beta,Gamma", tabTitles(w));
    // The deleted URL can be added again without a duplicate warning and goes at the end, and the
    // change enables Save.
    add(w, url("/a.xml"));
    assertEquals("Beta,Gamma,Alpha", tabTitles(w));
    assertTrue(menu(w, "Save").isEnabled());
  }

  static void select(final JList l, final int i) throws Exception
  {
    edt(new Runnable()
    {
      public void run()
      {
        // The selection is set on the event thread and waited for, so the buttons' enabled state
        // is current when the test reads it.
        l.setSelectedIndex(i);
      }
    });
  }

  @Test
  public void aboutShowsTheVersion() throws Exception
  {
    w = start();
    later(menu(w, "About"));
    JDialog d = dialog("About RSSViewer");
    // The first label holds the version text.
    assertTrue(((JLabel)find(d, JLabel.class, null)).getText().contains("RSS Viewer, version"));
    answer("About RSSViewer", null, "OK");
  }

  @Test
  public void passwordDialogRemembersWhenAsked() throws Exception
  {
    w = start();
    // This fetch needs credentials, so add returns with the password dialog showing.
    add(w, url("/secure/a.xml"));
    JDialog d = dialog("Enter Network Password");
    JTextField user = (JTextField)find(d, JTextField.class, null);
    ((JPasswordField)find(d, JPasswordField.class, null)).setText("secret");
    user.setText("reader");
    // With Remember ticked, OK stores the user and password in the authenticator's preference
    // node.
    click((JCheckBox)find(d, JCheckBox.class, "Remember"));
    answer("Enter Network Password", null, "OK");
    assertEquals("Alpha", tabTitles(w));
    Preferences p = Preferences.userRoot().node("com/ValriLio/utils/http/authenticator");
    assertEquals("reader", p.get("UserId", null));
    assertEquals("secret", p.get("Password", null));

    // The second path is in another realm, so the dialog appears again, filled in from the stored
    // values.
    add(w, url("/secure2/b.xml"));
    d = dialog("Enter Network Password");
    assertEquals("reader", ((JTextField)find(d, JTextField.class, null)).getText());
    assertEquals("secret", new String(((JPasswordField)find(d, JPasswordField.class, null)).getPassword()));
    // Unticking Remember removes the stored values and records that none are to be saved.
    click((JCheckBox)find(d, JCheckBox.class, "Remember"));
    answer("Enter Network Password", null, "OK");
    assertEquals("Alpha,Beta", tabTitles(w));
    assertNull(p.get("UserId", null));
    assertNull(p.get("Password", null));
    assertFalse(p.getBoolean("SavePassword", true));
  }

  @Test
  public void iconifyingHidesTheViewer() throws Exception
  {
    w = start();
    final ItemViewer v = viewer(w);
    edt(new Runnable()
    {
      public void run()
      {
        v.setVisible(true);
        // Iconifying the main window hides the viewer, and restoring the window shows the viewer
        // again.
        w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_ICONIFIED));
      }
    });
    assertFalse(v.isVisible());
    edt(new Runnable()
    {
      public void run()
      {
        w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_DEICONIFIED));
      }
    });
    assertTrue(v.isVisible());
  }
}
