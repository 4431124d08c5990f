/*
 * Parses an RSS feed into a DOM and copies channel fields and items into bean properties that
 * report changes to PropertyChangeListeners. Each parse call runs the document builder, then
 * setDocument walks the rss, channel, image and item elements and calls each setter in turn.
 * Listeners therefore see one event per changed property, with the item list last. Each item
 * becomes an RSSItem holding title, publication date, description and link, and a missing child
 * element yields null.
 */
package com.ValriLio.utils.xml.rss;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class RSSDocument
{
  private DocumentBuilder _docBuilder;

  /**
   * Throws ParserConfigurationException if the factory rejects one of the features set below or
   * cannot build a parser.
   */
  public RSSDocument() throws FactoryConfigurationError, ParserConfigurationException 
  {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    // do not resolve external entities or load external DTDs
    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    // Built once here and reused by both parse overloads.
    _docBuilder = factory.newDocumentBuilder ();
  }

  public void parse(InputStream stream) throws SAXException, IOException
  {
    setDocument (_docBuilder.parse (stream));
  }
 
  public void parse(InputSource source) throws SAXException, IOException
  {
    setDocument (_docBuilder.parse (source));
  }

  private Document document = null;

  public Document getDocument()
  {
    return document;
  }
 
  /**
   * Returns the text of the first descendant with the tag name at any depth, not only direct
   * children, reading just its first child node. For example, <title>News</title> gives News,
   * while <title/> or a missing element gives null. Because the search goes deep, a channel
   * without its own title would pick up the first item's title.
   */
  protected String getNodeValue (Element element,String tagName)
  {
    if (element == null)
      return null;
    Element child = (Element)(element.getElementsByTagName (tagName)).item(0);

    if (child == null)
      return null;
    Text text = (Text)(child.getChildNodes ()).item(0);
    if (text == null)
      return null;
    return text.getData ();
  }


  protected void setDocument (Document document) throws SAXException
  {
    Vector items = new Vector ();
    // Stored before the rss check, so getDocument returns the new DOM even when the SAXException
    // below is thrown.
    this.document = document;

    Element rssElement = (Element)(this.document.getElementsByTagName ("rss")).item(0);
    // A rejected document leaves every channel property and the item list from the previous parse
    // untouched.
    if (rssElement == null)
      throw new SAXException ("No rss element in the document");
    Element channel = (Element)(rssElement.getElementsByTagName ("channel")).item(0);

    // getAttribute gives an empty string, not null, when the version attribute is absent.
    setVersion (rssElement.getAttribute ("version"));


    setDescription(getNodeValue(channel,"description"));

    setLanguage(getNodeValue(channel,"language"));

    setLastBuildDate(getNodeValue(channel,"lastBuildDate"));

    setTitle(getNodeValue(channel,"title"));

    setUrl(getNodeValue(channel,"link"));

    setCopyright(getNodeValue(channel,"copyright"));

    // A feed without an image passes null to getNodeValue, so the image URL becomes null.
    Element image = (Element)(channel.getElementsByTagName ("image")).item(0);
    setImageUrl(getNodeValue(image,"url"));

    // Items are gathered from any depth under channel, in document order.
    NodeList elementsByTagName = channel.getElementsByTagName ("item");
    for (int i = 0; i < elementsByTagName.getLength (); i++)
    {
      Element itemElement = (Element)elementsByTagName.item(i);
      RSSItem item = new RSSItem ();
      item.setTitle(getNodeValue (itemElement,"title"));
      item.setPublicationDate(getNodeValue (itemElement,"pubDate"));
      item.setDescription(getNodeValue (itemElement,"description"));
      item.setUrl(getNodeValue (itemElement,"link"));
      items.addElement (item);
    }
    // The list is swapped in whole at the end, so listeners get a single itemList event holding
    // the old and new vectors.
    setItemList(items);
  }

  /**
   * PropertyChangeSupport fires only when the old and new values differ, so re-parsing an
   * identical feed may notify nothing for unchanged strings.
   */
  private PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);
  public void addPropertyChangeListener (PropertyChangeListener listener)
  {
     propertyChangeSupport.addPropertyChangeListener (listener);
  }

  public  void removePropertyChangeListener (PropertyChangeListener listener)
  {
     propertyChangeSupport.removePropertyChangeListener (listener);
  }

  private String copyright = null;
  public String getCopyright ()
  {
    return copyright;
  }

  public void setCopyright (String copyright)
  {
    String oldCopyright = this.copyright;
    this.copyright = copyright;
    propertyChangeSupport.firePropertyChange("copyright", oldCopyright, copyright);
  }

  private String description = null;
  public String getDescription ()
  {
    return description;
  }

  public void setDescription (String description)
  {
    String oldDescription = this.description;
    this.description = description;
    propertyChangeSupport.firePropertyChange("description", oldDescription, description);
  }

  private String imageUrl = null;
  public String getImageUrl ()
  {
    return imageUrl;
  }

  public void setImageUrl (String image)
  {
    String oldImageUrl = this.imageUrl;
    this.imageUrl = image;
    propertyChangeSupport.firePropertyChange("imageUrl", oldImageUrl, image);
  }

  private Vector itemList = new Vector ();
  /**
   * Returns the stored vector itself, so changes made through it fire no event.
   */
  public Vector getItemList ()
  {
    return itemList;
  }

  public void setItemList (Vector items)
  {
    Vector oldItemList = this.itemList;
    this.itemList = items;
    propertyChangeSupport.firePropertyChange("itemList", oldItemList, items);
  }

  private String language = null;
  public String getLanguage ()
  {
    return language;
  }

  public void setLanguage (String language)
  {
    String oldLanguage = this.language;
    this.language = language;
    propertyChangeSupport.firePropertyChange("language", oldLanguage, language);
  }

  private String lastBuildDate = null;
  public String getLastBuildDate ()
  {
    return lastBuildDate;
  }

  public void setLastBuildDate (String lastBuildDate)
  {
    String oldLastBuildDate = this.lastBuildDate;
    this.lastBuildDate = lastBuildDate;
    propertyChangeSupport.firePropertyChange("lastBuildDate", oldLastBuildDate, lastBuildDate);
  }

  private String title = null;
  public String getTitle ()
  {
    return title;
  }

  public void setTitle (String title)
  {
    String oldTitle = this.title;
    this.title = title;
    propertyChangeSupport.firePropertyChange("title", oldTitle, title);
  }

  private String url = null;
  public String getUrl ()
  {
    return url;
  }

  public void setUrl (String url)
  {
    String oldUrl = this.url;
    this.url = url;
    propertyChangeSupport.firePropertyChange("url", oldUrl, url);
  }

  private String version = null;
  public String getVersion ()
  {
    return version;
  }

  public void setVersion (String version)
  {
    String oldVersion = this.version;
    this.version = version;
    propertyChangeSupport.firePropertyChange("version", oldVersion, version);
  }

}
