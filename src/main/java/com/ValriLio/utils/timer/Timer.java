/*
 * Fires TimedEvents to registered listeners from a background thread after a delay in
 * milliseconds, once or repeatedly. start() launches a TimerThread, and stop() clears the
 * reference and interrupts that thread. Each thread checks whether it is still the timer's current
 * thread before notifying, so a stopped or replaced thread exits without firing. Listeners run on
 * the timer thread, not on the caller's.
 */
package com.ValriLio.utils.timer;

import java.util.Enumeration;
import java.util.Vector;

public class Timer
{
  private Vector _listeners;

  public Timer()
  {
    _listeners = new Vector();
    _delay = 0;
  }

  public Timer(int d)
  {
    _listeners = new Vector();
    _delay = d;
  }

  public Timer(int d,boolean r)
  {
    _listeners = new Vector ();
    _delay = d;
    this.repeatable = r;
  }

  public int getDelay()
  {
    return _delay;
  }

  /**
   * Changing the delay stops any running thread; start() must be called again for the new delay to
   * apply.
   */
  public void setDelay(int d)
  {
    stop();
    _delay = d;
  }

  public void addTimedListener(TimedListener l)
  {
    _listeners.addElement(l);
  }

  public void removeTimedListener(TimedListener l)
  {
    _listeners.remove(l);
  }

  private static class TimerThread extends Thread
  {
    private final Timer timer;

    private TimerThread(Timer timer)
    {
      this.timer = timer;
    }

    public void run()
    {
      do
      {
         try
         {
          sleep (timer.getDelay());
        }
        catch (InterruptedException ex)
        {}
        // An interrupt from stop() ends the sleep early, and this identity check then makes the
        // stale thread return without firing.
        if (timer._timerThread != this)
        {
          return;
        }
        Enumeration e = timer._listeners.elements();
        // One event object is built per tick and shared by every listener notified on that tick.
        TimedEvent evt = new TimedEvent(timer);
        while (e.hasMoreElements())
        {
          TimedListener l = (TimedListener)e.nextElement();
          l.timedEvent(evt);
        }
      }
      // keep repeating only while this thread is still the timer's active thread
      while (timer.isRepeatable() && timer._timerThread == this);
    }
  }

  /**
   * Created but not started, so the first start() can use it directly without replacing it.
   */
  private volatile TimerThread _timerThread = new TimerThread(this);
  private int    _delay;
  public void start()
  {
    // A Thread can be started only once, so a null thread or one past NEW is stopped and replaced
    // by a fresh one.
    if (_timerThread == null || _timerThread.getState() != Thread.State.NEW)
    {
      stop();
      _timerThread = new TimerThread(this);
    }
    _timerThread.start();
  }

  public void stop()
  {
     Thread stopped = _timerThread;
     _timerThread = null;
     if (stopped != null)
     {
       stopped.interrupt();
     }
  }

  private boolean repeatable = false;
  public boolean isRepeatable ()
  {
    return repeatable;
  }

  public void setRepeatable (boolean repeatable)
  {
    this.repeatable = repeatable;
  }
}
