/*
 * Wraps JDK calls for time, threads, name lookup, maps, sockets and files as static helpers, and
 * adds a few of its own: address lookup filtered by IP family, a file move that falls back from
 * rename to copy-and-delete, and a path join that normalizes separators. Depending on the method,
 * a lookup failure becomes a ProtocolException or a fallback value such as false or an empty
 * string. A null socket or server socket gives 0 or an empty string instead of failing.
 */
package CyraLor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

/**
 * Static helpers for time, threads, host names, maps, sockets and files.
 */
class CoreUtils
{
    public static long currentTimeMillis()
    {
        return System.currentTimeMillis();
    }

    public static void copyBytes(byte[] src, int srcPos, byte[] dst, int dstPos, int length)
    {
        System.arraycopy(src, srcPos, dst, dstPos, length);
    }

    public static Thread currentThread()
    {
        return Thread.currentThread();
    }

    /**
     * The caller must already hold o's monitor, or Java throws IllegalMonitorStateException; the
     * same holds for waitFor.
     */
    public static void notifyAllWaiters(Object o)
    {
        o.notifyAll();
    }

    public static void waitFor(Object o, int millis)
    {
        // An interrupt ends the wait early and the exception is swallowed, so callers cannot tell
        // it from a timeout except through the flag below.
        try { o.wait(millis); } catch (InterruptedException e) {
            // The interrupt is recorded in InterruptFlags.interrupted only when trackInterrupts
            // currently holds true; otherwise no trace of it remains here.
            if (InterruptFlags.trackInterrupts.get().booleanValue()) { InterruptFlags.interrupted.set(true); }
        }
    }

    public static String localHostName() throws ProtocolException
    {
        try { return InetAddress.getLocalHost().getHostName(); } catch (UnknownHostException e) { throw new ProtocolException(e); }
    }

    public static boolean isIpv6Address(InetAddress addr)
    {
        return addr instanceof Inet6Address;
    }

    public static boolean isIpv6Host(String host)
    {
        // Any failure to resolve the host, including an unknown name, is reported as false, not as
        // an error.
        try { return InetAddress.getByName(host) instanceof Inet6Address; } catch (Exception e) { return false; }
    }

    /**
     * Returns the first address of the requested family in the order getAllByName gives them. A
     * failed lookup is wrapped in a ProtocolException.
     */
    public static InetAddress resolveAddress(String hostName, boolean ipv6)
    {
        InetAddress[] addresses = null;
        try
        {
            addresses = InetAddress.getAllByName(hostName);
        }
        catch (Exception e)
        {
            throw new ProtocolException(e);
        }
        for (int i = 0; i < addresses.length; i++)
        {
            if (ipv6 && isIpv6Address(addresses[i]))
            {
                return addresses[i];
            }
            if (!ipv6 && !isIpv6Address(addresses[i]))
            {
                return addresses[i];
            }
        }
        // Reached when the name resolves but no address of the wanted family exists; the message
        // names the family and the host.
        throw new ProtocolException(0, ("Could not detect an IPv" + (ipv6 ? "6" : "4") + " address for hostname \"") + hostName + "\".");
    }

    public static String resolveHostAddress(String hostName, boolean ipv6) throws ProtocolException
    {
        return resolveAddress(hostName, ipv6).getHostAddress();
    }

    /**
     * Returns InetAddress.toString for every resolved address, which has the form
     * "hostname/literal". Any failure yields a one-element array holding an empty string, not an
     * empty array.
     */
    public static String[] resolveAllAddresses(String hostName)
    {
        String[] result = new String[]{""};
        try
        {
            InetAddress[] addresses = null;
            addresses = InetAddress.getAllByName(hostName);
            if (addresses.length > 0)
            {
                result = new String[addresses.length];
            }
            for (int i = 0; i < addresses.length; i++)
            {
                result[i] = addresses[i].toString();
            }
        }
        catch (Exception e)
        {
            result = new String[]{""};
        }
        return result;
    }

    /**
     * Looks up the local host name first and then resolves that name for the wanted family, so
     * both steps can throw ProtocolException.
     */
    public static String localHostAddress(boolean ipv6) throws ProtocolException
    {
        return resolveHostAddress(localHostName(), ipv6);
    }

    public static String localIpv4Address()
    {
        return localHostAddress(false);
    }

    public static Object mapGet(Map map, Object key) { return map.get(key); }
    public static void mapPut(Map map, Object key, Object value) { map.put(key, value); }
    public static void mapRemove(Map map, Object key) { map.remove(key); }
    public static boolean mapContainsKey(Map map, Object key) { return map.containsKey(key); }
    public static KeyEnumeration mapKeyIterator(Map map)
    {
        // iterate over a copy so that concurrent changes to the table do not interfere
        if (map instanceof Hashtable)
        {
            // Only a Hashtable is cloned; the keys of any other Map are iterated live, so changes
            // made to it during iteration reach the iterator.
            map = (Map) ((Hashtable)map).clone();
        }
        Set keySet = map.keySet();
        return iteratorOf(keySet);
    }
    public static KeyEnumeration iteratorOf(final Collection c)
    {
        return new IteratorEnumeration(c.iterator());
    }
    public static int mapSize(Map map) { return map.size(); }

