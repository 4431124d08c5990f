/*
 * Provides the shared fixtures for the window tests. One local HTTP server, started once per JVM,
 * serves feeds and pages from the mutable pages map, both openly and behind two Basic-auth realms,
 * and url builds addresses on its free port. reset clears what a test can leave behind, and start
 * launches the program and finds its window. The find, dialog and answer helpers reach components
 * through the Swing tree and private fields. Clicks and edits run on the event dispatch thread,
 * with later and add used where a modal dialog would block the test thread; child runs main in a
 * second JVM and reports through its exit code.
 */
package com.ValriLio.products.RSSViewer;

import com.sun.net.httpserver.BasicAuthenticator;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.TimeUnit;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalLookAndFeel;

/**
 * Test helpers: a feed server on 127.0.0.1, the program's windows found and driven as a user
 * drives them, and the main of the child JVM that the exit and browser tests start.
 */
public class Gui
{
  /**
   * Null until serve runs; it is static so every test in the JVM shares one server and one port.
   */
  static HttpServer server;
  /**
   * Maps a request path to its body: a String is sent as UTF-8 and a byte array as is. Tests
   * change entries so that a feed changes or vanishes between fetches.
   */
  static Map pages = new HashMap();
  static File home = new File(System.getProperty("user.home"));
  /**
   * The URL list file the program is expected to load at start and write on save, under the same
   * home that the child JVM is given.
   */
  static File urlList = new File(home, "RSSViewerUrlList.xml");

  static String url(String path)
  {
    // Reads the port at call time because the server was bound to port 0 and took whatever port
    // was free; calling this before serve fails on the null server.
    return "http://127.0.0.1:" + server.getAddress().getPort() + path;
  }

  static void serve() throws Exception
  {
    // Makes serve idempotent, so each reset can call it.
    if (server != null)
    {
      return;
    }
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    HttpHandler handler = new HttpHandler()
    {
      public void handle(HttpExchange ex) throws java.io.IOException
      {
        // Strips a leading /secure/ or /secure2/, so the protected contexts serve the same pages
        // as the open one; for example, /secure/a.xml looks up /a.xml.
        Object page = pages.get(ex.getRequestURI().getPath().replaceFirst("^/secure2?/", "/"));
        byte[] body = page instanceof String ? ((String)page).getBytes("UTF-8") : (byte[])page;
        // An unknown path gets 404 with a length of -1, which sends no body; a known path gets 200
        // and its exact byte count.
        ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        if (body != null)
        {
          ex.getResponseBody().write(body);
        }
        ex.close();
      }
    };
    server.createContext("/", handler);
    // The server picks the longest matching context, so these paths need credentials; the two
    // realm names make the second realm ask for a password again.
    server.createContext("/secure/", handler).setAuthenticator(basic("News"));
    server.createContext("/secure2/", handler).setAuthenticator(basic("Other"));
    server.start();
    // The 24-pixel icon from the classpath is served as the channel image, and a test checks it by
    // its width.
    InputStream logo = Gui.class.getResourceAsStream("/toolbarButtonGraphics/general/About24.gif");
    pages.put("/logo.gif", logo.readAllBytes());
    pages.put("/a.xml", rss("Alpha", "First"));
    pages.put("/b.xml", rss("Beta", "First"));
    pages.put("/c.xml", rss("Gamma", "First"));
    // Text that is not RSS, for the invalid-URL case.
    pages.put("/text", "not a feed");
    pages.put("/home.html", "<html><body>Home</body></html>");
    pages.put("/page.html", "<html><body><p>Page one</p></body></html>");
    pages.put("/other.html", "<html><body>Other</body></html>");
  }

  static BasicAuthenticator basic(String realm)
  {
    return new BasicAuthenticator(realm)
    {
      public boolean checkCredentials(String user, String password)
      {
        // Only this one user and password pair is accepted, in either realm.
        return user.equals("reader") && password.equals("secret");
      }
    };
  }

