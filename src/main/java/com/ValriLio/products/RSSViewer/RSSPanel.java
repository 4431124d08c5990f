package com.ValriLio.products.RSSViewer;

import com.ValriLio.utils.gui.CellRendererWithTips;
import com.ValriLio.utils.gui.ToolTipable;
import com.ValriLio.utils.xml.rss.RSSDocument;
import com.ValriLio.utils.xml.rss.RSSItem;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyVetoException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JList;
import javax.swing.JPanel;

import org.xml.sax.SAXException;

/**
 * This attempts to display the contents of an RSSFeed. A couple of assumptions
 * are made within this class: the user wants display from the following fields:
 * <ul>
 * <li>lastBuildDate (RSS Element of RSSDocument objects)
 * <li>images/url (RSS Element)
 * <li>items (use description, publicationDate (RSS Elements))
 * <li>Merely displays these items.
 * </ul>
 */

public class RSSPanel extends JPanel
{

    /**
     * Creates new RSSPanel
     */
    public RSSPanel()
    {
        // initComponents must run first because the following lines use _scrollPane and
        // _mainPanel.
        initComponents();
        _scrollPane.setPreferredSize(_mainPanel.getSize());
        try
        {
            _document = new RSSDocument();
            // The handler is registered right after the document is created, so field changes
            // announced during later parses reach the labels and the list.
            _document.addPropertyChangeListener(_docChangeHandler);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        // The URL handler is added as a vetoable listener for every property and checks the
        // property name itself; as a bound listener it is limited to RSSUrl.
        this.addVetoableChangeListener(_urlChangeHandler);
        this.addPropertyChangeListener("RSSUrl", _urlChangeHandler);
    }


    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents()// GEN-BEGIN:initComponents
    {
        _mainPanel = new javax.swing.JPanel();
        _scrollPane = new javax.swing.JScrollPane();
        _itemList = new javax.swing.JList();
        jPanel3 = new javax.swing.JPanel();
        _copyrightLabel = new javax.swing.JLabel();
        jPanel2 = new javax.swing.JPanel();
        _iconPanel = new javax.swing.JPanel();
        _titleLabel = new javax.swing.JLabel();
        jPanel5 = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        _lastUpdatedLabel = new javax.swing.JLabel();

        setLayout(new java.awt.BorderLayout());

        // Keeps the scroll pane's preferred size in step with the main panel whenever the panel is
        // resized.
        _mainPanel.addComponentListener(new java.awt.event.ComponentAdapter()
        {
            public void componentResized(java.awt.event.ComponentEvent evt)
            {
                _mainPanelComponentResized(evt);
            }
        }
        );

        _scrollPane.setPreferredSize(_mainPanel.getPreferredSize());
        _itemList.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
        _itemList.setForeground(new java.awt.Color(102, 0, 255));
        // DocumentChangeHandler casts the model back to DefaultListModel to refill it, so this
        // model type is required.
        _itemList.setModel(new DefaultListModel());
        _itemList.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        // The renderer stripes odd rows on top of the inherited tooltip-aware rendering.
        _itemList.setCellRenderer(new RSSRenderer(this));
        _itemList.addKeyListener(new java.awt.event.KeyAdapter()
        {
            public void keyTyped(java.awt.event.KeyEvent evt)
            {
                _itemListKeyTyped(evt);
            }
        }
        );

        _itemList.addMouseListener(new java.awt.event.MouseAdapter()
        {
            public void mouseClicked(java.awt.event.MouseEvent evt)
            {
                _itemListMouseClicked(evt);
            }
        }
        );

        _scrollPane.setViewportView(_itemList);

        _mainPanel.add(_scrollPane);

        add(_mainPanel, java.awt.BorderLayout.CENTER);

        _copyrightLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.ITALIC, 12));
        _copyrightLabel.setForeground(new java.awt.Color(0, 153, 153));
        jPanel3.add(_copyrightLabel);

        add(jPanel3, java.awt.BorderLayout.SOUTH);

        // The header is a one-row, two-column grid: the title and icon on the left, the
        // last-updated labels on the right.
        jPanel2.setLayout(new java.awt.GridLayout(1, 2));

        _iconPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        _titleLabel.addMouseListener(new java.awt.event.MouseAdapter()
        {
            public void mouseClicked(java.awt.event.MouseEvent evt)
            {
                _titleLabelMouseClicked(evt);
            }
        }
        );

        _iconPanel.add(_titleLabel);

        jPanel2.add(_iconPanel);

