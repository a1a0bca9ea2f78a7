/*
 * Checked exception whose message is the fault string; the fault code it is given is not stored.
 */
package unnamed;

/**
 * XML-RPC 故障异常，以故障信息作为异常消息。
 */
public final class FaultException extends Exception
{
	public FaultException(int faultCode, String faultString)
	{
		super(faultString);
	}
}
