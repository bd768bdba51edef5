/*
 * Gives each thread its own SessionContext slot; current returns the calling thread's value, which
 * starts as null.
 */
package CyraLor;

public final class ContextHolder
{
  private static ContextLocal holder = new ContextLocal();

  public static SessionContext current()
  {
    return (SessionContext)holder.get();
  }

  static class ContextLocal extends ThreadLocal
  {
    private ContextLocal()
    {
    }

    @Override
    public Object initialValue()
    {
      return null;
    }
  }
}
