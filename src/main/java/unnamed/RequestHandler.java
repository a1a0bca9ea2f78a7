/*
 * Sends XML-RPC calls on a background thread and reports the outcome to the registered listeners.
 * execute records the command, picks the server URL and starts a worker thread. The worker sets
 * state to pending, starts a watcher thread, then makes the call and moves state to a final code.
 * The watcher polls state once a second, maps it to a result or an error string, and processResult
 * then calls onResult or onError on the watcher thread. state is the only handshake between the
 * two threads.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import unnamed.Strings.Localizer;

public final class RequestHandler {

    private XmlRpcClient transport;
    /**
     * Raw object returned by the call; listeners receive this object, not result.
     */
    private Object response;
    private Vector listeners;
    /**
     * Text form of response, used only to tell success apart from an empty reply.
     */
    private String result;
    /**
     * Message passed to onError; non-null together with a null result means failure.
     */
    private String error;
    // 0 fault, 1 network failure, 2 response received, 3 pending, 4 cancelled, 6 empty response
    public volatile byte state = 3;
    public String currentCommand;
    public static String translateCommand = "translation.translate";
    public static String sendCommand = "email.send";
    public static String updateDataCommand = "translation.updatedata";
    public static String activateCommand = "authentication.activate";
    public static String pauseCommand = "account.pause";
    public static String resumeCommand = "account.resume";


    /**
     * Registers the single listener and sets the shared AppContext.serverUrl to the "url" message;
     * execute may switch it again.
     */
    public RequestHandler(ResultListener listener) {
        super();
        this.listeners = new Vector();
        this.addListener(listener);
        AppContext.serverUrl = Localizer.messages.getString("url");
    }

    private void addListener(ResultListener l) {
        this.listeners.addElement(l);
    }

    /**
     * Returns at once, because the call and the watcher run on their own threads. The call sends
     * method, and onResult gets this handler's currentCommand, so another handler's execute changes
     * neither.
     */
    public final void execute(final String method, final Vector params) {
        currentCommand = method;
        // urlMode 1 picks the "urlDev" address and 0 the "url" one; any other value keeps whatever
        // serverUrl already holds.
        if (AppContext.urlMode == 1) {
            AppContext.serverUrl = Localizer.messages.getString("urlDev");
        } else if (AppContext.urlMode == 0) {
            AppContext.serverUrl = Localizer.messages.getString("url");
        }

        new Thread(new java.lang.Runnable() {
            public final void run() {
                try {
                    // state must be pending before the watcher starts. Otherwise a final code left
                    // by an earlier call would end the watcher's wait at once.
                    RequestHandler.this.state = 3;
                    RequestHandler.this.waitForResponse();
                    RequestHandler.this.transport = new XmlRpcClient(AppContext.serverUrl);
                    // Blocks until the server answers; a null reply counts as empty (6), not as
                    // success.
                    RequestHandler.this.response = RequestHandler.this.transport.execute(method, params);
                    if (RequestHandler.this.response != null) {
                        RequestHandler.this.state = 2;
                    } else {
                        AppContext.get().errorMessage = Localizer.messages.getString("networkError");
                        RequestHandler.this.state = 6;
                    }
                } catch (SecurityException se) {
                    AppContext.get().midlet.notifyDestroyed();
                } catch (FaultException e) {
                    AppContext.get().errorMessage = e.getMessage();
                    e.printStackTrace();
                    RequestHandler.this.state = 0;
                } catch (Exception e) {
                    e.printStackTrace();
                    AppContext.get().errorMessage = Localizer.messages.getString("networkError");
                    RequestHandler.this.state = 1;
                }
            }
        }).start();
        // The message is shown right after the thread starts; updateDataCommand shows none.
        if (translateCommand.equals(method)) {
            AppContext.get().showMessage(Localizer.messages.getString("translating"));
        } else if (sendCommand.equals(method)) {
            AppContext.get().showMessage(Localizer.messages.getString("sending"));
        } else if (activateCommand.equals(method)) {
            AppContext.get().showMessage(Localizer.messages.getString("initializing"));
        } else if (pauseCommand.equals(method)) {
            AppContext.get().showMessage(Localizer.messages.getString("pausing"));
        } else if (resumeCommand.equals(method)) {
            AppContext.get().showMessage(Localizer.messages.getString("resuming"));
        }
    }

    /**
     * Clears result and error, then polls state once a second. The loop runs while i is at most
     * 150, so it makes up to 151 checks, about 151 seconds, before mapping the final state. A
     * received reply becomes result, the other final codes become an error message, and a state
     * still at 3 is treated as a timeout with the transport closed.
     */
    private void waitForResponse() {
        this.error = null;
        this.result = null;
        new Thread(new java.lang.Runnable() {
            public final void run() {
                int i = 0;
                while ((RequestHandler.this.state == 3) && i <= 150) {
                    i++;
                    try {
                        Thread.sleep(1000L);
                    } catch (InterruptedException irex) {
                        irex.printStackTrace();
                    }
                }
                switch (RequestHandler.this.state) {
                    case 2: // response received
                        if (RequestHandler.this.response != null) {
                            if (RequestHandler.this.response instanceof Hashtable) {
                                Hashtable hash = (Hashtable) RequestHandler.this.response;
                                String res = null;
                                // A Hashtable counts as success whether or not it holds
                                // "sessionvalue"; without it, a fixed non-empty text keeps result
                                // non-null.
                                if ((res = (String) hash.get("sessionvalue")) != null) {
                                    RequestHandler.this.result = toUtf8(res);
                                } else {
                                    RequestHandler.this.result = "1234";
                                }
                            } else if (RequestHandler.this.response instanceof String) {
                                String resp = (String) RequestHandler.this.response;
                                RequestHandler.this.result = toUtf8(resp);
                            } else if (RequestHandler.this.response instanceof Boolean) {
                                String resp = ((Boolean) RequestHandler.this.response).booleanValue() ? "true" : "false";
                                RequestHandler.this.result = toUtf8(resp);
                            }
                        } else {
                            RequestHandler.this.error = Localizer.messages.getString("responseNull");
                        }
                        // Any other reply type leaves both result and error null, and
                        // processResult then notifies no one.
                        break;
                    case 0: // fault from the server
                    case 6: // empty response
                        RequestHandler.this.error = AppContext.get().errorMessage;
                        break;
                    case 1: // network failure
                        RequestHandler.this.error = AppContext.get().errorMessage;
                        break;
                    // Reached when the polling loop ran out while the call was still pending.
                    case 3: // still pending: timed out
                        RequestHandler.this.transport.close();
                        AppContext.get().errorMessage = Localizer.messages.getString("connectionTimeOut");
                        RequestHandler.this.error = AppContext.get().errorMessage;
                        break;
                    case 4: // cancelled
                        RequestHandler.this.transport.close();
                        AppContext.get().errorMessage = Localizer.messages.getString("transactionCancelled");
                        RequestHandler.this.error = Localizer.messages.getString("transactionCancelled");
                        break;
                    default:
                        break;
                }
                RequestHandler.this.processResult();
            }
        }).start();
    }

    /**
     * An empty result becomes the error "TRANS_SER_ERROR". One kind of callback fires when exactly
     * one of result and error is set; when both are null, no listener is called.
     */
    private void processResult() {
        if (this.result != null && this.result.length() <= 0) {
            this.error = "TRANS_SER_ERROR";
            this.result = null;
        }
        if ((this.error == null) && (this.result != null)) {
            this.notifyListeners(false);
        }
        if ((this.error != null) && (this.result == null)) {
            this.notifyListeners(true);
        }
    }

    /**
     * Runs on the watcher thread. Each onResult is guarded, so a failing listener does not stop
     * the others, and success then clears the status and refreshes the display. onError calls are
     * not guarded.
     */
    private void notifyListeners(boolean error) {
        if (error == true) {
            for (Enumeration e = this.listeners.elements(); e.hasMoreElements();) {
                ResultListener l = (ResultListener) e.nextElement();
                l.onError(this.error);
            }
        } else {
            for (Enumeration e = this.listeners.elements(); e.hasMoreElements();) {
                ResultListener l = (ResultListener) e.nextElement();
                try {
                    l.onResult(currentCommand, this.response);
                } catch (Exception er) {
                    er.printStackTrace();
                }
            }
            AppContext.get().setStatus("");
            AppContext.get().refresh();
        }
    }

    /**
     * Encodes src to UTF-8 bytes and decodes them back; if the encoding is unsupported, src is
     * returned unchanged. A null src throws NullPointerException.
     */
    public static String toUtf8(String src) {
        String dest = null;
        try {
            dest = new String(src.getBytes("UTF-8"), "UTF-8");
        } catch (UnsupportedEncodingException uex) {
            dest = src;
        }
        return dest;
    }
}