    public static int serverPort(ServerSocket server)
    {
        // A null server gives port 0 instead of a NullPointerException; serverHostAddress likewise
        // gives an empty string.
        if (server == null) { return 0; }
        return server.getLocalPort();
    }

    public static String serverHostAddress(ServerSocket server)
    {
        if (server == null) { return ""; }
        return server.getInetAddress().getHostAddress();
    }

    public static boolean moveFile(File sourceFile, File targetFile)
    {
        return moveFileByPath(sourceFile.getAbsolutePath(), targetFile.getAbsolutePath());
    }

    /**
     * An existing directory as target means "move into it under the source's own name"; any other
     * target path is the new file name.
     */
    public static boolean moveFileByPath(String sourceFile, String targetFile)
    {
        File f = new File(targetFile);
        File sf = new File(sourceFile);
        boolean rename = false;
        if (f.isDirectory())
        {
            rename = sf.renameTo(new File(f, sf.getName()));
        }
        else
        {
            rename = sf.renameTo(f);
        }
        // The copy-and-delete fallback runs only when renameTo returns false.
        if (!rename)
        {
            // rename failed, fall back to copy and delete
            FileInputStream fis = null;
            FileOutputStream fos = null;
            try
            {
                fis = new FileInputStream(sf);
                // Into a directory, the copy keeps the file's name, as the rename does.
                fos = new FileOutputStream(f.isDirectory() ? new File(f, sf.getName()) : f);
                byte[] buf = new byte[4096];
                int numRead;
                while ((numRead = fis.read(buf)) != -1)
                    fos.write(buf, 0, numRead);
                // The result is true only if the source is deleted after a complete copy; if the
                // delete fails, the method returns false even though the target has been written.
                rename = sf.delete();
            }
            catch (Exception e)
            {
                rename = false;
            }
            finally
            {
                try { if (fis != null) fis.close(); } catch (IOException ioe) {}
                try { if (fos != null) fos.close(); } catch (IOException ioe) {}
            }
        }
        // False covers a failed rename whose fallback also failed, any exception during the copy,
        // and a failed delete of the source.
        return rename;
    }

    public static String joinPath(String basePath, String relativePath)
    {
        // An empty or null base returns relativePath untouched, and an empty relative part returns
        // basePath untouched; neither early return converts separators.
        if (basePath == null || basePath.length() == 0)
        {
            return relativePath;
        }

        if (relativePath == null || relativePath.length() == 0)
        {
            return basePath;
        }

        // A relative part starting with either slash is taken as absolute and returned as it is,
        // ignoring the base.
        if (relativePath.startsWith("\\") || relativePath.startsWith("/"))
        {
            return relativePath;
        }

        basePath = basePath.replaceAll("\\\\", "/");
        relativePath = relativePath.replaceAll("\\\\", "/");
        String combinedPath = basePath;

        if (!combinedPath.endsWith("/"))
        {
            combinedPath += "/";
        }

        combinedPath += relativePath;
        // After joining with "/", every "/" is swapped for the platform separator, which is
        // escaped so a backslash survives as a regex replacement. Example: base "C:\data" and
        // relative "logs\a.txt" give "C:\data\logs\a.txt" on Windows and "C:/data/logs/a.txt"
        // where the separator is "/".
        combinedPath = combinedPath.replaceAll("/", File.separator.replaceAll("\\\\", "\\\\\\\\"));
        return combinedPath;
    }

    public static String socketHostAddress(Socket socket)
    {
        // A null socket gives an empty address; socketPort gives 0 in the same case.
        if (socket == null) { return ""; }
        return socket.getInetAddress().getHostAddress();
    }

    public static int socketPort(Socket socket)
    {
        if (socket == null) { return 0; }
        return socket.getPort();
    }

    public static boolean fileExists(String fileName)
    {
        // Any exception during the check, such as a security refusal, counts as the file not
        // existing.
        try { return new File(fileName).exists(); } catch (Exception e) { return false; }
    }

    public static BufferedReader bufferedReaderFor(InputStream inputStream, String charset)
    {
        BufferedReader rd = null;
        InputStreamReader isr;
        // An unknown charset name falls back to the platform default charset rather than failing.
        try { isr = new InputStreamReader(inputStream, charset); }
        catch (UnsupportedEncodingException e) { isr = new InputStreamReader(inputStream); }
        rd = new BufferedReader(isr);
        return rd;
    }
}
