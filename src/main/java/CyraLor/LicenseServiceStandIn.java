package CyraLor;

/**
 * Stand-in for the licensing service that the hidden SYS_ACTIVATELICENSE and SYS_INSTALLTRIALLICENSE procedures
 * (op coreInstallLicense) would reach; that service cannot be had here. It refuses every request: no licence or
 * trial is ever installed, and nothing passes a licence check through it.
 */
public final class LicenseServiceStandIn
{
	private LicenseServiceStandIn()
	{
	}

	/**
	 * Always throws, so no caller returns from here with a licence or trial installed.
	 */
	public static void install(OperationContext context) throws ConnectorException
	{
		throw new ConnectorException("The licensing service refused the request: no licence was installed.");
	}
}
