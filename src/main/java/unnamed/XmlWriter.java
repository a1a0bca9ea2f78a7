package unnamed;

import org.kxml2.io.KXmlSerializer;

/**
 * Serializer that XmlRpcClient writes requests with.
 */
public final class XmlWriter extends KXmlSerializer
{
}