  static String rss(String title, String first)
  {
    // Each feed links its channel to home.html, uses the logo as its image and holds two items:
    // the given title pointing at page.html, and Second pointing at other.html. Changing first
    // therefore shows whether a refresh took effect.
    return "<rss version=\"2.0\"><channel><title>" + title + "</title><link>" + url("/home.html")
      + "</link><description>About " + title + "</description><lastBuildDate>Mon, 1 Dec 2026"
      + "</lastBuildDate><copyright>Copyright " + title + "</copyright><image><url>"
      + url("/logo.gif") + "</url></image>" + item(first, "/page.html") + item("Second", "/other.html")
      + "</channel></rss>";
  }

  static String item(String title, String path)
  {
    return "<item><title>" + title + "</title><link>" + url(path) + "</link><description>Story "
      + title + "</description><pubDate>Tue, 2 Dec 2026</pubDate></item>";
  }

  static Preferences prefs()
  {
    // The node the tests read and write as the program's own settings.
    return Preferences.userNodeForPackage(MainWindow.class);
  }

  /** Forgets what earlier tests kept: preferences, the URL list and the look and feel. */
  static void reset() throws Exception
  {
    serve();
    home.mkdirs();
    prefs().clear();
    // Both http nodes are cleared so that proxy and password settings from one test do not reach
    // the next.
    Preferences.userRoot().node("com/ValriLio/utils/http").clear();
    Preferences.userRoot().node("com/ValriLio/utils/http/authenticator").clear();
    // With no list file, the program starts with no tabs.
    urlList.delete();
    // Sets Metal again in case an earlier test switched to Nimbus.
    UIManager.setLookAndFeel(new MetalLookAndFeel());
  }

  /** Starts the program as its users do and returns its window. */
  static MainWindow start() throws Exception
  {
    // main is expected to have shown its window by the time it returns, because the scan below
    // does not wait.
    MainWindow.main(new String[0]);
    Frame[] frames = Frame.getFrames();
    // Scans from the end of the frame array for a showing MainWindow; the loop has no lower bound,
    // so it throws if none is showing.
    for (int i = frames.length - 1; ; i--)
    {
      if (frames[i] instanceof MainWindow && frames[i].isShowing())
      {
        return (MainWindow)frames[i];
      }
    }
  }

  static void close(MainWindow w) throws Exception
  {
    Window[] windows = Window.getWindows();
    for (int i = 0; i < windows.length; i++)
    {
      // Dialogs left open by a failed test are disposed first, so a later dialog search cannot
      // pick them up.
      if (windows[i] instanceof JDialog && windows[i].isShowing())
      {
        windows[i].dispose();
      }
    }
    // w is null when a test never started the program.
    if (w != null)
    {
      // The window listens on the preference node; removing it keeps the next reset's clear from
      // notifying a disposed window.
      prefs().removePreferenceChangeListener(w);
      w.dispose();
      // The viewer is a separate window, so it is disposed as well.
      viewer(w).dispose();
    }
  }

  static Object get(Object o, String name) throws Exception
  {
    // getDeclaredField sees only fields declared on the object's own class, not inherited ones;
    // setAccessible lets the tests read private fields.
    Field f = o.getClass().getDeclaredField(name);
    f.setAccessible(true);
    return f.get(o);
  }

  static JTabbedPane tabs(MainWindow w) throws Exception
  {
    return (JTabbedPane)get(w, "_mainPane");
  }

  static ItemViewer viewer(MainWindow w) throws Exception
  {
    return (ItemViewer)get(w, "_itemViewer");
  }

  static RSSPanel panel(MainWindow w, int i) throws Exception
  {
    return (RSSPanel)tabs(w).getComponentAt(i);
  }

  static JList list(MainWindow w, int i) throws Exception
  {
    return (JList)get(panel(w, i), "_itemList");
  }

  static String tabTitles(MainWindow w) throws Exception
  {
    String s = "";
    for (int i = 0; i < tabs(w).getTabCount(); i++)
    {
      s += (i > 0 ? "," : "") + tabs(w).getTitleAt(i);
    }
    return s;
  }

