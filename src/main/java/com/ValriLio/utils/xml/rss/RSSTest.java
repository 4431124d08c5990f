/*
 * Runs one parse of a fixed local feed file as a manual check, closing the stream even when
 * parsing fails.
 */
package com.ValriLio.utils.xml.rss;

import java.io.File;
import java.io.FileInputStream;

public class RSSTest
{
  private static final String XML_PATH = "t:\\develop\\user01\\temp\\topstories.xml";

  public static void main (String[] args) throws Exception
  {
    FileInputStream input = new FileInputStream (new File (XML_PATH));
    RSSDocument doc = new RSSDocument ();
    try
    {
      doc.parse (input);
    }
    finally
    {
      input.close ();
    }
  }
}