        jPanel5.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));

        jLabel1.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 10));
        jLabel1.setForeground(new java.awt.Color(0, 153, 153));
        jLabel1.setText("Last Updated:");
        jPanel5.add(jLabel1);

        _lastUpdatedLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 10));
        _lastUpdatedLabel.setForeground(new java.awt.Color(0, 153, 153));
        jPanel5.add(_lastUpdatedLabel);

        jPanel2.add(jPanel5);

        add(jPanel2, java.awt.BorderLayout.NORTH);

    }//GEN-END:initComponents


    final void _itemListKeyTyped(java.awt.event.KeyEvent evt)//GEN-FIRST:event__itemListKeyTyped
    {//GEN-HEADEREND:event__itemListKeyTyped
        // Only the newline character commits the highlighted item; other keys are left to the
        // list's normal navigation.
        if (evt.getKeyChar() == '\n')
        {
            updateSelectedItem();
        }
    }//GEN-LAST:event__itemListKeyTyped


    final void _mainPanelComponentResized(java.awt.event.ComponentEvent evt)//GEN-FIRST:event__mainPanelComponentResized
    {//GEN-HEADEREND:event__mainPanelComponentResized
        // _mainPanel keeps JPanel's default FlowLayout, which sizes children by their preferred
        // size. The scroll pane's preferred size is therefore reset to the panel's new size so the
        // list fills it, and revalidate lays the panel out again.
        _scrollPane.setPreferredSize(_mainPanel.getSize());
        _mainPanel.revalidate();
    }//GEN-LAST:event__mainPanelComponentResized


    final void _titleLabelMouseClicked(java.awt.event.MouseEvent evt)//GEN-FIRST:event__titleLabelMouseClicked
    {//GEN-HEADEREND:event__titleLabelMouseClicked
        // Nothing happens until a viewer is set through setItemViewer. The page is the document's
        // URL, and a malformed value is only printed.
        if (itemViewer != null)
        {
            try
            {
                itemViewer.setPage(new URL(this.getDocument().getUrl()));
            }
            catch (MalformedURLException e)
            {
                e.printStackTrace();
            }
        }
    }//GEN-LAST:event__titleLabelMouseClicked


    /**
     * Turns the list's highlighted row into the selectedItem property. With no selection it
     * returns and the previous selectedItem stays. List entries are ItemWrapper objects, so the
     * cast unwraps them.
     */
    private void updateSelectedItem()
    {
        ItemWrapper wrapper = (ItemWrapper) _itemList.getSelectedValue();
        if (wrapper == null)
        {
            return;
        }
        RSSItem i = wrapper.getItem();
        this.setSelectedItem(i);
    }


    final void _itemListMouseClicked(java.awt.event.MouseEvent evt)//GEN-FIRST:event__itemListMouseClicked
    {//GEN-HEADEREND:event__itemListMouseClicked
        // A single click only moves the highlight and exactly two clicks commit it; a triple click
        // reports a count of 3 and is ignored.
        if (evt.getClickCount() == 2)
        {
            updateSelectedItem();
        }
    }//GEN-LAST:event__itemListMouseClicked


    public String getRSSUrl()
    {
        return this.RSSUrl;
    }


    public void setRSSUrl(String RSSUrl)
        throws PropertyVetoException
    {
        // The veto step runs before the field is assigned, so a failed download or parse in
        // UrlChangeHandler leaves RSSUrl unchanged and the PropertyVetoException reaches the
        // caller. The bean change support skips events whose old and new values are equal and
        // non-null, so setting the same URL again does not reload it.
        String oldRSSUrl = this.RSSUrl;
        fireVetoableChange("RSSUrl", oldRSSUrl, RSSUrl); // Throws PropertyVetoException
        this.RSSUrl = RSSUrl;
        firePropertyChange("RSSUrl", oldRSSUrl, RSSUrl);
    }


    public RSSDocument getDocument()
    {
        return this._document;
    }


    public RSSItem getSelectedItem()
    {
        return selectedItem;
    }


    public void setSelectedItem(RSSItem selectedItem)
    {
        // Published as a bound property so code holding the panel can follow which item was
        // committed. Setting the same non-null item again fires nothing.
        RSSItem oldSelectedItem = this.selectedItem;
        this.selectedItem = selectedItem;
        firePropertyChange("selectedItem", oldSelectedItem, selectedItem);
    }


    public void refresh()
        throws PropertyVetoException
    {
        // Clearing the URL to null first turns the second call into a real change, so the feed is
        // fetched and parsed again even though the URL is the same; the null step itself does no
        // fetch. If the reload is vetoed, the field has already been cleared, so it is restored to
        // the old URL before the veto is rethrown.
        String currentUrl = this.getRSSUrl();
        this.setRSSUrl(null);
        try
        {
            this.setRSSUrl(currentUrl);
        }
        catch (PropertyVetoException ex)
        {
            this.RSSUrl = currentUrl;
            throw ex;
        }
    }


    /**
     * The viewer receives the feed URL when the title is clicked; null turns that off.
     */
    public void setItemViewer(ItemViewer itemViewer)
    {
        this.itemViewer = itemViewer;
    }


    /**
     * Mirrors document fields into the header, the footer and the item list, choosing by property
     * name. Names it does not handle, including title, are ignored.
     */
    public class DocumentChangeHandler
        implements java.beans.PropertyChangeListener
    {
        /**
         * This method gets called when a bound property is changed.
         * 
         * @param evt A PropertyChangeEvent object describing the event source
         *            and the property that has changed.
         */
        public void propertyChange(java.beans.PropertyChangeEvent evt)
        {
            if (evt.getPropertyName().equals("lastBuildDate"))
            {
                String newBuildDate = (String) evt.getNewValue();
                // The build date is shown as given; a null value empties the label.
                _lastUpdatedLabel.setText(newBuildDate);
            }
            else if (evt.getPropertyName().equals("copyright"))
            {
                String newCopyright = (String) evt.getNewValue();
                if (newCopyright != null)
                {
                    _copyrightLabel.setText("<html>" + newCopyright);
                }
                else
                {
                    _copyrightLabel.setText("");
                }
            }
            else if (evt.getPropertyName().equals("description"))
            {
                // The feed description becomes the title's tooltip.
                _titleLabel.setToolTipText((String) evt.getNewValue());
            }
            else if (evt.getPropertyName().equals("imageUrl"))
            {
                try
                {
                    // A null image URL leaves any icon already on the title. The icon is loaded
                    // from the given URL, and a malformed value is only printed.
                    if (evt.getNewValue() != null)
                    {
                        _titleLabel.setIcon(new ImageIcon(new URL((String) evt.getNewValue())));
                    }
                }
                catch (MalformedURLException ex)
                {
                    ex.printStackTrace();
                }
            }
            else if (!evt.getPropertyName().equals("title"))
            {
                if (evt.getPropertyName().equals("itemList"))
                {
                    // The list is rebuilt from scratch for each new itemList, and each RSSItem is
                    // wrapped so the list can show HTML text and tooltips. A Vector of three items
                    // yields three rows.
                    DefaultListModel m = (DefaultListModel) _itemList.getModel();
                    m.removeAllElements(); // Clear the list model.
                    Vector newList = (Vector) evt.getNewValue();
                    Enumeration e = newList.elements();
                    while (e.hasMoreElements())
                    {
                        RSSItem item = (RSSItem) e.nextElement();
                        m.addElement(new ItemWrapper(item));
                    }
                }
            }
        }
    }


    /**
     * Fetches and parses during the veto step, so the panel only accepts a URL whose content
     * parsed. The bound-change method does nothing.
     */
    public class UrlChangeHandler
        implements java.beans.PropertyChangeListener, java.beans.VetoableChangeListener
    {
        /**
         * Holds the stream from the last fetch; it is reset to null for a null URL and after any
         * failure.
         */
        private InputStream _istream = null;

        /**
         * This method gets called when a constrained property is changed.
         * 
         * @param evt a PropertyChangeEvent object describing the event source
         *            and the property that has changed.
         * @exception PropertyVetoException indicates the receiver of this
         *                vetoable change event wishes to throw a veto
         */
        public void vetoableChange(java.beans.PropertyChangeEvent evt)
            throws PropertyVetoException
        {
            // A null new value, as in the first step of refresh, skips the fetch entirely. A
            // SAXException means the content could not be parsed as RSS. Any other exception, such
            // as a bad URL or an I/O error, is reported as a connection failure. Both become
            // vetoes that carry the event.
            if (evt.getPropertyName().equals("RSSUrl"))
            {
                try
                {
                    if (evt.getNewValue() != null)
                    {
                        URL url = new URL((String) evt.getNewValue());
                        URLConnection conn = url.openConnection();
                        this._istream = conn.getInputStream();
                        _document.parse(_istream);
                    }
                    else
                    {
                        _istream = null;
                    }
                }
                catch (SAXException parseException)
                {
                    _istream = null;
                    throw new PropertyVetoException("File at " + evt.getNewValue() + " is not an RSS file.", evt);
                }
                catch (Exception ex)
                {
                    _istream = null;
                    throw new PropertyVetoException("Could not open connection to RSS file (" + evt.getNewValue().toString() + "): " + ex.getMessage(), evt);
                }
            }
        }


        /**
         * This method gets called when a bound property is changed.
         * 
         * @param evt A PropertyChangeEvent object describing the event source
         *            and the property that has changed.
         */
        public void propertyChange(java.beans.PropertyChangeEvent evt)
        {
            if (evt.getPropertyName().equals("RSSUrl"))
            {
            }
        }
    }


    /**
     * Pairs an RSSItem with the HTML text and tooltip shown for it in the item list.
     * DocumentChangeHandler creates one per item, and updateSelectedItem unwraps it again.
     */
    public class ItemWrapper
        implements ToolTipable
    {
        private RSSItem item = null;


        public ItemWrapper(RSSItem i)
        {
            this.setItem(i);
        }


        public String getToolTipText()
        {
            // The description is wrapped in html tags so any markup in it is rendered inside the
            // tooltip.
            return "<html>" + this.item.getDescription() + "</html>";
        }


        public RSSItem getItem()
        {
            return this.item;
        }


        public void setItem(RSSItem item)
        {
            this.item = item;
        }


        public String toString()
        {
            // For an item with a publication date the text becomes <html>item text <font size="-2"
            // color="#cccccc">date</font></html>, with the date small and grey. Without a date,
            // only the item text is wrapped.
            String pubDate = item.getPublicationDate();
            String s = "<html>" + item.toString();
            if (pubDate != null)
            {
                s += " <font size=\"-2\" color=\"#cccccc\">" + item.getPublicationDate() + "</font>";
            }
            s += "</html>";
            return s;
        }
    }

    public static class RSSRenderer extends CellRendererWithTips
    {
        private final RSSPanel panel;


        public RSSRenderer(RSSPanel panel)
        {
            this.panel = panel;
        }


        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
        {
            Component retValue = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            // Odd indices get a pale yellow background. Row 3 gives 3 & 1 = 1 and is tinted; row 2
            // gives 0 and keeps the colour set by the parent renderer.
            if ((index & 1) == 1)
            {
                retValue.setBackground(new Color(0xFF, 0xFF, 0xCC));
            }
            return retValue;
        }
    }

    public static class PopupListener
        extends MouseAdapter
    {
        private final RSSPanel panel;


        public PopupListener(RSSPanel panel)
        {
            this.panel = panel;
        }


        public void mousePressed(MouseEvent e)
        {
            maybeShowPopup(e);
        }


        public void mouseReleased(MouseEvent e)
        {
            maybeShowPopup(e);
        }


        /**
         * Called on both press and release because platforms differ on which of the two events is
         * the popup trigger.
         */
        public void maybeShowPopup(MouseEvent e)
        {
            if (e.isPopupTrigger())
            {
                // The popup is anchored on the component under the cursor, using the item list's
                // coordinates.
                Component c = panel._itemList.getComponentAt(e.getX(), e.getY());
                if (c != null)
                {
                    System.out.println("c is of type " + c.getClass().toString());
                    panel.itemListPopup.show(c, e.getX(), e.getY());
                }
            }
        }
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JLabel _copyrightLabel;
    private javax.swing.JPanel _iconPanel;
    private javax.swing.JList _itemList;
    private javax.swing.JLabel _lastUpdatedLabel;
    private javax.swing.JPanel _mainPanel;
    private javax.swing.JScrollPane _scrollPane;
    private javax.swing.JLabel _titleLabel;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JPanel jPanel5;
    // End of variables declaration//GEN-END:variables

    private RSSDocument _document;
    /**
     * Assigned by setRSSUrl only after the veto step passes, and restored directly by refresh when
     * a reload is vetoed.
     */
    private String RSSUrl;
    /**
     * These handlers are field initialisers, which run before the constructor body, so they
     * already exist when the constructor registers them.
     */
    private DocumentChangeHandler _docChangeHandler = new DocumentChangeHandler();
    private UrlChangeHandler _urlChangeHandler = new UrlChangeHandler();
    private RSSItem selectedItem;
    private javax.swing.JPopupMenu itemListPopup;

    /**
     * Optional; while it is null, clicking the title does nothing.
     */
    private ItemViewer itemViewer = null;
}
