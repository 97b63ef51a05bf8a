package com.bosch.citi.lite.client.api;

import com.bosch.citi.lite.client.util.CITIConstants;
import com.bosch.citi.lite.client.util.CITILogger;
import com.bosch.citi.lite.client.util.CITIUtil;

import java.util.logging.Level;

import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * Single entry point that lets other code open the bot view with a prepared message.
 */
public class CITISuggestionAPI {

    private static CITISuggestionAPI instance = null;

    private CITISuggestionAPI() {

    }

    public static CITISuggestionAPI getInstance() {
        if (instance == null) {
            instance = new CITISuggestionAPI();
        }
        return instance;
    }

    /**
     * Resetting the loading flag first makes the view send this input on its next completed page
     * load; an open view is closed and opened again, as showView alone starts no new load.
     */
    public void askSuggestion(String errorInfo) {
        try {
            CITIUtil.getInstance().setCitiPageLoadingStatus(false);
            CITIUtil.getInstance().setApiInput(errorInfo);
            // Must be API_METHOD so getPostScript sends errorInfo rather than the configured
            // invoke message.
            CITIUtil.getInstance().setCalledFrom(CITIConstants.API_METHOD);
            IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
            IViewPart openView = page.findView(CITIConstants.CITI_VIEW_ID);
            if (openView != null) {
                page.hideView(openView);
            }
            page.showView(CITIConstants.CITI_VIEW_ID);
        } catch (PartInitException e) {
            // If the view cannot open, the failure is only logged at FINE and the stored input
            // stays pending.
            CITILogger.LOGGER.log(Level.FINE, "Exception occured", e);
        }
    }

}
