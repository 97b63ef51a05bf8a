/*
 * Shared state for the command handler, the suggestion API and the view, kept in a lazily created
 * singleton: the caller tag, the API input, the page-loading flag and the server URL read from
 * preferences. Callers set the tag, and for API calls the input, before showing the view. The view
 * checks the server with getURLActiveStatus and calls getPostScript from its page-load listener.
 */
package com.bosch.citi.lite.client.util;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.logging.Level;

import org.eclipse.core.runtime.Platform;

public class CITIUtil {



    private static CITIUtil instance = null;
    /**
     * False until the view's first completed page load; askSuggestion sets it back to false before
     * reopening the view.
     */
    private boolean citiPageLoadingStatus;
    private String logDetailJson;
    /**
     * Expected to be NATIVE_METHOD or API_METHOD; null or any other value makes getPostScript
     * return an empty string.
     */
    private String calledFrom;
    private String apiInput;
    private String citiURL = "";

    private CITIUtil() {
        // The URL preference is read only here, so later preference changes reach citiURL only
        // through setCitiURL.
        citiURL = getInstanceValue();
        citiPageLoadingStatus = false;
    }

    public String getApiInput() {
        return apiInput;
    }

    public void setApiInput(String apiInput) {
        this.apiInput = apiInput;
    }

    public String getCalledFrom() {
        return calledFrom;
    }

    public void setCalledFrom(String calledFrom) {
        this.calledFrom = calledFrom;
    }

    public String getLogDetailJson() {
        return logDetailJson;
    }

    public void setLogDetailJson(String logDetailJson) {
        this.logDetailJson = logDetailJson;
    }

    public void setCitiPageLoadingStatus(boolean status) {
        this.citiPageLoadingStatus = status;
    }

    public boolean isCitiPageLoadingStatus() {
        return this.citiPageLoadingStatus;
    }

    public static CITIUtil getInstance() {
        if (instance == null) {
            instance = new CITIUtil();
        }
        return instance;
    }

    /**
     * Returns true only for status 200; a redirect such as 301, any other code, or any exception
     * gives false, and exceptions are logged at FINE.
     */
    public boolean getURLActiveStatus() throws IOException {
        boolean result = false;
        int code = HttpURLConnection.HTTP_OK;
        try {
            // An empty URL preference makes the URL constructor throw MalformedURLException, which
            // the catch turns into false.
            URL siteURL = new URL(getCitiURL());
            HttpURLConnection connection = (HttpURLConnection) siteURL.openConnection();
            connection.setRequestMethod("HEAD");
            // A 3000 ms limit on connecting and on reading the answer keeps the view from blocking
            // long when the server is down or does not answer.
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(3000);
            connection.connect();
            code = connection.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                result = true;
            }
        } catch (Exception e) {
            CITILogger.LOGGER.log(Level.FINE, "Exception occured", e);
        }
        return result;
    }

    private String getInstanceValue() {
        // Looks the key up with the default scope order and falls back to an empty string when it
        // is unset.
        return Platform.getPreferencesService().getString("com.bosch.citi.lite.client",
                "INSTANCE_URL", "", null);
    }

    private String getInvokeMessage() {
        return Platform.getPreferencesService().getString("com.bosch.citi.lite.client",
                "INVOKE_MSG", "", null);
    }

    private String getAPIInvokeMessage() {
        return Platform.getPreferencesService().getString("com.bosch.citi.lite.client",
                "API_INVOKE_MSG", "", null);
    }

    public void setCitiURL(String citiURL) {
        this.citiURL = citiURL;
    }

    public String getCitiURL() {
        return citiURL;
    }

    // Builds the script that passes the initial message to the bot page.
    public String getPostScript() {
        String postScript = "";
        // The API message comes from apiInput, while the native one comes from preferences; for
        // input He said "hi" the script is sayToBot("He said \"hi\"");
        if (CITIConstants.NATIVE_METHOD.equals(getInstance().getCalledFrom())) {
            postScript = new StringBuilder("sayToBot(\"").append(escapeForScript(getInstance().getInvokeMessage())).append("\");")
                    .toString();
        } else if (CITIConstants.API_METHOD.equals(getInstance().getCalledFrom())) {
            postScript = new StringBuilder("sayToBot(\"").append(escapeForScript(getInstance().getApiInput())).append("\");")
                    .toString();
        }
        return postScript;
    }

    // Escapes text for use inside a double-quoted JavaScript string literal.
    private static String escapeForScript(String text) {
        if (text == null) {
            // The unquoted word is placed between quotes by getPostScript, so a null message is
            // sent as the text null.
            return "null";
        }
        // Backslashes are doubled first so those added by later replacements are not doubled
        // again; "</" becomes "<\/" so the text cannot end an enclosing script element.
        return text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\r", "\\r").replace("\n", "\\n")
                .replace("</", "<\\/");
    }

}
