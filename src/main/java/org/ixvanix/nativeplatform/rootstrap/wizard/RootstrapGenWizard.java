package org.ixvanix.nativeplatform.rootstrap.wizard;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Shell;

/**
 * Wizard that chooses the repositories of a rootstrap: a profile of a GBS conf file, or a
 * snapshot of a download server. The result is left in {@link RootstrapWizardData}.
 */
public class RootstrapGenWizard extends Wizard {

private final Shell shell;

private final IProject project;

private final IConfiguration config;

public RootstrapGenWizard(Shell shell, IProject project, IConfiguration config) {
    this.shell = shell;
    this.project = project;
    this.config = config;
    setNeedsProgressMonitor(true);
}

@Override
public void addPages() {
    addPage(new RootstrapSettingPage4("RootstrapSettingPage4", shell, project, config)); //$NON-NLS-1$
    addPage(new RootstrapSettingPage5(this, "RootstrapSettingPage5", shell)); //$NON-NLS-1$
}

/**
 * Finish follows the page on show.
 */
@Override
public boolean canFinish() {
    return getContainer().getCurrentPage() instanceof RootstrapSettingPage1 page && page.canFinish();
}

/**
 * Hands on the shown page's choice, as the other page may have written the data last.
 */
@Override
public boolean performFinish() {
    if (getContainer().getCurrentPage() instanceof RootstrapSettingPage5 page) {
        page.updateData();
    } else if (getContainer().getCurrentPage() instanceof RootstrapSettingPage1 page) {
        page.updatePredefinedSnapshot();
    }
    return true;
}

}
