/*
 * Shows a window with one tab per RSS feed URL, keeps those URLs in a list file in the user's home
 * directory, and refreshes every feed on a repeating timer. The constructor builds the menus,
 * applies the stored look and feel, loads the saved URL list through addUrl, then starts the timer
 * and restores window and viewer geometry from a Preferences node that the move and resize
 * handlers keep current. The tabs in _mainPane and the entries of _urlMap, keyed by URL, describe
 * the same panels, so code that adds, removes or reorders tabs updates both. Adding or removing a
 * tab sets the urlsChanged property, which enables Save, and exit or window close asks whether to
 * write the list. A selection in any panel is forwarded to the one shared ItemViewer.
 */
package com.ValriLio.products.RSSViewer;

import com.ValriLio.utils.gui.ProxyPropertiesDialog;
import com.ValriLio.utils.http.ProxyManager;
import com.ValriLio.utils.http.authenticator.AuthenticateByDialog;
import com.ValriLio.utils.timer.TimedEvent;
import com.ValriLio.utils.timer.TimedListener;
import com.ValriLio.utils.timer.Timer;
import com.ValriLio.utils.xml.rss.RSSItem;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.EventHandler;
import java.beans.ExceptionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.beans.XMLEncoder;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Authenticator;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;
import java.util.prefs.PreferenceChangeEvent;
import java.util.prefs.PreferenceChangeListener;
import java.util.prefs.Preferences;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.UIManager;
import javax.swing.filechooser.FileFilter;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class MainWindow extends JFrame implements TimedListener, PreferenceChangeListener
{
  private JFileChooser _fileChooser;
  private ButtonGroup _lafMenuButtonGroup;
  private JTabbedPane _mainPane;
  private JMenuItem aboutMenuItem;
  private JMenuItem browserPreferenceMenuItem;
  private JMenuItem closeMenuItem;
  private JMenu editMenu;
  private JMenu editPreferencesMenu;
  private JMenuItem exitMenuItem;
  private JMenuItem exportMenuItem;
  private JMenu fileMenu;
  private JMenu helpMenu;
  private JMenuItem importMenuItem;
  private JSeparator jSeparator1;
  private JSeparator jSeparator2;
  private JSeparator jSeparator3;
  private JMenu lookAndFeelPreferenceMenuItem;
  private JMenuBar menuBar;
  private JMenuItem openMenuItem;
  private JMenuItem proxyMenuItem;
  private JMenuItem refreshIntervalPreferenceMenuItem;
  private JMenuItem refreshMenuItem;
  private JMenuItem saveMenuItem;
  private JMenuItem tabOrderMenuItem;
  private ProxyPropertiesDialog _proxyPropertiesDialog = null;

  /**
   * Per-user preference node for this package; it holds window and viewer geometry, the refresh
   * interval, the browser choice and the look-and-feel name.
   */
  private Preferences _appPreferences = Preferences.userNodeForPackage(MainWindow.class);
  /**
   * A single handler is shared by every panel, because each panel's selectedItem change goes to
   * the same item viewer.
   */
  private RssItemHandler _newSelectedItemHandler = new RssItemHandler();
  /**
   * One viewer is shared by all tabs; _mainPaneComponentAdded hands it to each panel as it is
   * added.
   */
  private ItemViewer _itemViewer = new ItemViewer();
  private Timer _refreshTimer = new Timer();
  private static final String TIMER_KEY = "RefreshInterval";
  /**
   * Minutes between automatic refreshes, kept above zero by setRefreshInterval.
   */
  private int refreshInterval;
  /**
   * True when the tab set differs from what was last loaded or saved; changed only through
   * setUrlsChanged so that listeners are told.
   */
  private boolean urlsChanged = false;

  private static final Cursor DEFAULT_CURSOR = Cursor.getDefaultCursor();
  private static final Cursor WAIT_CURSOR = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
  /**
   * Maps each displayed URL to its panel, which is how addUrl detects duplicates; entries must be
   * added and removed together with the tabs.
   */
  private Map _urlMap = new TreeMap();
  private static final String WIN_WIDTH_KEY = "WindowWidth";
  private static final String WIN_HEIGHT_KEY = "WindowHeight";
  /**
   * Records whether the viewer was showing when the main window was iconified, so deiconifying
   * reshows it only in that case.
   */
  private boolean viewerKilled = false;
  private ProxyManager _proxyManager = new ProxyManager();
  private static final String WIN_XPOSITION_KEY = "WindowPositionX";
  private static final String WIN_YPOSITION_KEY = "WindowPositionY";
  private static final String VIEWER_XPOSITION_KEY = "ViewerPositionX";
  private static final String VIEWER_YPOSITION_KEY = "ViewerPositionY";
  private static final String VIEWER_HEIGHT_KEY = "ViewerHeight";
  private static final String VIEWER_WIDTH_KEY = "ViewerWidth";
  private static final String URL_LIST_FILE_NAME = "RSSViewerUrlList.xml";
  /**
   * Default list file, read at startup and written by saveUrls().
   */
  private static final File URL_LIST_FILE =
      new File(System.getProperty("user.home"), URL_LIST_FILE_NAME);
  private static final String USE_INTERNAL_BROWSER_KEY = "UseInternalBrowser";
  /**
   * Display name of each installed look and feel mapped to its class name; the menu, the stored
   * preference and the lookups all use the display name.
   */
  public static Map lafTypes = new HashMap();
  private static final String LAF_KEY = "LookAndFeel";
  /**
   * The chooser is limited to this filter because setAcceptAllFileFilterUsed(false) is called in
   * initComponents.
   */
  private XmlFileFilter _xmlFileFilter = new XmlFileFilter(this);

  /**
   * Runs once per class load, before any window exists, so the look-and-feel menu built in the
   * constructor sees the full list.
   */
  static
  {
    try
    {
      // Any exception from installing this extra look and feel is swallowed so that startup goes
      // on without it.
      UIManager.installLookAndFeel("GTK","com.sun.java.swing.plaf.gtk.GTKLookAndFeel");
    }
    catch (Exception ex)
    {
    }

    UIManager.LookAndFeelInfo [] installed = UIManager.getInstalledLookAndFeels ();
    for (int i = 0; i < installed.length; i++)
    {
      lafTypes.put(installed[i].getName(),installed[i].getClassName());
    }
  }

  /**
   * Order matters: components must exist before the look and feel is applied, the urlsChanged
   * listener must be registered before loading so Save tracks it, and the flag is reset after
   * loading so the startup list does not count as a change.
   */
  public MainWindow()
  {
    initComponents();

    // Falls back to the name of the look and feel already active when nothing is stored.
    String currentLAF = _appPreferences.get(LAF_KEY,UIManager.getLookAndFeel().getName());
    try
    {
      // If the stored name is not in lafTypes or cannot be applied, the exception is ignored and
      // the current look and feel stays.
      UIManager.setLookAndFeel((String)lafTypes.get(currentLAF));
      SwingUtilities.updateComponentTreeUI(this);
      SwingUtilities.updateComponentTreeUI(_itemViewer);
    }
    catch (Exception ex)
    {}

    // One radio item is made per installed look and feel; HashMap order decides the menu order,
    // and the ButtonGroup keeps one selected.
    Set lafKeys = lafTypes.keySet();
    Iterator kIt = lafKeys.iterator();
    while(kIt.hasNext())
    {
      final String key = (String)kIt.next();
      JRadioButtonMenuItem typeMenu = new JRadioButtonMenuItem();
      typeMenu.setText(key);
      typeMenu.setSelected(key.equals(currentLAF));
      _lafMenuButtonGroup.add(typeMenu);

      // The key is captured as a final local so each listener applies its own entry.
      typeMenu.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent evt)
        {
          String className = (String)lafTypes.get(key);
          try
          {
            UIManager.setLookAndFeel(className);
            SwingUtilities.updateComponentTreeUI(MainWindow.this);
            SwingUtilities.updateComponentTreeUI(_itemViewer);
            // The choice is stored only after the switch succeeded, so a failing class is not
            // remembered.
            _appPreferences.put(LAF_KEY,key);
          }
          catch (Exception ex)
          {
            handleException(ex.getMessage(),"Look & Feel");
          }
        }
      });

      lookAndFeelPreferenceMenuItem.add(typeMenu);
    }

    this.addPropertyChangeListener("urlsChanged", new UrlsChangedHandler());
    _appPreferences.addPreferenceChangeListener(this);
    // A missing list file just starts with no tabs; a load error is shown but does not stop
    // construction.
    if (URL_LIST_FILE.exists())
    {
      try
      {
        loadUrlsFromFile(URL_LIST_FILE);
      }
      catch (Exception ex)
      {
        handleException(ex.getMessage(),"Initialization error");
      }
    }

    if (_mainPane.getTabCount() > 0)
    {
      _mainPane.setSelectedIndex(0);
    }

    _refreshTimer.addTimedListener(this);
    // The default of "60" gives a delay of 60*60*1000 = 3,600,000 ms in setRefreshInterval.
    int refInt = Integer.parseInt(_appPreferences.get(TIMER_KEY,"60"));
    setRefreshInterval(refInt);
    _mainPane.setTransferHandler(new DropHandler(this));
    // Loading fired componentAdded for each tab, which set the flag; resetting it here keeps Save
    // disabled after startup.
    setUrlsChanged(false);

    int h = _appPreferences.getInt(WIN_HEIGHT_KEY,-1);
    int w = _appPreferences.getInt(WIN_WIDTH_KEY,-1);
    // Sizes and positions are only restored when both stored values are above zero, so the -1
    // default or a coordinate of 0 leaves the packed size or default location.
    if (h > 0 && w > 0)
    {
      setSize(new Dimension(w,h));
    }

    int x = _appPreferences.getInt(WIN_XPOSITION_KEY,-1);
    int y = _appPreferences.getInt(WIN_YPOSITION_KEY,-1);
    if (x > 0 && y > 0)
    {
      setLocation(x,y);
    }

    h = _appPreferences.getInt(VIEWER_HEIGHT_KEY,-1);
    w = _appPreferences.getInt(VIEWER_WIDTH_KEY,-1);
    if (h > 0 && w > 0)
    {
      _itemViewer.setSize(new Dimension(w,h));
    }

    x = _appPreferences.getInt(VIEWER_XPOSITION_KEY,-1);
    y = _appPreferences.getInt(VIEWER_YPOSITION_KEY,-1);
    if (x > 0 && y > 0)
    {
      _itemViewer.setLocation(x,y);
    }
    // The stored key means internal browser, so its inverse is passed to setUseIE; the default
    // true gives setUseIE(false).
    boolean useInternalBrowser = _appPreferences.getBoolean(USE_INTERNAL_BROWSER_KEY,true);
    _itemViewer.setUseIE(!useInternalBrowser);

    // EventHandler builds listeners that call the named public methods reflectively, one for
    // componentResized and one for componentMoved, so those methods must stay public with no
    // arguments.
    _itemViewer.addComponentListener(EventHandler.create(ComponentListener.class,
        this,
        "handleViewerResize",
        null,
        "componentResized"));

    _itemViewer.addComponentListener(EventHandler.create(ComponentListener.class,
      this,
      "handleViewerMove",
      null,
      "componentMoved"));
  }

  /**
   * Creates every component, then wires each menu item to its handler method; pack() at the end
   * sizes the frame from the preferred size of the tab pane.
   */
  private void initComponents()
  {
    _lafMenuButtonGroup = new ButtonGroup();
    _fileChooser = new JFileChooser();
    _mainPane = new JTabbedPane();
    menuBar = new JMenuBar();
    fileMenu = new JMenu();
    openMenuItem = new JMenuItem();
    closeMenuItem = new JMenuItem();
    saveMenuItem = new JMenuItem();
    refreshMenuItem = new JMenuItem();
    jSeparator1 = new JSeparator();
    importMenuItem = new JMenuItem();
    exportMenuItem = new JMenuItem();
    jSeparator3 = new JSeparator();
    exitMenuItem = new JMenuItem();
    editMenu = new JMenu();
    editPreferencesMenu = new JMenu();
    proxyMenuItem = new JMenuItem();
    refreshIntervalPreferenceMenuItem = new JMenuItem();
    browserPreferenceMenuItem = new JMenuItem();
    lookAndFeelPreferenceMenuItem = new JMenu();
    jSeparator2 = new JSeparator();
    tabOrderMenuItem = new JMenuItem();
    helpMenu = new JMenu();
    aboutMenuItem = new JMenuItem();

    // Without the accept-all filter, only the XmlFileFilter is offered in import and export
    // dialogs.
    _fileChooser.setAcceptAllFileFilterUsed(false);
    _fileChooser.setFileFilter(_xmlFileFilter);
    setTitle("RSS Viewer");
    // Moves and resizes of the main window are stored in preferences by the two form handlers.
    addComponentListener(new ComponentAdapter()
    {
      public void componentMoved(ComponentEvent evt)
      {
        formComponentMoved(evt);
      }
      public void componentResized(ComponentEvent evt)
      {
        formComponentResized(evt);
      }
    });

    // Closing the window takes the same path as the Exit item: offer to save, then exit.
    addWindowListener(new WindowAdapter()
    {
      public void windowClosing(WindowEvent evt)
      {
        exitForm(evt);
      }
      public void windowDeiconified(WindowEvent evt)
      {
        formWindowDeiconified(evt);
      }
      public void windowIconified(WindowEvent evt)
      {
        formWindowIconified(evt);
      }
    });

    _mainPane.setPreferredSize(new Dimension(550, 250));
    // These events, not the menu actions, update urlsChanged and the Close item, so every way of
    // adding or removing a tab is covered.
    _mainPane.addContainerListener(new ContainerAdapter()
    {
      public void componentAdded(ContainerEvent evt)
      {
        _mainPaneComponentAdded(evt);
      }
      public void componentRemoved(ContainerEvent evt)
      {
        _mainPaneComponentRemoved(evt);
      }
    });

    getContentPane().add(_mainPane, BorderLayout.CENTER);
    fileMenu.setText("File");
    openMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, InputEvent.CTRL_MASK));
    openMenuItem.setIcon(new ImageIcon(getClass().getResource("/toolbarButtonGraphics/general/Import16.gif")));
    openMenuItem.setText("New");
    openMenuItem.setToolTipText("New RSS source");
    openMenuItem.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent evt)
      {
        openMenuItemActionPerformed(evt);
      }
    });

    fileMenu.add(openMenuItem);
    closeMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_MASK));
    closeMenuItem.setIcon(new ImageIcon(getClass().getResource("/toolbarButtonGraphics/general/Cut16.gif")));
    closeMenuItem.setText("Close");
    closeMenuItem.setToolTipText("Remove selected RSS source");
    // Close and Save start disabled; the container listener and UrlsChangedHandler enable them
    // once there are tabs or changes.
    closeMenuItem.setEnabled(false);
    closeMenuItem.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent evt)
      {
        closeMenuItemActionPerformed(evt);
      }
    });

    fileMenu.add(closeMenuItem);
    saveMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK));
    saveMenuItem.setIcon(new ImageIcon(getClass().getResource("/toolbarButtonGraphics/general/Save16.gif")));
    saveMenuItem.setText("Save");
    saveMenuItem.setToolTipText("Save URL list");
    saveMenuItem.setEnabled(false);
    saveMenuItem.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent evt)
      {
        saveMenuItemActionPerformed(evt);
      }
    });

    fileMenu.add(saveMenuItem);
    refreshMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, InputEvent.CTRL_MASK));
    refreshMenuItem.setIcon(new ImageIcon(getClass().getResource("/toolbarButtonGraphics/general/Refresh16.gif")));
    refreshMenuItem.setText("Refresh");
    refreshMenuItem.setToolTipText("Update contents");
    refreshMenuItem.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent evt)
        {
          refreshMenuItemActionPerformed(evt);
        }
      });

    fileMenu.add(refreshMenuItem);
    fileMenu.add(jSeparator1);
    importMenuItem.setIcon(new ImageIcon(getClass().getResource("/toolbarButtonGraphics/general/Import16.gif")));
    importMenuItem.setText("Import");
    importMenuItem.setToolTipText("Import URL list");
    importMenuItem.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent evt)
      {
        importMenuItemActionPerformed(evt);
      }
    });

    fileMenu.add(importMenuItem);
    exportMenuItem.setIcon(new ImageIcon(getClass().getResource("/toolbarButtonGraphics/general/Export16.gif")));
    exportMenuItem.setText("Export");
    exportMenuItem.setToolTipText("Export the URL list");
    exportMenuItem.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent evt)
      {
        exportMenuItemActionPerformed(evt);
      }
    });

    fileMenu.add(exportMenuItem);
    fileMenu.add(jSeparator3);
    exitMenuItem.setText("Exit");
    exitMenuItem.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent evt)
      {
        exitMenuItemActionPerformed(evt);
      }
    });

    fileMenu.add(exitMenuItem);
    menuBar.add(fileMenu);
    editMenu.setText("Edit");
    editPreferencesMenu.setIcon(new ImageIcon(getClass().getResource("/toolbarButtonGraphics/general/Preferences16.gif")));
    editPreferencesMenu.setText("Preferences");
    proxyMenuItem.setText("HTTP Proxy");
    proxyMenuItem.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent evt)
      {
        proxyMenuItemActionPerformed(evt);
      }
    });

    editPreferencesMenu.add(proxyMenuItem);
    refreshIntervalPreferenceMenuItem.setText("Refresh Interval");
    refreshIntervalPreferenceMenuItem.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent evt)
      {
        refreshIntervalPreferenceMenuItemActionPerformed(evt);
      }
    });

    editPreferencesMenu.add(refreshIntervalPreferenceMenuItem);
    browserPreferenceMenuItem.setText("Browser");
    // The browser choice is only offered when os.name starts with "Windows".
    browserPreferenceMenuItem.setEnabled(System.getProperty("os.name").startsWith("Windows"));
    browserPreferenceMenuItem.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent evt)
        {
          browserPreferenceMenuItemActionPerformed(evt);
        }
      });

    editPreferencesMenu.add(browserPreferenceMenuItem);
    lookAndFeelPreferenceMenuItem.setText("Look & Feel");
    editPreferencesMenu.add(lookAndFeelPreferenceMenuItem);
    editMenu.add(editPreferencesMenu);
    editMenu.add(jSeparator2);
    tabOrderMenuItem.setText("Tabs");
    tabOrderMenuItem.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent evt)
      {
        tabOrderMenuItemActionPerformed(evt);
      }
    }
    );

    editMenu.add(tabOrderMenuItem);
    menuBar.add(editMenu);
    helpMenu.setText("Help");
    aboutMenuItem.setIcon(new ImageIcon(getClass().getResource("/toolbarButtonGraphics/general/About16.gif")));
    aboutMenuItem.setText("About");
    aboutMenuItem.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent evt)
      {
        aboutMenuItemActionPerformed(evt);
      }
    });

    helpMenu.add(aboutMenuItem);
    menuBar.add(helpMenu);
    setJMenuBar(menuBar);
    pack();
  }

  private void importMenuItemActionPerformed(ActionEvent evt)
  {
    try
    {
      importUrlList();
    }
    catch (Exception e)
    {
      handleException(e.getMessage(),"");
    }
  }

  private void exportMenuItemActionPerformed(ActionEvent evt)
  {
    try
    {
      exportUrlList();
    }
    catch (Exception e)
    {
      handleException(e.getMessage(),"");
    }
  }

  /**
   * Wraps each panel so the order dialog can list it by feed title, then rebuilds the tabs in the
   * returned order.
   */
  private void tabOrderMenuItemActionPerformed(ActionEvent evt)
  {
    Vector tabList = new Vector();
    for (int i=0;i<_mainPane.getComponentCount();i++)
    {
      RSSPanel p = (RSSPanel)_mainPane.getComponentAt(i);
      TabWrapper w = new TabWrapper(p);
      tabList.addElement(w);
    }

    ChangeSourceOrderPanel orderPanel = new ChangeSourceOrderPanel();
    orderPanel.setSourceList(tabList);
    int retStatus = JOptionPane.showConfirmDialog(this,orderPanel,"Tab listing",JOptionPane.OK_CANCEL_OPTION,JOptionPane.PLAIN_MESSAGE);
    // Nothing changes on Cancel or when the order was left as it was.
    if (retStatus == JOptionPane.OK_OPTION
      && orderPanel.isOrderChanged())
    {
      // removeAll fires componentRemoved for each tab and addPanel fires componentAdded, so every
      // panel gets the item viewer again; the panels keep their selectedItem listeners because
      // they are the same objects.
      _mainPane.removeAll();
      _urlMap.clear();
      for (int indx=0;indx<tabList.size(); indx++)
      {
        // Assumes the dialog returns a list with as many entries as tabList.
        TabWrapper w = (TabWrapper)orderPanel.getSourceList().elementAt(indx);
        RSSPanel p = w.getPanel();
        addPanel(p);
        _urlMap.put(p.getRSSUrl(),p);
      }
      setUrlsChanged(true);
    }
  }

  /**
   * The default choice in the dialog reflects the current viewer setting; a cancelled dialog
   * returns null and leaves everything unchanged.
   */
  private void browserPreferenceMenuItemActionPerformed(ActionEvent evt)
  {
    boolean useIe = _itemViewer.isUseIE();
    String [] browserOptions = { "Internal", "Internet Explorer" };
    String chosenBrowser = (String)JOptionPane.showInputDialog(this, "Choose browser", "Browser", JOptionPane.INFORMATION_MESSAGE,null,browserOptions, browserOptions[useIe ? 1 : 0]);
    if (chosenBrowser != null)
    {
      // Choosing the second option turns setUseIE on and stores false under the internal-browser
      // key.
      useIe = chosenBrowser == browserOptions[1];
      _itemViewer.setUseIE(useIe);
      _appPreferences.putBoolean(USE_INTERNAL_BROWSER_KEY, !useIe);
    }
  }

  private void saveMenuItemActionPerformed(ActionEvent evt)
  {
    saveUrls();
  }

  /**
   * Stores only while visible, because getLocationOnScreen needs the window to be on screen.
   */
  final void formComponentMoved(ComponentEvent evt)
  {
    if (isVisible())
    {
      Point currentPosition = getLocationOnScreen();
      _appPreferences.putInt(WIN_XPOSITION_KEY,currentPosition.x);
      _appPreferences.putInt(WIN_YPOSITION_KEY,currentPosition.y);
    }
  }

  final void formWindowDeiconified(WindowEvent evt)
  {
    if (isViewerKilled())
    {
      _itemViewer.setVisible(true);
    }
  }

  /**
   * Hides the viewer along with the main window and remembers that it was showing; if it was
   * already hidden, the flag is cleared so deiconify will not open it.
   */
  final void formWindowIconified(WindowEvent evt)
  {
    if (_itemViewer.isVisible())
    {
      _itemViewer.setVisible(false);
      setViewerKilled(true);
    }
    else
    {
      setViewerKilled(false);
    }
  }

  /**
   * Written as strings, which getInt in the constructor parses back.
   */
  final void formComponentResized(ComponentEvent evt)
  {
    if (isVisible())
    {
      Dimension d = this.getSize();
      _appPreferences.put(WIN_HEIGHT_KEY,Integer.toString(d.height));
      _appPreferences.put(WIN_WIDTH_KEY,Integer.toString(d.width));
    }
  }

  private void aboutMenuItemActionPerformed(ActionEvent evt)
  {
    JLabel lb = new JLabel("<html><center>RSS Viewer, version 1.2<br>by Jordan Sample<br><i>&copy; 2003</i></center></html>");
    lb.setFont(new Font("Dialog", Font.PLAIN,12));
    lb.setHorizontalAlignment(SwingConstants.CENTER);
    lb.setPreferredSize(new Dimension(150, 65));
    JOptionPane.showMessageDialog(this,lb,"About RSSViewer",JOptionPane.INFORMATION_MESSAGE);
  }

  /**
   * Close is disabled once the last tab is gone, which keeps removeSelectedTab from running with
   * no selected tab.
   */
  final void _mainPaneComponentRemoved(ContainerEvent evt)
  {
    setUrlsChanged(true);
    if (_mainPane.getTabCount() == 0)
    {
      closeMenuItem.setEnabled(false);
    }
  }

  /**
   * Every child of the pane is assumed to be an RSSPanel.
   */
  final void _mainPaneComponentAdded(ContainerEvent evt)
  {
    ((RSSPanel)evt.getChild()).setItemViewer(_itemViewer);
    setUrlsChanged(true);
    closeMenuItem.setEnabled(true);
  }

  /**
   * The field starts with the current interval; on OK the text is parsed, so a non-number or a
   * value of zero or less shows an error instead.
   */
  private void refreshIntervalPreferenceMenuItemActionPerformed(ActionEvent evt)
  {
    JFormattedTextField input = new JFormattedTextField(new Integer(getRefreshInterval()));
    input.setColumns(5);

    JPanel inputPanel = new JPanel();
    inputPanel.setLayout(new FlowLayout());
    inputPanel.add(new JLabel("New refresh interval (minutes):"));
    inputPanel.add(input);

    int retStatus = JOptionPane.showConfirmDialog(this,
      inputPanel,
      "Refresh interval",
      JOptionPane.OK_CANCEL_OPTION,
      JOptionPane.QUESTION_MESSAGE);

    if (retStatus == JOptionPane.OK_OPTION)
    {
      try
      {
        // The preference is written only after setRefreshInterval accepted the value; writing it
        // also triggers preferenceChange, which applies the same value again.
        setRefreshInterval(Integer.parseInt(input.getText()));
        _appPreferences.put(TIMER_KEY,input.getText());
      }
      catch (Exception ex)
      {
        handleException(ex.getMessage(),"Error");
      }
    }
  }

  /**
   * The dialog is created on first use and reused afterwards.
   */
  private void proxyMenuItemActionPerformed(ActionEvent evt)
  {
    if (_proxyPropertiesDialog == null)
    {
      _proxyPropertiesDialog = new ProxyPropertiesDialog(this, true);
    }

    _proxyPropertiesDialog.show();
  }

  private void refreshMenuItemActionPerformed(ActionEvent evt)
  {
    refreshContents();
  }

  /**
   * Starts one ContentRefresher thread per tab and waits for all of them, keeping the wait cursor
   * until the last one finishes, then selects the tab that was selected before; with no tabs the
   * saved index is -1.
   */
  private void refreshContents()
  {
    int currentSelection = _mainPane.getSelectedIndex();
    this.setCursor(WAIT_CURSOR);
    Vector threadList = new Vector();
    for (int i=0; i< _mainPane.getTabCount(); i++)
    {
      // Each tab is selected in turn to reach its panel, which is why the old selection is
      // restored at the end.
      _mainPane.setSelectedIndex(i);
      RSSPanel p = (RSSPanel)_mainPane.getSelectedComponent();
      ContentRefresher ref = new ContentRefresher(this,p);
      ref.start();
      threadList.add(ref);
    }

    // Joins in start order; an interruption is ignored and the loop goes on to the next thread.
    Iterator it = threadList.iterator();
    while (it.hasNext())
    {
      Thread t = (Thread)it.next();
      try
      {
        t.join();
      }
      catch (InterruptedException ex){}
    }

    this.setCursor(DEFAULT_CURSOR);
    _mainPane.setSelectedIndex(currentSelection);
  }

  private void closeMenuItemActionPerformed(ActionEvent evt)
  {
    removeSelectedTab();
  }

  private void openMenuItemActionPerformed(ActionEvent evt)
  {
    addUrl();
  }

  /**
   * saveUrls() shows its own error on failure, and the program exits afterwards either way.
   */
  private void exitMenuItemActionPerformed(ActionEvent evt)
  {
    saveUrls();
   System.exit(0);
  }

  /**
   * Asks only when the tab set changed; on a write failure the error is shown and urlsChanged
   * stays true, so Save remains enabled.
   */
  private void saveUrls()
  {
    if (isUrlsChanged())
    {
      int saveListAnswer = JOptionPane.showConfirmDialog(this,"Save the new source list?","Question",JOptionPane.YES_NO_OPTION);
      if (saveListAnswer == JOptionPane.YES_OPTION)
      {
        try
        {
          saveUrls(URL_LIST_FILE);
        }
        catch (Exception ex)
        {
          handleException(ex.getMessage(),"Save error");
          return;
        }

        setUrlsChanged(false);
      }
    }
  }

  final void exitForm(WindowEvent evt)
  {
    saveUrls();
    System.exit(0);
  }

  /**
   * HTTP requests that need credentials go to AuthenticateByDialog from here on.
   */
  public static void main(String args[])
  {
    Authenticator.setDefault(new AuthenticateByDialog());
    new MainWindow().show();
  }

  private void handleException(String msg, String title)
  {
      JOptionPane.showMessageDialog(this,msg,title,JOptionPane.ERROR_MESSAGE);
  }

  /**
   * A cancelled dialog gives null and an empty entry is ignored, so only non-empty text reaches
   * addUrl(String).
   */
  public void addUrl()
  {
    String newUrl = JOptionPane.showInputDialog(this,"Please enter the URL for the news source:","New URL",JOptionPane.QUESTION_MESSAGE);
    if (newUrl != null
    && newUrl.length() > 0)
    {
      addUrl(newUrl);
    }
  }

  /**
   * Rejects a URL already in _urlMap; otherwise setRSSUrl may veto it, in which case no tab is
   * made. The wait cursor is reset in finally on both paths.
   */
  public void addUrl(String url)
  {
    if (_urlMap.get(url) != null)
    {
      handleException("URL " + url + " already being displayed.","Duplicate URL");
      return;
    }
    RSSPanel newPanel = new RSSPanel();
    this.setCursor(WAIT_CURSOR);
    try
    {
      newPanel.setRSSUrl(url);
    }
    catch (PropertyVetoException veto)
    {
      handleException(veto.getMessage(),"Invalid URL");
      return;
    }
    finally
    {
      this.setCursor(DEFAULT_CURSOR);
    }

    // addPanel fires componentAdded, which gives the panel the item viewer and marks the list
    // changed, before it is selected and recorded.
    addPanel(newPanel);
    _mainPane.setSelectedComponent(newPanel);
    _urlMap.put(url,newPanel);
    // From now on selections in this panel are shown in the shared viewer through RssItemHandler.
    newPanel.addPropertyChangeListener("selectedItem",_newSelectedItemHandler);
  }

  /**
   * Reacts only to the refresh interval key of this window's node; an invalid stored value makes
   * parseInt or setRefreshInterval throw.
   */
  public void preferenceChange(PreferenceChangeEvent evt)
  {
    if (evt.getSource() == _appPreferences
        && evt.getKey().equals(TIMER_KEY))
    {
      setRefreshInterval(Integer.parseInt(evt.getNewValue()));
    }
  }

  public void timedEvent(TimedEvent evt)
  {
    refreshContents();
  }

  public int getRefreshInterval()
  {
    return refreshInterval;
  }

  /**
   * Values of zero or less are refused before any state changes. The delay is in milliseconds: 5
   * minutes gives 5*60*1000 = 300,000. The product is an int, so it stays positive only up to
   * 35791 minutes.
   */
  public void setRefreshInterval(int refreshInterval)
  {
    if (refreshInterval <= 0)
    {
      throw new IllegalArgumentException("Refresh interval must be > 0");
    }
    this.refreshInterval = refreshInterval;
    _refreshTimer.setRepeatable(true);
    _refreshTimer.setDelay(refreshInterval*60*1000);
    _refreshTimer.start();
  }

  public boolean isUrlsChanged()
  {
    return urlsChanged;
  }

  /**
   * firePropertyChange notifies only when the value differs, so setting the same value twice calls
   * UrlsChangedHandler once.
   */
  public void setUrlsChanged(boolean urlsChanged)
  {
    boolean oldUrlsChanged = this.urlsChanged;
    this.urlsChanged = urlsChanged;
    firePropertyChange("urlsChanged",oldUrlsChanged,urlsChanged);
  }

  public boolean isViewerKilled()
  {
    return viewerKilled;
  }

  public void setViewerKilled(boolean viewerKilled)
  {
    this.viewerKilled = viewerKilled;
  }

  /**
   * Called through EventHandler on componentResized; values are kept only while the viewer is
   * visible.
   */
  public void handleViewerResize(){
    if (_itemViewer.isVisible())
    {
      Dimension d = _itemViewer.getSize();
      _appPreferences.putInt(VIEWER_HEIGHT_KEY,d.height);
      _appPreferences.putInt(VIEWER_WIDTH_KEY,d.width);
    }
  }

  /**
   * Called through EventHandler on componentMoved; getLocationOnScreen needs the viewer on screen,
   * hence the visibility check.
   */
  public void handleViewerMove()
  {
    if (_itemViewer.isVisible())
    {
      Point currentPosition = _itemViewer.getLocationOnScreen();
      _appPreferences.putInt(VIEWER_XPOSITION_KEY,currentPosition.x);
      _appPreferences.putInt(VIEWER_YPOSITION_KEY,currentPosition.y);
    }
  }


  /**
   * The feed title becomes the tab label and the URL its tooltip, so the panel must already have
   * its document loaded.
   */
  private void addPanel(RSSPanel p)
  {
    String title = p.getDocument().getTitle();
    String url = p.getRSSUrl();
    _mainPane.addTab(title,null,p,url);
  }

  /**
   * Writes the URL of each tab in tab order as a Vector with XMLEncoder; loadUrlsFromFile reads it
   * back by the Vector object element and its string elements, so both must keep that shape.
   */
  public void saveUrls(File outputFile)
      throws FileNotFoundException
  {
    int tabCount = _mainPane.getTabCount();
    Vector v = new Vector();
    for (int i = 0; i < tabCount; i++)
    {
      RSSPanel p = (RSSPanel)_mainPane.getComponentAt(i);
      v.add(p.getRSSUrl());
    }
    FileOutputStream os = new FileOutputStream(outputFile);
    XMLEncoder e = new XMLEncoder(os);
    // A write that fails is thrown, so the list is not taken as saved.
    e.setExceptionListener(new ExceptionListener()
    {
      public void exceptionThrown(Exception ex)
      {
        throw new RuntimeException(ex.getMessage(), ex);
      }
    });
    // The Vector is encoded with the persistence delegate that the encoder gives for List.
    e.setPersistenceDelegate(Vector.class,
        e.getPersistenceDelegate(List.class));
    e.writeObject(v);
    e.close();
  }

  /**
   * A name without ".xml" gets it appended, so "feeds" is saved as "feeds.xml"; the check is
   * case-sensitive. A cancelled dialog writes nothing.
   */
  public void exportUrlList()
      throws FileNotFoundException
  {

    int status = _fileChooser.showSaveDialog(this);
    if (status == JFileChooser.APPROVE_OPTION)
    {
      File sf = _fileChooser.getSelectedFile();
      if (!sf.getAbsolutePath().endsWith(".xml"))
      {
        sf = new File(sf.getAbsolutePath() + ".xml");
      }

      saveUrls(sf);
    }
  }

  /**
   * The file name gets the same ".xml" suffix rule as export; answering No to the purge question
   * adds the file's URLs to the current tabs.
   */
  public void importUrlList()
      throws FileNotFoundException
  {

    int status = _fileChooser.showOpenDialog(this);
    if (status == JFileChooser.APPROVE_OPTION)
    {
      File sf = _fileChooser.getSelectedFile();
      if (!sf.getAbsolutePath().endsWith(".xml"))
      {
        sf = new File(sf.getAbsolutePath() + ".xml");
      }

      if (JOptionPane.showConfirmDialog(this,"Purge current URL list?", "Purge", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE)
              == JOptionPane.YES_OPTION)
      {
        removeAllTabs();
      }
      // URLs already shown are reported as duplicates by addUrl and skipped.
      loadUrlsFromFile(sf);
    }
  }

  /**
   * The whole file is parsed before any tab is added, so a file that fails to parse adds nothing;
   * every error from reading becomes an IllegalArgumentException carrying the original message.
   */
  public void loadUrlsFromFile(File inputFile) throws FileNotFoundException
  {
    Vector v = new Vector();
    try
    {
      // The list is read as plain XML, taking only the strings of its Vector: no class that the
      // file names is loaded or run. The parser closes the file, also when it fails.
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      // Only the first object element in the document is looked at, and it must name
      // java.util.Vector.
      Element list = (Element)factory.newDocumentBuilder().parse(inputFile).getElementsByTagName("object").item(0);
      if (list == null || !list.getAttribute("class").equals("java.util.Vector"))
      {
        throw new IOException(inputFile + " holds no URL list");
      }
      NodeList urls = list.getElementsByTagName("string");
      for (int i = 0; i < urls.getLength(); i++)
      {
        v.add(urls.item(i).getTextContent());
      }
    }
    catch (Exception ex)
    {
      throw new IllegalArgumentException(ex.getMessage());
    }
    // Each URL goes through addUrl(String), so duplicates and vetoed URLs each show an error and
    // the rest are still added.
    for (Iterator i = v.iterator();i.hasNext();)
    {
      String oldUrl = (String)i.next();
      addUrl(oldUrl);
    }
  }

  /**
   * Removes the map entry before the tab, using the selected panel's URL; requires a selected tab.
   */
  public void removeSelectedTab()
  {
    int i = _mainPane.getSelectedIndex();
    RSSPanel p = (RSSPanel)_mainPane.getSelectedComponent();
    _urlMap.remove(p.getRSSUrl());
    _mainPane.remove(i);
  }

  /**
   * Selecting index 0 each time means each pass removes the first tab, until the pane is empty.
   */
  public void removeAllTabs()
  {
    while (_mainPane.getTabCount() > 0)
    {
      _mainPane.setSelectedIndex(0);
      removeSelectedTab();
    }
  }

  /**
   * Lets the order dialog hold panels while showing their feed titles through toString.
   */
  public class TabWrapper
  {
    private RSSPanel panel;
    public TabWrapper(RSSPanel panel)
    {
      this.setPanel(panel);
    }

    public RSSPanel getPanel()
    {
      return panel;
    }

    public void setPanel(RSSPanel panel)
    {
      this.panel = panel;
    }

    public String toString()
    {
      return getPanel().getDocument().getTitle();
    }
  }

  /**
   * Refreshes one panel on its own thread; an exception is printed and does not stop the other
   * refreshers, which refreshContents joins.
   */
  public static class ContentRefresher extends Thread
  {
    private RSSPanel panel;
    private final MainWindow mainWindow;

    public ContentRefresher(MainWindow mainWindow, RSSPanel p)
    {
      this.mainWindow = mainWindow;
      setPanel(p);
    }

    public void run()
    {
      try
      {
        getPanel().refresh();
      }
      catch (Exception ex)
      {
        ex.printStackTrace();
      }
    }

    public RSSPanel getPanel()
    {
      return panel;
    }

    public void setPanel(RSSPanel panel)
    {
      this.panel = panel;
    }
  }

  public static class XmlFileFilter extends FileFilter
  {
    private final MainWindow mainWindow;

    public XmlFileFilter(MainWindow mainWindow)
    {
      this.mainWindow = mainWindow;
    }

    /**
     * Accepts only names whose extension is "xml" in any case, so a name with no extension is
     * rejected.
     */
    public boolean accept(File f)
    {
      String fileExtension = getExtension(f);
      return fileExtension != null && fileExtension.equals("xml");
    }

    public String getDescription()
    {
      return "XML files (*.xml)";
    }

    /**
     * Returns the text after the last dot in lower case, or null: "Feeds.XML" gives "xml", while
     * ".xml" (dot at index 0) and "list." (dot at the end) give null.
     */
    public String getExtension(File file)
    {
      String ext = null;
      String s = file.getName();
      int i = s.lastIndexOf('.');

      if (i > 0 && i < s.length() - 1)
      {
        ext = s.substring(i+1).toLowerCase();
      }
      return ext;
    }
  }


  /**
   * Keeps Save enabled exactly while urlsChanged is true; the new value must be a Boolean.
   */
  public class UrlsChangedHandler implements PropertyChangeListener
  {
    public void propertyChange(PropertyChangeEvent evt)
    {
      Boolean newValue = (Boolean)evt.getNewValue();
      saveMenuItem.setEnabled(newValue.booleanValue());
    }
  }

  /**
   * Shows the newly selected item of whichever panel fired the change in the shared viewer.
   */
  public class RssItemHandler implements PropertyChangeListener
  {
    public void propertyChange(PropertyChangeEvent evt)
    {
      if (evt.getPropertyName().equals("selectedItem"))
      {
        RSSItem newItem = (RSSItem)evt.getNewValue();
        _itemViewer.setViewedItem(newItem);
      }
    }
  }

  /**
   * Accepts drops on the tab pane that offer plain text and treats the text as a feed URL.
   */
  public static class DropHandler extends TransferHandler
  {
    private final MainWindow mainWindow;

    public DropHandler(MainWindow mainWindow)
    {
      this.mainWindow = mainWindow;
    }

    /**
     * Returns true once the string was handed to addUrl, whether or not addUrl accepted it; a
     * flavor or IO failure shows an error and returns false.
     */
    public boolean importData(JComponent comp, Transferable t)
    {
      DataFlavor[] flavors = t.getTransferDataFlavors();
      JTabbedPane source = (JTabbedPane)comp;

      try
      {
        if (canImportStrings(flavors))
        {
          importStrings(t,source);
          return true;
        }
        return false;
      }
      catch (UnsupportedFlavorException e)
      {
        mainWindow.handleException(e.getMessage(),"Drop error");
      }
      catch (IOException e)
      {
        mainWindow.handleException(e.getMessage(), "IO Error");
      }
      return false;
    }

    private void importStrings(Transferable transferable, JTabbedPane source) throws UnsupportedFlavorException, IOException
    {
      String string = (String)transferable.getTransferData(DataFlavor.stringFlavor);
      mainWindow.addUrl(string);
    }


    /**
     * Any transfer offering the string flavor can be dropped, whatever else it offers.
     */
    public boolean canImport(JComponent c, DataFlavor[] flavors)
    {
      return canImportStrings(flavors);
    }

    private boolean canImportFiles(DataFlavor[] flavors)
    {
      return Arrays.asList(flavors).contains(DataFlavor.javaFileListFlavor);
    }

    private boolean canImportStrings(DataFlavor[] flavors)
    {
      return Arrays.asList(flavors).contains(DataFlavor.stringFlavor);
    }

  }
}
