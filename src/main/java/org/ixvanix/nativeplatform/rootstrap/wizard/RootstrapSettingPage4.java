/*
 * Replaces the parent page's predefined-snapshot row with a read-only combo of profile names and a
 * Browse button that loads a .conf file. Loading runs in the wizard container's progress runnable.
 * It parses the file, stores the general section's profile as the default, and builds a map from
 * each profile name to its non-local repository URLs. It then stores that map in
 * RootstrapWizardData and calls initPredefinedSnapshots. Only after the runnable returns normally
 * are the combo, the text controls and the layout refreshed on the UI thread; any failure shows an
 * error dialog and skips that refresh.
 */
package org.ixvanix.nativeplatform.rootstrap.wizard;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.ixvanix.common.util.DialogUtil;
import org.ixvanix.nativeplatform.repo.commander.RepoManager;
import org.ixvanix.nativeplatform.rootstrap.util.GBSConfFile;
import org.ixvanix.nativeplatform.rootstrap.util.GBSConfParser;

public class RootstrapSettingPage4 extends RootstrapSettingPage1 {

/**
 * The first filter in the list is the one the file dialog starts with, so .conf files are shown
 * first.
 */
private static final String FILTER_CONF= "*.conf"; //$NON-NLS-1$

/**
 * Lets the user pick a configuration file whose name does not end in .conf.
 */
private static final String FILTER_ALL = "*.*"; //$NON-NLS-1$

/**
 * Passes the project and build configuration straight to the parent constructor; this page adds no
 * state of its own.
 */
public RootstrapSettingPage4(final String pageName, final Shell shell,
        final IProject project, final IConfiguration config) {
    super(pageName, shell, project, config);
}

@Override
public void createControl(Composite parent) {
    super.createControl(parent);
}

/*
 * overrides the method from super class
 * 
 * @see org.ixvanix.nativeplatform.rootstrap.wizard.RootstrapSettingPage1#
 * createPredefinedSnapshotControl
 * (org.eclipse.swt.widgets.Composite)
 */
@Override
public void createPredefinedSnapshotControl(Composite parent) {
    // Three columns hold, in order, the label, the profile combo and the Browse button.
    Composite composite = new Composite(parent, SWT.NONE);
    GridLayout layout = new GridLayout(3, false);
    composite.setLayout(layout);
    GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
    gridData.minimumHeight = 0;
    composite.setLayoutData(gridData);

    Label lSnapshot = new Label(composite, SWT.NONE);
    lSnapshot.setText(resources.getString("RemoteRepo.Predefined"));

    preDefinedSnapshotCombo = new Combo(composite, SWT.READ_ONLY);
    GridData data = new GridData(GridData.FILL_HORIZONTAL);

    preDefinedSnapshotCombo.setLayoutData(data);
    preDefinedSnapshotCombo.setItems(predefinedSnapshots);
    // Index 0 is kept when no default profile is stored or it is not among the items; for example,
    // a default of "b" with items {"a","b","c"} selects index 1.
    int selection = 0;
    String defaultProfile = RootstrapWizardData.getDefaultProfile();
    if (defaultProfile != null) {
        for (int i = 0; i < predefinedSnapshots.length; i++) {
            if (defaultProfile.equals(predefinedSnapshots[i])) {
                selection = i;
                break;
            }
        }
    }
    preDefinedSnapshotCombo.select(selection);
    preDefinedSnapshotCombo.addSelectionListener(new SelectionListener() {

        @Override
        public void widgetSelected(SelectionEvent e) {
            // Switching profiles is handled entirely by the parent's updatePredefinedSnapshot.
            updatePredefinedSnapshot();
        }

        @Override
        public void widgetDefaultSelected(SelectionEvent e) {
        }
    });

    Button browseBt = new Button(composite, SWT.PUSH);
    browseBt.setText(resources.getString("RootstrapPage4.Button.Browse"));
    browseBt.addSelectionListener(new SelectionListener() {

        @Override
        public void widgetDefaultSelected(SelectionEvent event) {
        }

        @Override
        public void widgetSelected(SelectionEvent event) {
            FileDialog fd = new FileDialog(getShell(), SWT.OPEN | SWT.SINGLE);
            fd.setText(resources.getString("FileDlg.Title"));
            String[] filterExt = { FILTER_CONF, FILTER_ALL };
            fd.setFilterExtensions(filterExt);
            final String selectedFile = fd.open();
            // The map is created outside the runnable so the anonymous class can fill it through a
            // final reference.
            final Map<String, List<String>> profileMap = new HashMap<String, List<String>>();
            // A cancelled dialog returns null, so the page returns before any parsing or UI
            // change.
            if (selectedFile == null || selectedFile.isEmpty()) {
                return;
            }

            try {
                // run(true, true, ...) runs the parse on a separate thread and allows cancel,
                // which is why every widget update comes after run returns.
                getContainer().run(
                    true,
                    true,
                    new IRunnableWithProgress() {

                        @Override
                        public void run(IProgressMonitor monitor) throws InvocationTargetException,
                                InterruptedException {
                            monitor.beginTask(resources.getString("Action.Msg.Progress.GBSConf"), 2);
                            try {
                                // A null result from the parser is reported as a read failure
                                // through the else branch below.
                                GBSConfFile confFile = GBSConfParser.parse(new File(selectedFile), monitor);
                                if (confFile != null) {
                                    GBSConfFile.ProfileSection profileSection = confFile.generalSection.getProfileSection();
                                    if (profileSection == null) {
                                        // A conf file with no profile in its general section ends
                                        // the runnable here. The exception is caught below, where
                                        // it is shown and the page is left as it was.
                                        throw new InterruptedException(
                                                resources.getString("Action.Msg.Error.FailedGetProfile")); //$NON-NLS-1$
                                    }
                                    // update data
                                    RootstrapWizardData.setDefaultProfile(profileSection.getName());

                                    monitor.worked(1);

                                    List<String> repoList;
                                    // Each profile section yields its own entry; a second section
                                    // with the same name overwrites the first in the map.
                                    for (GBSConfFile.ProfileSection profSection : confFile.profileSections) {
                                        String name = profSection.getName();
                                        repoList = new ArrayList<String>();
                                        for (GBSConfFile.RepositorySection repoSection : profSection.getRepoSections()) {
                                            String value = repoSection.getConfiguration("url");
                                            // A url value can hold several comma-separated
                                            // repositories. For example, "u1, u2" gives the
                                            // trimmed "u1" and "u2", and any of them that
                                            // RepoManager.isLocalUrl accepts is left out.
                                            for (String repo : value.split(",")) { //$NON-NLS-1$
                                                repo = repo.trim();
                                                // skip local urls
                                                if (!RepoManager.isLocalUrl(repo)) {
                                                    repoList.add(repo);
                                                }
                                            }
                                        }
                                        // A profile with no repository sections, or only local
                                        // ones, maps to an empty list.
                                        profileMap.put(name, repoList);

                                    }

                                    RootstrapWizardData.setProfileMap(profileMap);

                                    // initialize predefinedSnapshots
                                    initPredefinedSnapshots();

                                } else {
                                    throw new InterruptedException(
                                            resources.getString("Action.Msg.Error.FailedReadConf")); //$NON-NLS-1$
                                }
                                monitor.worked(2);
                            } finally {
                                monitor.done();
                            }
                        }
                    });
            } catch (Exception e) {
                // Failures are printed and shown, and the page is left as it was.
                e.printStackTrace();
                // The container wraps exceptions from the runnable in InvocationTargetException,
                // so the cause is shown; an InterruptedException from the runnable or from
                // cancelling shows its own message.
                DialogUtil.openErrorDialog(e instanceof InvocationTargetException
                        ? e.getCause().toString() : e.getMessage());
                return;
            }

            // reset combo list
            preDefinedSnapshotCombo.setItems(predefinedSnapshots);
            // setItems drops the combo's selection, so the default profile has to be selected
            // again.
            selectDefaultProfile();

            // Text controls for the previous profile are removed before new ones are built for the
            // loaded data.
            clearTextControls();

            // update ui
            createTextControls();
            updatePredefinedSnapshot();
            setMessage(String.format(resources.getString("RootstrapPage4.Msg.LoadedFile"),
                    selectedFile));
            // Relayouts two levels above the snapshot composite so that the rebuilt text rows get
            // space.
            snapshotComp.getParent().getParent().layout(true, true);
        }
    });

}

}
