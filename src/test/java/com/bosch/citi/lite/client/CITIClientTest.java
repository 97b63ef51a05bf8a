/*
 * Starts a Python HTTP server on a free loopback port that serves stubs/, points the plug-in's
 * shared URL setting at it, and drives the plug-in through its command, suggestion API and view.
 * Each check reads what the embedded browser page shows through lastSaid, which polls the newest
 * pre element while pumping the SWT event loop. The URL lives in a singleton that several tests
 * overwrite, so each test sets the URL it needs. After each test the view is hidden so the next
 * one opens it fresh.
 */
package com.bosch.citi.lite.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bosch.citi.lite.client.api.CITISuggestionAPI;
import com.bosch.citi.lite.client.util.CITIConstants;
import com.bosch.citi.lite.client.util.CITIUtil;

import java.net.ServerSocket;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs the plug-in's jobs in the workbench against the stand-in bot page from stubs/.
 */
public class CITIClientTest {

    private static Process bot;
    private static String botURL;

    @BeforeClass
    public static void startBot() throws Exception {
        // The port comes from binding port 0 and releasing it; the server then binds that same
        // number.
        int port = freePort();
        // The build runs the tests in the project root, where stubs/ holds the stand-in bot page.
        bot = new ProcessBuilder("python3", "-m", "http.server", String.valueOf(port), "-b", "127.0.0.1", "-d", "stubs")
                .start();
        botURL = "http://127.0.0.1:" + port + "/";
        CITIUtil.getInstance().setCitiURL(botURL);
        // Polls up to 100 times at 100 ms, about 10 s, for the page to answer; if it never does,
        // setup still continues and the tests fail later.
        for (int i = 0; i < 100 && !CITIUtil.getInstance().getURLActiveStatus(); i++) {
            Thread.sleep(100);
        }
    }

    @AfterClass
    public static void stopBot() {
        bot.destroy();
    }

    @After
    public void closeView() {
        // findView returns null when the view is not open, so nothing is hidden then.
        IViewPart view = page().findView(CITIConstants.CITI_VIEW_ID);
        if (view != null) {
            page().hideView(view);
        }
    }

    @Test
    public void commandShowsInvokeMessage() throws Exception {
        // JUnit 4 fixes no test order, and urlCheck and offlineShowsGrayLogo leave other URLs in
        // the singleton.
        CITIUtil.getInstance().setCitiURL(botURL);
        CITIUtil.getInstance().setCitiPageLoadingStatus(false);
        PlatformUI.getWorkbench().getService(IHandlerService.class)
                .executeCommand("com.bosch.citi.lite.client.openView", null);
        assertEquals("Hello CITI", lastSaid());
    }

    @Test
    public void askSuggestionSendsErrorInfo() throws Exception {
        CITIUtil.getInstance().setCitiURL(botURL);
        // Quotes, a backslash, a newline and a closing script tag check that the text reaches the
        // page unchanged.
        String errorInfo = "Error: \"x\" in C:\\tmp\nat </script>";
        CITISuggestionAPI.getInstance().askSuggestion(errorInfo);
        assertEquals(errorInfo, lastSaid());
        // The view is open and its page loaded: the next input must still reach the page.
        CITISuggestionAPI.getInstance().askSuggestion("second");
        assertEquals("second", lastSaid());
    }

    @Test
    public void offlineShowsGrayLogo() throws Exception {
        // A freshly freed port with no server behind it makes the URL offline.
        CITIUtil.getInstance().setCitiURL("http://127.0.0.1:" + freePort() + "/");
        page().showView(CITIConstants.CITI_VIEW_ID);
        Composite logo = find(shell(), Composite.class, true);
        // Offline, the view shows an image-backed Composite and creates no Browser.
        assertNull(find(shell(), Browser.class, false));
        ImageData data = logo.getBackgroundImage().getImageData();
        assertEquals(500, data.width);
        assertEquals(500, data.height);
        // Samples a 10 by 10 grid, one pixel every 50 px; each sample needs equal red, green and
        // blue, which means gray.
        for (int x = 0; x < data.width; x += 50) {
            for (int y = 0; y < data.height; y += 50) {
                RGB rgb = data.palette.getRGB(data.getPixel(x, y));
                assertTrue(rgb.red == rgb.green && rgb.green == rgb.blue);
            }
        }
    }

    @Test
    public void urlCheck() throws Exception {
        CITIUtil util = CITIUtil.getInstance();
        util.setCitiURL(botURL);
        assertTrue(util.getURLActiveStatus());
        // The server has no such file, so this path does not count as active.
        util.setCitiURL(botURL + "missing");
        assertFalse(util.getURLActiveStatus());
        util.setCitiURL("");
        assertFalse(util.getURLActiveStatus());
        util.setCitiURL("http://127.0.0.1:" + freePort() + "/");
        assertFalse(util.getURLActiveStatus());
    }

    @Test
    public void postScript() {
        CITIUtil util = CITIUtil.getInstance();
        util.setCalledFrom(null);
        // The script stays empty unless calledFrom equals API_METHOD.
        assertEquals("", util.getPostScript());
        util.setCalledFrom("Other_Call");
        assertEquals("", util.getPostScript());
        util.setCalledFrom(CITIConstants.API_METHOD);
        util.setApiInput(null);
        // A null input is written as the text "null" inside the call.
        assertEquals("sayToBot(\"null\");", util.getPostScript());
        util.setApiInput("</script>");
        // The slash is escaped so the input cannot end the enclosing script element early.
        assertEquals("sayToBot(\"<\\/script>\");", util.getPostScript());
    }

    private static int freePort() throws Exception {
        // try-with-resources closes the socket, so the returned port is free again.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    private static IWorkbenchPage page() {
        return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
    }

    private static Composite shell() {
        return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
    }

    // The last text the page shows, waiting up to 20 s for the page to load and receive it.
    private static String lastSaid() throws Exception {
        // Display.getCurrent only yields a display on the UI thread, so these tests must run
        // there.
        Display display = Display.getCurrent();
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            Browser browser = find(shell(), Browser.class, false);
            // The script returns null until a pre element exists, so the loop keeps waiting while
            // the page loads.
            Object said = browser == null ? null : browser.evaluate(
                    "var p = document.getElementsByTagName('pre'); return p.length ? p[p.length - 1].textContent : null;");
            if (said != null) {
                return (String) said;
            }
            // Dispatching events lets the browser load and run scripts; the thread sleeps 20 ms
            // only when no event is pending.
            if (!display.readAndDispatch()) {
                Thread.sleep(20);
            }
        }
        return null;
    }

    // The first control of the given type below parent, if withImage only one with a background image.
    private static <T extends Control> T find(Composite parent, Class<T> type, boolean withImage) {
        // Depth-first and pre-order: a matching child wins over its own descendants, and an
        // earlier sibling's whole subtree is searched before a later sibling.
        for (Control child : parent.getChildren()) {
            if (type.isInstance(child) && (!withImage || child.getBackgroundImage() != null)) {
                return type.cast(child);
            }
            if (child instanceof Composite) {
                T found = find((Composite) child, type, withImage);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
