package unnamed;

/**
 * Translates a text at once, under the current choice of languages and dictionary.
 */
public final class Translator {
  public static String translate(String text) throws Exception {
    AppContext context=AppContext.get();
    return (String)new XmlRpcClient(AppNavigator.serverUrl).execute(RequestHandler.translateCommand,
        AppContext.params(new String[]{text,context.source,context.target,context.dictionary}));
  }
}
