package com.ValriLio.utils;

import java.util.Vector;

/**
 * Splits a string at a delimiter of any length.
 */
public class StringSplitter
{
  /**
   * @return the pieces between the delimiters, in order; none for an empty string
   */
  public static Vector splitString(String list, String delimiter)
  {
    Vector pieces = new Vector();
    if (list.length() == 0) {
      return pieces;
    }
    int start = 0;
    int end;
    while ((end = list.indexOf(delimiter, start)) >= 0) {
      pieces.addElement(list.substring(start, end));
      start = end + delimiter.length();
    }
    pieces.addElement(list.substring(start));
    return pieces;
  }
}
