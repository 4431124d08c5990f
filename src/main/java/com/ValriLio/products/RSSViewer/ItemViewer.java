/*
 * Displays the web pages of RSS items in a read-only HTML pane, driven by two bound properties of
 * the frame. setViewedItem fires "viewedItem", whose handler turns the item's URL into a setPage
 * call. setPage fires "page", whose handler loads the URL into the pane, or hands it to wscript
 * when useIE is set and a wrapIE.vbs script exists in the user's home directory. When the pane
 * reports a new page, the URL field is updated and the window is shown and raised. Activated
 * hyperlinks re-enter through setPage, so they follow the same path as items.
 */
package com.ValriLio.products.RSSViewer;

import com.ValriLio.utils.xml.rss.RSSItem;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.net.URL;

import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.SimpleDoc;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLFrameHyperlinkEvent;

/**
 * Shows a HTML Render of the news item
 */

public class ItemViewer extends javax.swing.JFrame {

  public class NewViewableItem implements PropertyChangeListener {
    public void propertyChange(PropertyChangeEvent evt) {
      if (evt.getPropertyName().equals("viewedItem")) {
        RSSItem i = (RSSItem)evt.getNewValue();
        try {
          // Any failure, including a malformed URL string, is shown as preformatted text in the
          // pane and is not passed on to the caller of setViewedItem.
          setPage(new URL(i.getUrl()));
        } catch (Exception ioex) {
          System.err.println("exception: " + ioex.getMessage());
          ioex.printStackTrace();
          _itemDisplay.setText("<html><body><pre>" + ioex.getMessage() + "</pre></body></html>");
        }

        // This runs after setPage returns, so it overrides the "WWW" title that NewPageHandler
        // sets; a followed link therefore leaves the title at "WWW".
        ItemViewer.this.setTitle("RSS Item Viewer - " + i.getTitle());        
      }
    }
  }

  /**
   * Handle links
   */
  public class LinkHandler implements HyperlinkListener {
    public void hyperlinkUpdate(HyperlinkEvent e) {
      if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
        // A link inside a frameset is handed to the document, so only the target frame changes;
        // any other link replaces the whole page through setPage.
        if (e instanceof HTMLFrameHyperlinkEvent) {
          HTMLDocument doc = (HTMLDocument)_itemDisplay.getDocument();
          doc.processHTMLFrameHyperlinkEvent((HTMLFrameHyperlinkEvent)e);
        } else {
          setPage(e.getURL());
        }
      }
    }
  }
  
  public class NewPageHandler implements PropertyChangeListener {
    public void propertyChange(PropertyChangeEvent evt) {
      if (evt.getPropertyName().equals("page")) {
        URL newUrl = (URL)evt.getNewValue();
        try {
          if (isUseIE()) {
            // Example: with useIE set and wrapIE.vbs in the home directory, the URL goes to
            // wscript and the pane keeps its old content; without the script, the page loads in
            // the pane as usual.
            File vbs = new File(System.getProperty("user.home"), "wrapIE.vbs");
            if (vbs.exists()) {
              // The argument array passes the URL to the script as one argument even if it
              // contains spaces; the started process is not waited on.
              Runtime.getRuntime().exec(new String[] {"wscript", vbs.getAbsolutePath(), newUrl.toString()});
            } else {
              _itemDisplay.setPage(newUrl);
            }
          } else {            
            _itemDisplay.setPage(newUrl);
            setTitle("WWW");
          }
        } catch (IOException ioex) {
          // An error from exec or from loading the page replaces the pane's content with the
          // exception message.
          _itemDisplay.setText("<html><body><pre>" + ioex.getMessage() + "</pre></body></html>");
        }
      
      }
    }
  }

  /**
   * Being static, it holds an explicit reference to the viewer whose popup menu it shows.
   */
  public static class PopupListener extends MouseAdapter {
    private final ItemViewer viewer;
    
    public PopupListener(ItemViewer viewer) {
      this.viewer = viewer;
    }
    
    public void mousePressed(MouseEvent e) {
        maybeShowPopup(e);
    }

    public void mouseReleased(MouseEvent e) {
        maybeShowPopup(e);
    }

    private void maybeShowPopup(MouseEvent e) {
        // Both press and release are checked because platforms differ in which of the two is the
        // popup trigger.
        if (e.isPopupTrigger()) {
          viewer._popupMenu.show(e.getComponent(),
                     e.getX(), e.getY());
        }
    }
  }
  
  public ItemViewer() {
      initComponents();
      // Set after initComponents, once the pane exists, so text set later is parsed as HTML.
      _itemDisplay.setContentType("text/html");
      // Each handler is registered for one property name only, and its field initializer has
      // already created it by the time this runs.
      addPropertyChangeListener("viewedItem", _newItemHandler);
      addPropertyChangeListener("page", _newPageHandler);
      _itemDisplay.addHyperlinkListener(new LinkHandler());
      _itemDisplay.addMouseListener(_popupListener);
  }
  