  static String items(MainWindow w, int tab) throws Exception
  {
    JList l = list(w, tab);
    String s = "";
    for (int i = 0; i < l.getModel().getSize(); i++)
    {
      // Each list element is an RSSPanel.ItemWrapper. Titles are joined with commas, so a two-item
      // feed gives First,Second.
      s += (i > 0 ? "," : "") + ((RSSPanel.ItemWrapper)l.getModel().getElementAt(i)).getItem().getTitle();
    }
    return s;
  }

  static Component find(Container c, Class type, String text)
  {
    // A JMenu keeps its items in a popup, so they are reached through getMenuComponents rather
    // than getComponents.
    Component[] cs = c instanceof JMenu ? ((JMenu)c).getMenuComponents() : c.getComponents();
    for (int i = 0; i < cs.length; i++)
    {
      // With text null, the first component of the type matches; otherwise only a button with
      // exactly that text matches.
      if (type.isInstance(cs[i])
        && (text == null || cs[i] instanceof AbstractButton && text.equals(((AbstractButton)cs[i]).getText())))
      {
        return cs[i];
      }
      // The search is depth-first, so the first match in tree order wins; proxyPort depends on
      // this order.
      Component f = cs[i] instanceof Container ? find((Container)cs[i], type, text) : null;
      if (f != null)
      {
        return f;
      }
    }
    return null;
  }

  static JMenuItem menu(Frame w, String text)
  {
    // Assumes the frame is a JFrame and searches its menu bar.
    return (JMenuItem)find(((javax.swing.JFrame)w).getJMenuBar(), JMenuItem.class, text);
  }

  static void edt(Runnable r) throws Exception
  {
    // Waits for the runnable to finish; it must not be called from the event thread itself.
    SwingUtilities.invokeAndWait(r);
  }

  /** Waits until the events queued so far have run. */
  static void sync() throws Exception
  {
    // The empty task runs after every event queued before it, so sync returns once those have run,
    // but not events they queue later.
    edt(new Runnable()
    {
      public void run()
      {
      }
    });
  }

  static void click(final AbstractButton b) throws Exception
  {
    // Blocks until doClick returns, so it suits only clicks that do not open a modal dialog.
    edt(new Runnable()
    {
      public void run()
      {
        b.doClick();
      }
    });
  }

  /** Clicks without waiting, for a click that opens a modal dialog. */
  static void later(final AbstractButton b)
  {
    SwingUtilities.invokeLater(new Runnable()
    {
      public void run()
      {
        b.doClick();
      }
    });
  }

  static void add(final MainWindow w, final String url) throws Exception
  {
    // addUrl may show a modal dialog, so it is queued rather than waited on. sync then returns
    // either when addUrl ends or once a modal dialog is up, because a modal dialog keeps
    // dispatching queued events.
    SwingUtilities.invokeLater(new Runnable()
    {
      public void run()
      {
        w.addUrl(url);
      }
    });
    sync();
  }

  static JDialog dialog(String title) throws Exception
  {
    // Polls up to 200 times at 50 ms, about ten seconds, for a showing dialog with exactly this
    // title.
    for (int t = 0; t < 200; t++)
    {
      Window[] windows = Window.getWindows();
      for (int i = 0; i < windows.length; i++)
      {
        if (windows[i] instanceof JDialog && windows[i].isShowing()
          && title.equals(((JDialog)windows[i]).getTitle()))
        {
          return (JDialog)windows[i];
        }
      }
      Thread.sleep(50);
    }
    throw new AssertionError("no dialog " + title);
  }

  /** Types text, when given, into the dialog's first text field and presses the button. */
  static JDialog answer(String title, final String text, String button) throws Exception
  {
    final JDialog d = dialog(title);
    if (text != null)
    {
      edt(new Runnable()
      {
        public void run()
        {
          ((JTextField)find(d, JTextField.class, null)).setText(text);
        }
      });
    }
    // The button is found by its text anywhere in the dialog, and sync lets the close and whatever
    // follows it run before returning.
    click((AbstractButton)find(d, AbstractButton.class, button));
    sync();
    return d;
  }

