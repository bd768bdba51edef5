/*
 * Background writer that drains a shared queue of QueuedText items into a resource supplied by a
 * subclass through openResource, writeItem and closeResource. Producers add items to the pending
 * vector; run copies and clears it under its lock, writes the copy outside the lock, and waits up
 * to 100 ms when nothing arrived. Resource closing is attempted on every exit path, including
 * failures.
 */
package CyraLor;

import java.util.Calendar;
import java.util.Vector;

abstract class BufferedFlushTask implements Runnable
{
  protected static Object SLEEP_LOCK = new Object();

  protected String targetName;

  /**
   * Shared with producers; every access here synchronizes on this vector.
   */
  private Vector pending;

  /**
   * Volatile, so a stop call from another thread is seen by the loop without locking.
   */
  private volatile boolean stopped;

  private String description;


  public BufferedFlushTask(String description, String targetName, Vector pending)
  {
    this.description = description;
    this.targetName = targetName;
    this.pending = pending;
    this.stopped = false;
  }


  // Drains the queue until stopped, or until no data has arrived for two seconds.
  @Override
public void run()
  {
    Vector data;
    this.stopped = false;

    // Without a target nothing is opened, and the task ends at once, marked as stopped.
    if (ConfigUtils.isNullOrEmpty(this.targetName))
    {
      this.stopped = true;
      return;
    }
    try
    {
      openResource();
      boolean isStopping = false;
      // Deadline for the idle exit; it is pushed two seconds ahead after each pass that wrote
      // items.
      long lastDataMillis = now() + 2000L;

      do
      {
        if (this.stopped)
        {
          // A stop request is latched here and honoured only after one more drain, so items queued
          // before the stop are still written.
          isStopping = true;
        }

        synchronized (this.pending)
        {
          // Copying and clearing under the lock lets producers keep adding while the slower writes
          // run.
          data = (Vector) this.pending.clone();
          this.pending.clear();
        }

        int idx, pendingCount = data.size();


        // For example, if the last items were written at 10,000 ms, an empty queue seen after
        // 12,000 ms ends the loop.
        if (now() > lastDataMillis && pendingCount == 0)
        {
          break;
        }

        for (idx = 0; idx < pendingCount; idx++)
        {
          QueuedText stream = (QueuedText) data.get(idx);
          // The last flag is true only for the final item of this batch.
          writeItem(stream.getId(), stream.getText(), (idx == pendingCount - 1));
        }

        synchronized (this.pending)
        {
          if (this.stopped && isStopping)
          {
            break;
          }

          if (pendingCount == 0)
          {
            // Waiting on the vector while holding its lock lets a producer's notify cut the 100 ms
            // wait short.
            waitFor(this.pending, 100);
            continue;
          }
        }
        lastDataMillis = now() + 2000L;
      }
      while (true);
    }
    catch (Exception e)
    {
      // A failed open or write ends the task; the error is logged, not lost.
      ErrorLog.record(e);
    }
    finally
    {
      try
      {
        closeResource();
        this.stopped = true;
      }
      catch (Exception exception)
      {
      }
    }
  }


  public void stop()
  {
    this.stopped = true;
  }





  protected abstract void openResource() throws Exception;




  protected abstract void writeItem(int id, String text, boolean last) throws Exception;




  protected abstract void closeResource() throws Exception;




  protected String getDescription()
  {
    return this.description;
  }


  private static void waitFor(Object obj, int timeoutMs)
  {
    try
    {
      obj.wait(timeoutMs);
    }
    catch (InterruptedException e)
    {
      // An interruption is logged and treated like a timeout.
      ErrorLog.record(e);
    }
  }


  private static long now()
  {
    return Calendar.getInstance().getTimeInMillis();
  }
}