// <editor-fold defaultstate="collapsed" desc=" Generated Code ">//GEN-BEGIN:initComponents
  private void initComponents() {//GEN-BEGIN:initComponents
      _popupMenu = new javax.swing.JPopupMenu();
      _popupCopyMenuItem = new javax.swing.JMenuItem();
      jScrollPane1 = new javax.swing.JScrollPane();
      _itemDisplay = new javax.swing.JTextPane();
      jPanel1 = new javax.swing.JPanel();
      jLabel1 = new javax.swing.JLabel();
      _urlEntry = new javax.swing.JTextField();
      _printButton = new javax.swing.JButton();

      _popupCopyMenuItem.setIcon(new javax.swing.ImageIcon(getClass().getResource("/toolbarButtonGraphics/general/Copy16.gif")));
      _popupCopyMenuItem.setText("Copy");
      _popupCopyMenuItem.addActionListener(new java.awt.event.ActionListener() {
          public void actionPerformed(java.awt.event.ActionEvent evt) {
              _popupCopyMenuItemActionPerformed(evt);
          }
      });

      _popupMenu.add(_popupCopyMenuItem);

      setTitle("RSS Item Viewer");
      addWindowListener(new java.awt.event.WindowAdapter() {
          public void windowClosing(java.awt.event.WindowEvent evt) {
              exitForm(evt);
          }
      });

      // Keeping the pane read-only lets HTML hyperlinks deliver activation events to LinkHandler.
      _itemDisplay.setEditable(false);
      _itemDisplay.setPreferredSize(new java.awt.Dimension(750, 500));
      _itemDisplay.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
          public void propertyChange(java.beans.PropertyChangeEvent evt) {
              _itemDisplayPropertyChange(evt);
          }
      });

      jScrollPane1.setViewportView(_itemDisplay);

      getContentPane().add(jScrollPane1, java.awt.BorderLayout.CENTER);

      jPanel1.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

      jLabel1.setText("Current Page:");
      jPanel1.add(jLabel1);

      _urlEntry.setColumns(25);
      _urlEntry.setEditable(false);
      jPanel1.add(_urlEntry);

      _printButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/toolbarButtonGraphics/general/Print16.gif")));
      _printButton.setToolTipText("Print page");
      _printButton.setEnabled(false);
      _printButton.addActionListener(new java.awt.event.ActionListener() {
          public void actionPerformed(java.awt.event.ActionEvent evt) {
              _printButtonActionPerformed(evt);
          }
      });

      jPanel1.add(_printButton);

      getContentPane().add(jPanel1, java.awt.BorderLayout.NORTH);

      pack();
  }//GEN-END:initComponents

  private void _popupCopyMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event__popupCopyMenuItemActionPerformed
      _itemDisplay.copy();
  }//GEN-LAST:event__popupCopyMenuItemActionPerformed

  private void _printButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event__printButtonActionPerformed

      // getText yields the HTML source of the current document, which is sent to the default print
      // service as a text/html string with no extra attributes; a PrintException is only logged.
      String pageStream = _itemDisplay.getText();
      DocFlavor pageFlavor = DocFlavor.STRING.TEXT_HTML;
      PrintRequestAttributeSet attSet = new HashPrintRequestAttributeSet();
      SimpleDoc doc = new SimpleDoc(pageStream, pageFlavor, null);
      
      PrintService defPrintService = PrintServiceLookup.lookupDefaultPrintService();

      try {
          DocPrintJob job = defPrintService.createPrintJob();
          job.print(doc, attSet);
      } catch (PrintException pe) {
          pe.printStackTrace();
      }
  }//GEN-LAST:event__printButtonActionPerformed

  private void _itemDisplayPropertyChange(java.beans.PropertyChangeEvent evt) {//GEN-FIRST:event__itemDisplayPropertyChange
      // This listens on the pane, not on the frame, so it reacts whenever the pane's own page
      // changes. It is what first makes the window visible.
      if (evt.getPropertyName().equals("page")) {
          URL newUrl = (URL)evt.getNewValue();
          _urlEntry.setText(newUrl.toString());
          setVisible(true);
          toFront();
      }
  }//GEN-LAST:event__itemDisplayPropertyChange
    
  /** Close the viewer window */
  final void exitForm(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_exitForm
    dispose();
  }//GEN-LAST:event_exitForm
  
  /**
  * @param args the command line arguments
  */
  public static void main(String args[]) {
    // Opens an empty viewer; no page loads until setViewedItem is called.
    new ItemViewer().show();
  }
  
  private javax.swing.JTextPane _itemDisplay;
  private javax.swing.JMenuItem _popupCopyMenuItem;
  private javax.swing.JPopupMenu _popupMenu;
  private javax.swing.JButton _printButton;
  private javax.swing.JTextField _urlEntry;
  private javax.swing.JLabel jLabel1;
  private javax.swing.JPanel jPanel1;
  private javax.swing.JScrollPane jScrollPane1;
  // End of variables declaration//GEN-END:variables
  
  /////////////////// END GUI CODE //////////////////
  
  public RSSItem getViewedItem() {
    return viewedItem;
  }
  
  public void setViewedItem(RSSItem viewedItem) {
    RSSItem oldViewedItem = this.viewedItem;
    this.viewedItem = viewedItem;
    // Component.firePropertyChange sends nothing when the old and new values are equal and
    // non-null, so setting the same item again does not reload it.
    firePropertyChange("viewedItem", oldViewedItem, viewedItem);
  }
  
  public URL getPage() {
    return page;
  }
  
  public void setPage(URL page) {
    URL oldPage = this.page;
    this.page = page;
    // As with viewedItem, an equal URL fires no event; for example, clicking a link to the page
    // that is already set does not reload it.
    firePropertyChange("page", oldPage, page);
  }
  
  /////////////////// DATA ELEMENTS /////////////////
  
  private RSSItem viewedItem;
  private NewViewableItem _newItemHandler = new NewViewableItem();
  private URL page;
  private NewPageHandler _newPageHandler = new NewPageHandler();
  private PopupListener _popupListener = new PopupListener(this);
  
  /**
   * False by default, so pages load in the pane unless a caller turns on the external script path.
   */
  private boolean useIE = false;
  
  public boolean isUseIE() {
    return useIE;
  }
  
  public void setUseIE(boolean useIE) {
    this.useIE = useIE;
  }
}
