package org.ixvanix.nativeplatform.rootstrap.wizard;

import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * First settings page: a predefined profile is chosen in a combo, its remote repository URLs are
 * shown one per row and handed on as the wizard's snapshots.
 */
public class RootstrapSettingPage1 extends WizardPage {

protected ResourceBundle resources = ResourceBundle.getBundle(
        RootstrapSettingPage1.class.getPackage().getName() + ".RootstrapWizardUIMessages"); //$NON-NLS-1$

protected Combo preDefinedSnapshotCombo;

/**
 * The profile names, as the combo lists them.
 */
protected String[] predefinedSnapshots;

/**
 * Holds one read-only text per remote URL of the chosen profile.
 */
protected Composite snapshotComp;

public RootstrapSettingPage1(final String pageName, final Shell shell,
        final IProject project, final IConfiguration config) {
    this(pageName, shell);
}

public RootstrapSettingPage1(final String pageName, final Shell shell) {
    super(pageName);
    setTitle(resources.getString("RootstrapPage1.Title"));
    setDescription(resources.getString("RootstrapPage1.Desc"));
    initPredefinedSnapshots();
}

@Override
public void createControl(Composite parent) {
    Composite composite = new Composite(parent, SWT.NONE);
    composite.setLayout(new GridLayout(1, false));
    createPredefinedSnapshotControl(composite);

    Composite group = new Composite(composite, SWT.NONE);
    group.setLayout(new GridLayout(1, false));
    group.setLayoutData(new GridData(GridData.FILL_BOTH));
    snapshotComp = new Composite(group, SWT.NONE);
    snapshotComp.setLayout(new GridLayout(1, false));
    snapshotComp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    createTextControls();
    setControl(composite);
}

public void createPredefinedSnapshotControl(Composite parent) {
    Composite composite = new Composite(parent, SWT.NONE);
    composite.setLayout(new GridLayout(2, false));
    composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

    new Label(composite, SWT.NONE).setText(resources.getString("RemoteRepo.Predefined"));
    preDefinedSnapshotCombo = new Combo(composite, SWT.READ_ONLY);
    preDefinedSnapshotCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    preDefinedSnapshotCombo.setItems(predefinedSnapshots);
    selectDefaultProfile();
    preDefinedSnapshotCombo.addSelectionListener(new SelectionAdapter() {
        @Override
        public void widgetSelected(SelectionEvent e) {
            updatePredefinedSnapshot();
        }
    });
}

/**
 * Rebuilds the profile names from the wizard data. Touches no widget, so it may run off the UI
 * thread.
 */
protected void initPredefinedSnapshots() {
    predefinedSnapshots = RootstrapWizardData.getProfileMap().keySet().toArray(new String[0]);
}

/**
 * Selects the default profile, or the first entry when the combo does not hold it.
 */
protected void selectDefaultProfile() {
    String profile = RootstrapWizardData.getDefaultProfile();
    int index = profile == null ? -1 : preDefinedSnapshotCombo.indexOf(profile);
    preDefinedSnapshotCombo.select(Math.max(index, 0));
}

protected void clearTextControls() {
    for (Control control : snapshotComp.getChildren()) {
        control.dispose();
    }
}

protected void createTextControls() {
    for (String url : getProfileUrls()) {
        Text text = new Text(snapshotComp, SWT.BORDER | SWT.READ_ONLY);
        text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        text.setText(url);
    }
}

/**
 * Shows the chosen profile's URLs and hands them on as the wizard's snapshots.
 */
protected void updatePredefinedSnapshot() {
    clearTextControls();
    createTextControls();
    RootstrapWizardData.clearSnapshots();
    for (String url : getProfileUrls()) {
        RootstrapWizardData.addSnapshot(url);
    }
    snapshotComp.getParent().getParent().layout(true, true);
    getContainer().updateButtons();
}

private List<String> getProfileUrls() {
    return RootstrapWizardData.getProfileMap().getOrDefault(preDefinedSnapshotCombo.getText(),
            Collections.emptyList());
}

public boolean canFinish() {
    return preDefinedSnapshotCombo.getSelectionIndex() >= 0;
}

}
