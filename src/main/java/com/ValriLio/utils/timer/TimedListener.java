/*
 * Callback that a Timer invokes on each tick with a TimedEvent.
 */
package com.ValriLio.utils.timer;

import java.util.EventListener;

public interface TimedListener extends EventListener
{
  public void timedEvent(TimedEvent event);
}
