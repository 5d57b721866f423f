/*
 * A wizard page where the user enters or picks a base URL, fetches the snapshot names listed under
 * it, and selects one. The selected name, resolved against the base URL, becomes the single
 * snapshot stored in RootstrapWizardData. createControl builds three rows and fills the combo from
 * fixed URLs plus the stored history. It then applies the last used URL and fires Search
 * programmatically. A search that finds snapshots saves the URL in the history and as the latest
 * URL, then rebuilds the combo items. validPageComplete sets both page completion and the
 * validateData flag that canFinish returns.
 */
package org.ixvanix.nativeplatform.rootstrap.wizard;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;

import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnPixelData;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.ixvanix.common.util.DialogUtil;
import org.ixvanix.nativeplatform.preferences.PreferencesManager;
import org.ixvanix.nativeplatform.rootstrap.util.SnapshotListParser;

/**
 *
 * This class describes a RootstrapSetting Page for a search option of
 * rootstrap.
 *
 */

public class RootstrapSettingPage5 extends RootstrapSettingPage1 {

/**
 * The bundle name is derived from this class's package, so the messages file must sit in the same
 * package; the field below hides the parent's same-named resources inside this class.
 */
private final String BUNDLE_NAME =
        RootstrapSettingPage5.class.getPackage().getName() + ".RootstrapWizardUIMessages"; //$NON-NLS-1$

private ResourceBundle resources = ResourceBundle.getBundle(BUNDLE_NAME);

private Combo urlCombo;
private Button searchBt;
private RootstrapGenWizard wizard;
private TableViewer tableViewer;
private Label snapshotLabel;
private Label snapshotUrl;
private Table table;
/**
 * Changed only by pageNotCompleted and pageCompleted, so it always matches the page's completion
 * state.
 */
private boolean validateData = false;
/**
 * The two separator entries are header items in the combo; picking one clears the text instead of
 * searching.
 */
private final String COMBO_SEPARATOR_1 = "[Default base URL]";
private final String COMBO_SEPARATOR_2 = "[History]";

/**
 * Index 0 is a header and index 1 is the first real URL, which both setDefaultURL and the table's
 * initial fill use. The history header is last, so history entries follow it.
 */
private final String[] predefinedUrl = {
        COMBO_SEPARATOR_1,
        "http://203.0.113.10/releases/tztv-2.4-product-main2016/product/Hawk-P/",
        "http://203.0.113.10/snapshots/tztv-2.4-product-main2016/product/Hawk-P/",
        "http://203.0.113.10/snapshots/tztv-2.4-product-main2016/product/Hawk-M_FHD/",
        "http://203.0.113.10/snapshots/tztv-2.4-product-main2016/product/Hawk-M_HTV/",
        "http://203.0.113.10/snapshots/tztv-2.4-product-main2016/product/Hawk-M_LFD/",
        "http://203.0.113.10/snapshots/tztv-2.4-product-main2016/product/Hawk-M_UHD/",
        "http://203.0.113.10/snapshots/tztv-2.4-product-main2016/product/Jazz-M/",
        "http://203.0.113.10/snapshots/tztv-2.4-product-main2016/product/NT16M/",
        "http://203.0.113.10/snapshots/tztv-2.4-product-main2016/product/emulator/",
        COMBO_SEPARATOR_2};

protected final Logger logger = LoggerFactory
        .getLogger(RootstrapSettingPage5.class);

public RootstrapSettingPage5(RootstrapGenWizard wizard, final String pageName,
        final Shell shell) {
    // Uses the parent's two-argument constructor, which takes no project or configuration.
    super(pageName, shell);
    this.wizard = wizard;
    this.setTitle(resources.getString("RootstrapPage5.Title"));
    this.setDescription(resources.getString("RootstrapPage5.Desc")); //$NON-NLS-1$
    this.setErrorMessage(null);
}
@Override
public void createControl(Composite parent) {

    // Create a composite
    final Composite composite = new Composite(parent, SWT.NONE);
    GridLayout layout = new GridLayout(1, false);
    composite.setLayout(layout);
    composite.setLayoutData(new GridData(GridData.FILL_BOTH));

    // The widgets must exist before setInput and setDefaultURL run, since both use urlCombo,
    // searchBt and the table viewer.
    createBaseURLComposite(composite);
    createSnapshotComposite(composite);
    createSnapshotListTableComposite(composite);
    setControl(composite);
    setInput();
    setDefaultURL();

}

/**
 * Prefers the stored latest URL and otherwise falls back to the first predefined URL. It then
 * fires Search with a null event, so a snapshot list is fetched as soon as the page is built.
 */
private void setDefaultURL() {
    String latestSnapshot = PreferencesManager.getSnapshotLatest();
    if(latestSnapshot != null && !latestSnapshot.isEmpty()) {
        urlCombo.setText(latestSnapshot);
    }else {
        urlCombo.select(1);
    }
    searchBt.notifyListeners(SWT.Selection, null);
}

/**
 * Combo items are the predefined list followed by the history, newest first. For example, history
 * "a/|b/|c/|" splits to [a/, b/, c/], because split drops the trailing empty entry, and is added
 * as c/, b/, a/.
 */
private void setInput() {
    //add predefined url list
    List<String> input = new ArrayList<String>();
    input.addAll(Arrays.asList(predefinedUrl));

    //add history list
    String history = PreferencesManager.getSnapshotHistory();
    if(!history.isEmpty()) {
        List<String> data = Arrays.asList(history.split("\\|"));
        Collections.reverse(data);
        input.addAll(data);
    }

    urlCombo.setItems(input.toArray(new String[0]));
}

private void createBaseURLComposite(Composite parent) {

    Composite composite = new Composite(parent, SWT.NONE);
    GridData gridData = new GridData(GridData.FILL_HORIZONTAL);

    GridLayout gridLayout = new GridLayout();
    gridLayout.numColumns = 3;
    gridLayout.marginWidth = 0;
    gridLayout.marginHeight = 0;

    composite.setLayout(gridLayout);
    composite.setLayoutData(gridData);

    Label baseurlLabel = new Label(composite, SWT.NONE);
    baseurlLabel.setText(resources.getString("RootstrapPage5.Label.BaseUrl"));

    urlCombo = new Combo(composite, SWT.NONE);
    urlCombo.setLayoutData(gridData);
    // Enter in the editable combo runs the search, and doit=false stops Enter's default traversal
    // from also acting on the dialog.
    urlCombo.addTraverseListener(new TraverseListener() {
        public void keyTraversed(TraverseEvent e) {
            if (e.keyCode == SWT.CR) {
                searchBt.notifyListeners(SWT.Selection, null);
                e.doit = false;
            }
        }
    });
    urlCombo.addSelectionListener(new SelectionListener() {
        public void widgetSelected(SelectionEvent e) {
            String url = urlCombo.getText();

            // A header entry or empty text clears the combo, disables Search and empties the
            // table; a real URL is fetched at once.
            if(url.equals(COMBO_SEPARATOR_1) || url.equals(COMBO_SEPARATOR_2) || url.isEmpty()) {
                urlCombo.setText("");
                searchBt.setEnabled(false);
                tableViewer.setInput(new String[0]);
                tableViewer.refresh();
            } else {
                searchBt.setEnabled(true);
                updateSnapshotList(url.trim());
            }
            validPageComplete();
        }
        public void widgetDefaultSelected(SelectionEvent e) {
        }
    });
    // Typing only toggles Search and revalidates; no fetch happens until Search or Enter.
    urlCombo.addModifyListener(new ModifyListener() {
        public void modifyText(ModifyEvent e) {
            String url = urlCombo.getText();
            if(url.isEmpty()) {
                searchBt.setEnabled(false);
            } else {
                searchBt.setEnabled(true);
            }

            validPageComplete();
        }
    });


    searchBt = new Button(composite, SWT.NONE);
    searchBt.setText(resources.getString("RootstrapPage5.Button.Search"));
    searchBt.addSelectionListener(new SelectionListener() {
        public void widgetDefaultSelected(SelectionEvent e) {
        }
        public void widgetSelected(SelectionEvent event) {
            String url = urlCombo.getText();

            // Only an empty string is rejected here; text made only of spaces is passed on, and
            // getSnapshotList trims it.
            if (url.isEmpty()) {
                DialogUtil.openErrorDialog(resources.getString("RootstrapPage5.Error.inputBaseUrl"));
                return;
            }
            updateSnapshotList(url);
            validPageComplete();
        }
    });
}

/**
 * When snapshots are found, the first row is selected, which through the table's selection
 * listener fills the snapshot label and the wizard data. The URL is then saved and the combo items
 * are rebuilt.
 */
private void updateSnapshotList(String url) {
    String[] snapshots = getSnapshotList(url);
    tableViewer.setInput(snapshots);
    tableViewer.refresh();

    // Covers both a null result and an empty list; in either case the table and the selected
    // snapshot name are cleared.
    if(snapshots != null && snapshots.length > 0) {
        //set default select index
        tableViewer.setSelection(new StructuredSelection(tableViewer.getElementAt(0)), true);
        //save to preferences
        saveHistory(url);
        saveLatestSnapshot(url);
        updateData();
        // setInput replaces all combo items, which also resets the text, so the searched URL is
        // written back afterwards.
        setInput();
        urlCombo.setText(url);
    } else {
        tableViewer.setInput(new String[0]);
        tableViewer.refresh();
        snapshotUrl.setText("");
    }
}

private void createSnapshotComposite(Composite parent) {

// Create a composite
    Composite composite = new Composite(parent, SWT.NONE);
    GridData gridData = new GridData(GridData.FILL_HORIZONTAL);

    GridLayout gridLayout = new GridLayout();
    gridLayout.numColumns = 2;
    gridLayout.marginWidth = 0;
    gridLayout.marginHeight = 0;

    composite.setLayout(gridLayout);
    composite.setLayoutData(gridData);

    snapshotLabel = new Label(composite, SWT.NONE);
    snapshotLabel.setText(resources.getString("RootstrapPage5.Label.Snapshots"));

    // Holds the selected snapshot's name; getSnapshotURL and validPageComplete read it back from
    // this label.
    snapshotUrl = new Label(composite, SWT.READ_ONLY);
    snapshotUrl.setLayoutData(gridData);
    snapshotUrl.setText(""); //$NON-NLS-1$

}

/**
 * A trailing slash is added so the same URL typed with or without one is stored identically.
 */
private void saveLatestSnapshot(String url) {
    if(!url.endsWith("/")) {
        url = url + "/";
    }

    PreferencesManager.setSnapshotLatest(url);
}

/**
 * The history is a "|"-separated string with a "|" after each entry. The URL is moved to the end
 * and only the last three are kept. For example, "a/|b/|c/|" plus "d" becomes [a/, b/, c/, d/],
 * then "b/|c/|d/|"; searching "b/" again on "a/|b/|c/|" gives "a/|c/|b/|".
 */
private void saveHistory(String url) {
    if(!url.endsWith("/")) {
        url = url + "/";
    }

    String history = PreferencesManager.getSnapshotHistory();
    if(history==null || history.isEmpty()) {
        PreferencesManager.setSnapshotHistory(url + "|");

    }
    else {
        List<String> list = new ArrayList<String>();

        for(String s:history.split("\\|")) {
            if(!s.equals(url)) {
                list.add(s);
            }
        }

        list.add(url);
        if(list.size() > 3) {
            list.remove(0);
        }

        // The argument is only an initial capacity; the buffer grows as entries are appended.
        StringBuffer sb = new StringBuffer(list.size());
        for(String s : list){
          sb.append(s);
          sb.append("|");
        }

        PreferencesManager.setSnapshotHistory(sb.toString());
    }
}

/**
 * Replaces all stored snapshots with the one resolved URL; nothing changes when resolution fails.
 */
void updateData(){
    String snapshotUrl = getSnapshotURL();
    if (snapshotUrl != null) {
        RootstrapWizardData.clearSnapshots();
        RootstrapWizardData.addSnapshot(snapshotUrl);
    }
}

public boolean canFinish() {
    return validateData;
}

public String getSnapshotURL() {
    String baseUrl = urlCombo.getText();
    if(!baseUrl.endsWith("/")) {
        baseUrl = baseUrl + "/";
    }

    String snapshot = this.snapshotUrl.getText();

    try {
        return new URL(new URL(baseUrl), snapshot).toExternalForm();
    } catch (MalformedURLException e) {
        e.printStackTrace();
    }
    return null;
}

/**
 * A missing base URL is reported before a missing snapshot, so only one error shows at a time.
 */
private void validPageComplete() {
    if(urlCombo.getText().isEmpty()) {
        pageNotCompleted(resources.getString("RootstrapPage5.Error.inputBaseUrl"));
    } else if(snapshotUrl.getText().isEmpty()) {
        pageNotCompleted(resources.getString("RootstrapPage5.Error.selectSnapshot"));
    } else {
        pageCompleted();
    }
}

private void pageNotCompleted(String errorMsg) {
    validateData = false;
    setErrorMessage(errorMsg);
    setPageComplete(false);
}

private void pageCompleted(){
    validateData = true;
    setErrorMessage(null);
    setPageComplete(true);
}

/**
 * get snapshot list of the given base url
 *
 * @return String[] snapshot list
 */
private String[] getSnapshotList(String url){
    return SnapshotListParser.parse(url.trim());
}

private void createSnapshotListTableComposite(Composite parent) {

    // Create a composite
    final Composite composite = new Composite(parent, SWT.NONE);
    GridData gridData = new GridData(GridData.FILL_BOTH);

    GridLayout gridLayout = new GridLayout();
    gridLayout.numColumns = 1;
    gridLayout.marginWidth = 50;
    gridLayout.marginHeight = 50;

    composite.setLayout(gridLayout);
    composite.setLayoutData(gridData);


    //create table viewer
    tableViewer = new TableViewer(composite, SWT.BORDER);

    //table column layout
    TableColumnLayout layout = new TableColumnLayout();
    // TableColumnLayout replaces the grid layout, so the column width comes from the
    // ColumnPixelData below.
    composite.setLayout(layout);

    if(tableViewer != null) {
        table = tableViewer.getTable();
        table.setLinesVisible(true);

        //create table viewer colum
        TableViewerColumn tableViewerColumn = new TableViewerColumn(tableViewer, SWT.NONE);

        if(tableViewerColumn != null) {
            TableColumn tableColumn = tableViewerColumn.getColumn();
            // The column starts 350 pixels wide, can be resized, and has the platform's trim added
            // to its width.
            layout.setColumnData(tableColumn,
                    new ColumnPixelData(350, true, true));
            tableColumn.setText("Snapshot List");

            //label provider for column
            tableViewer.setLabelProvider(new SnapshotListTableViewerProvider());

            // content provider for the array input
            tableViewer.setContentProvider(new ArrayContentProvider());

            // The table is first filled from the first real predefined URL; setDefaultURL later
            // refetches using the chosen default.
            String url = predefinedUrl[1];

            // Add the input to the view
            String[] snapshots = getSnapshotList(url);
            tableViewer.setInput(snapshots);

            // Add selection listener
            tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
                // The table is created without SWT.MULTI, so the loop runs at most once. An empty
                // selection leaves the label and wizard data unchanged.
                public void selectionChanged(SelectionChangedEvent event) {
                    // get selection
                    IStructuredSelection selection = (IStructuredSelection) event.getSelection();

                    for (Object o:selection.toArray()) {
                        snapshotUrl.setText((String)o);

                        updateData();
                    }
                }
            });
        }
    }
}

/**
 * The single column shows each string element as it is; any other column or element gets null
 * text, and no images are shown.
 */
private static class SnapshotListTableViewerProvider extends LabelProvider implements
ITableLabelProvider {
    // Gives the text to display on the specified column
    public String getColumnText(Object element, int columnIndex) {
        if (element instanceof String) {
            String text = (String)element;
            switch (columnIndex) {
            case 0:
                return text;
            }
        }
        return null;
    }
    // Gives the images shown on the specified column
    public Image getColumnImage(Object element, int columnIndex) {
        return null;
    }
}

}