  /** Whether the window's centre comes to the point; the window system may move it late. */
  static boolean centredOn(Window d, java.awt.Point p) throws Exception
  {
    for (int t = 0; t < 10; t++)
    {
      // The centre uses integer halves, so one pixel of slack is allowed; a window at x 100 with
      // width 301 has its centre at 250.
      if (Math.abs(d.getX() + d.getWidth() / 2 - p.x) <= 1 && Math.abs(d.getY() + d.getHeight() / 2 - p.y) <= 1)
      {
        return true;
      }
      Thread.sleep(50);
    }
    return false;
  }

  static void chooseFile(String title, final File f) throws Exception
  {
    // The chooser sits inside the dialog with the given title; selecting and approving on the
    // event thread ends it as if the user had pressed its button.
    final javax.swing.JFileChooser c =
      (javax.swing.JFileChooser)find(dialog(title), javax.swing.JFileChooser.class, null);
    edt(new Runnable()
    {
      public void run()
      {
        c.setSelectedFile(f);
        c.approveSelection();
      }
    });
  }

  static void writeList(File f, String[] urls) throws Exception
  {
    XMLEncoder e = new XMLEncoder(new FileOutputStream(f));
    // The Vector is written with the delegate the encoder gives for List, so the file holds a list
    // of the strings.
    e.setPersistenceDelegate(Vector.class, e.getPersistenceDelegate(List.class));
    e.writeObject(new Vector(Arrays.asList(urls)));
    e.close();
  }

  static List readList(File f) throws Exception
  {
    XMLDecoder d = new XMLDecoder(new FileInputStream(f));
    // The first object in the file is taken as the list; a Vector compares equal to Arrays.asList
    // with the same strings in the same order.
    List l = (List)d.readObject();
    d.close();
    return l;
  }

  /** Runs this class's main in a child JVM with stubs/ on its PATH; returns its exit code. */
  static int child(String mode, String url, File log) throws Exception
  {
    // The child uses the same Java, class path and home as this JVM, so it sees the same URL list
    // file. Its entry point is this class's main, given the mode and the URL.
    ProcessBuilder pb = new ProcessBuilder(new String[] {
      System.getProperty("java.home") + "/bin/java", "-Duser.home=" + home,
      "-cp", System.getProperty("java.class.path"), Gui.class.getName(), mode, url });
    // stubs/ comes first on PATH, so a stub command there is found before any other command of the
    // same name; basedir is read as a system property.
    pb.environment().put("PATH",
      new File(System.getProperty("basedir"), "stubs") + File.pathSeparator + System.getenv("PATH"));
    // The stub is expected to write the command line it received to this file, which the browser
    // test reads.
    pb.environment().put("WSCRIPT_LOG", log.getPath());
    Process p = pb.inheritIO().start();
    // A child that has not ended within 60 seconds is killed and reported as -1.
    if (!p.waitFor(60, TimeUnit.SECONDS))
    {
      p.destroyForcibly();
      return -1;
    }
    return p.exitValue();
  }

  /** In the child: "exit" exits through File > Exit, saving; "view" opens the first item. */
  public static void main(String[] args) throws Exception
  {
    MainWindow w = start();
    // The URL is added from the main thread right after start.
    w.addUrl(args[1]);
    if (args[0].equals("exit"))
    {
      // Exit opens a confirmation, so the click is queued; after Yes, the program is expected to
      // save and end the JVM itself.
      later(menu(w, "Exit"));
      answer("Question", null, "Yes");
    }
    else
    {
      final JList l = list(w, 0);
      edt(new Runnable()
      {
        public void run()
        {
          l.setSelectedIndex(0);
          // A typed Enter on the selected item opens it, as a user would.
          l.dispatchEvent(new java.awt.event.KeyEvent(l, java.awt.event.KeyEvent.KEY_TYPED, 0, 0,
            java.awt.event.KeyEvent.VK_UNDEFINED, '\n'));
        }
      });
      // After three seconds, exit code 2 means the built-in viewer showed the item, and 0 means it
      // did not.
      Thread.sleep(3000);
      System.exit(viewer(w).isShowing() ? 2 : 0);
    }
    // Reached only in exit mode: if the program has not ended within 20 seconds, the child exits
    // with 3.
    Thread.sleep(20000);
    System.exit(3);
  }
}
