package org.ixvanix.common.util;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

/**
 * Opens the plug-in's message dialogs.
 */
public final class DialogUtil {

private DialogUtil() {
}

/**
 * Opens an error dialog with the given message over the active shell.
 */
public static void openErrorDialog(String message) {
    MessageDialog.openError(Display.getDefault().getActiveShell(), "Error", message); //$NON-NLS-1$
}

}
