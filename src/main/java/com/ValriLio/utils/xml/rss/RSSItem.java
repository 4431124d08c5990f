/*
 * Holds one feed item's title, publication date, description and URL as plain strings, each null
 * until its setter runs. The getters and setters do nothing else, and toString gives the title, so
 * it is null for an untitled item.
 */
package com.ValriLio.utils.xml.rss;

/**
 * One item of an RSS channel.
 */
public class RSSItem
{
  private String title = null;
  public String getTitle ()
  {
    return title;
  }

  public void setTitle (String title)
  {
    this.title = title;
  }

  private String publicationDate = null;
  public String getPublicationDate ()
  {
    return publicationDate;
  }

  public void setPublicationDate (String publicationDate)
  {
    this.publicationDate = publicationDate;
  }

  private String description = null;
  public String getDescription ()
  {
    return description;
  }

  public void setDescription (String description)
  {
    this.description = description;
  }

  private String url = null;
  public String getUrl ()
  {
    return url;
  }

  public void setUrl (String url)
  {
    this.url = url;
  }

  public String toString ()
  {
    return title;
  }
}
