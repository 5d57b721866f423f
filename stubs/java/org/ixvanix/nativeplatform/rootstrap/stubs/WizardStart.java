/*
 * Example start that does the IDE's part: it opens the rootstrap wizard in a dialog and, when
 * Finish closes it, prints the chosen repository URLs. It first starts the snapshot server
 * stand-in on the port that http.proxyPort names, serving stubs/snapshots.
 */
package org.ixvanix.nativeplatform.rootstrap.stubs;

import java.io.IOException;
import java.nio.file.Path;

import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.ixvanix.nativeplatform.rootstrap.wizard.RootstrapGenWizard;
import org.ixvanix.nativeplatform.rootstrap.wizard.RootstrapWizardData;

import com.sun.net.httpserver.HttpServer;

public final class WizardStart {

private WizardStart() {
}

public static void main(String[] args) throws IOException {
    HttpServer server = SnapshotServer.start(Integer.getInteger("http.proxyPort"), Path.of("stubs", "snapshots"));
    Display display = new Display();
    Shell shell = new Shell(display);
    WizardDialog dialog = new WizardDialog(shell, new RootstrapGenWizard(shell, null, null));
    if (dialog.open() == Window.OK) {
        RootstrapWizardData.getSnapshots().forEach(System.out::println);
    }
    display.dispose();
    server.stop(0);
}

}
