package CyraLor;

/**
 * The connection's settings for reading and writing packets. The long-header packets here carry everything they
 * need themselves, so they read none.
 */
public class PacketSettings
{
}
