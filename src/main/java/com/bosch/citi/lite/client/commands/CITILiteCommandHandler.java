/*
 * Opens the suggestion view when the workbench command runs, tagging the call as native so the
 * view's page listener sends the INVOKE_MSG preference text; an open view is only brought forward,
 * with no new page load.
 */
package com.bosch.citi.lite.client.commands;

import com.bosch.citi.lite.client.util.CITIConstants;
import com.bosch.citi.lite.client.util.CITILogger;
import com.bosch.citi.lite.client.util.CITIUtil;

import java.util.logging.Level;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class CITILiteCommandHandler extends AbstractHandler {
	public Object execute(ExecutionEvent event) throws ExecutionException {
		try {
			// The loading flag is not reset here, so the message is sent only if no page load has
			// completed since the flag was last cleared.
			CITIUtil.getInstance().setCalledFrom(CITIConstants.NATIVE_METHOD);
			PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView(CITIConstants.CITI_VIEW_ID);
		} catch (PartInitException e) {
			CITILogger.LOGGER.log(Level.FINE, "Exception occured", e);
		}
		return null;
	}
}
