package unnamed;

/**
 * Texts and settings of res.properties by key; Strings.Localizer is the shared instance.
 */
public final class Localizer
{
	public static PropertyStore messages = Strings.resProps;

	public final String getString(String key)
	{
		return messages.getString(key);
	}
}
