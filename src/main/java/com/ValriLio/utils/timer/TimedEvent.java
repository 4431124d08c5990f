/*
 * Event passed to timer listeners, carrying the firing Timer as its source.
 */
package com.ValriLio.utils.timer;

import java.util.EventObject;

public class TimedEvent extends EventObject
{
  public TimedEvent(Timer src)
  {
    super(src);
  }
}
