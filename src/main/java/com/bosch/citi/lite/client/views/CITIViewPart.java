/*
 * Shows the bot page in an embedded browser when the server answers the HEAD check, and otherwise
 * a grayscale logo scaled to 500 by 500 pixels. The browser's progress listener sends the script
 * from getPostScript on the first completed load after the shared loading flag was cleared, then
 * sets the flag so later loads send nothing. The scaled logo is kept in a field so dispose can
 * free it.
 */
package com.bosch.citi.lite.client.views;

import com.bosch.citi.lite.client.util.CITILogger;
import com.bosch.citi.lite.client.util.CITIUtil;

import java.io.IOException;
import java.net.URL;
import java.util.logging.Level;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.browser.ProgressListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;
import org.osgi.framework.Bundle;

public class CITIViewPart extends ViewPart {

    private Image newImage;

    @Override
    public void createPartControl(final Composite parent) {
        try {
            // The check runs on the UI thread at each view creation and may block for up to 3 s
            // connecting plus 3 s reading.
            if (CITIUtil.getInstance().getURLActiveStatus()) {
                GridData grid = new GridData(SWT.FILL, SWT.FILL, true, true);
                final Browser browser = new Browser(parent, SWT.BORDER);
                browser.addProgressListener(new ProgressListener() {
                    public void completed(ProgressEvent event) {
                        // Send the initial message only on the first completed load.
                        if (!CITIUtil.getInstance().isCitiPageLoadingStatus()) {
                            browser.execute(CITIUtil.getInstance().getPostScript());
                        }
                        // Set after every completed load, so reloads or navigation inside the page
                        // do not resend the message.
                        CITIUtil.getInstance().setCitiPageLoadingStatus(true);
                    }

                    public void changed(ProgressEvent event) {

                    }
                });

                // The listener is registered before the URL is set, so the first completed event
                // reaches it.
                browser.setUrl(CITIUtil.getInstance().getCitiURL());
                browser.setLayoutData(grid);
            } else {

                Composite composite = new Composite(parent, SWT.NONE);
                GridLayout gridLayout = new GridLayout(1, false);
                GridData gridData = new GridData(SWT.CENTER, SWT.CENTER, false, false);

                parent.setLayout(gridLayout);
                parent.setLayoutData(gridData);

                GridLayout gl = new GridLayout(1, false);
                GridData gd = new GridData(SWT.CENTER, SWT.CENTER, true, true);
                gd.heightHint = 500;
                gd.widthHint = 500;
                composite.setLayout(gl);
                composite.setLayoutData(gd);
                Image image;
                String path = "icons/citi-logo-grayscale.png";
                Bundle bundle = Platform.getBundle("com.bosch.citi.lite.client");
                URL url = FileLocator.find(bundle, new Path(path), null);
                ImageDescriptor imageDesc = ImageDescriptor.createFromURL(url);
                image = imageDesc.createImage();
                // scaledTo stretches the logo to exactly 500 by 500 whatever its aspect ratio; the
                // unscaled image is freed at once as only its data is needed.
                ImageData scaledTo = image.getImageData().scaledTo(gd.widthHint, gd.heightHint);
                image.dispose();
                // Kept in a field because it stays the composite's background until the part is
                // disposed.
                newImage = new Image(composite.getDisplay(), scaledTo);
                composite.setBackgroundImage(newImage);
            }
        } catch (IOException e) {
            // If an IOException arrives, it is logged at FINE and the part shows no content.
            CITILogger.LOGGER.log(Level.FINE, "Exception occured", e);
        }

    }

    @Override
    public void setFocus() {

    }

    @Override
    public void dispose() {
        super.dispose();
        // Only the fallback branch creates newImage, so it is null when the browser was shown.
        if (newImage != null) {
            newImage.dispose();
        }
    }
}
