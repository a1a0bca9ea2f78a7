/*
 * Holds the application's shared property stores and menu label texts, all loaded when the class
 * is first initialised. The three stores read their resources at that point. The static block then
 * copies label texts from the res.properties store into public fields, and Localizer looks up keys
 * in that same store.
 */
package unnamed;

/**
 * Strings类
 * 在该类中初始化PropertyStore开始，资源文件就装入到内存中，其实类似于一个ini文件，
 * 提供使用键来访问值的方式，获取各种资源值。
 */
public final class Strings
{
	// 资源文件
	public static PropertyStore resProps = new PropertyStore("res.properties");

	public static PropertyStore langProps = new PropertyStore(
			"languages.properties");

	public static PropertyStore pairProps = new PropertyStore(
			"languagepair.properties");

	/**
	 * Static initialisers run in the order they appear, so resProps must be declared before this
	 * line and before the block below, which both read it.
	 */
	public static String defaultLabel = resProps.getString("o0");

	// Menu
	public static String menuText;

	public static String m4Label;

	public static String infoLabel;

	public static String m0Label;

	public static String mailLabel;

	public static String emailAddressLabel;

	public static String optionsLabel;

	public static String dictionaryLabel;

	public static String emailAddressHint;

	public static String last10Label;

	static
	{// 静态变量及对象，
		// 菜单
		menuText = resProps.getString("menu");

		m4Label = resProps.getString("m4");

		infoLabel = resProps.getString("o3");

		m0Label = resProps.getString("m0");

		mailLabel = resProps.getString("m2");

		emailAddressLabel = resProps.getString("emailAddress");
		optionsLabel = resProps.getString("m3");

		dictionaryLabel = resProps.getString("dictionary");

		// This reads the same key as emailAddressLabel, so both fields hold the same text.
		emailAddressHint = resProps.getString("emailAddress");

		last10Label = resProps.getString("last10msgs");
	}

	/**
	 * Texts and settings of res.properties by key.
	 */
	public static final class Localizer
	{
		public static PropertyStore messages = resProps;

		public static String getString(String key)
		{
			return messages.getString(key);
		}
	}
}
