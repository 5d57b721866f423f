package org.ixvanix.nativeplatform.rootstrap.wizard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.ixvanix.nativeplatform.preferences.PreferencesManager;
import org.ixvanix.nativeplatform.rootstrap.stubs.SnapshotServer;
import org.ixvanix.nativeplatform.rootstrap.util.SnapshotListParser;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * Opens the wizard as the IDE does, against the snapshot server stand-in, which surefire's proxy
 * settings put in the place of the predefined URLs' host.
 */
public class RootstrapGenWizardTest {

/**
 * Integer.getInteger returns null when the property is unset, and unboxing that null fails class
 * initialisation.
 */
private static final int PORT = Integer.getInteger("http.proxyPort");

private static final String PREDEFINED = "http://203.0.113.10/releases/tztv-2.4-product-main2016/product/Hawk-P/";

/**
 * It has no trailing slash; the history test shows that a search for it is stored as RELEASES +
 * "/".
 */
private static final String RELEASES = "http://127.0.0.1:" + PORT + "/releases/tztv-2.4-product-main2016/product/Hawk-P";

private static final String HAWK_P = "http://127.0.0.1:" + PORT + "/snapshots/tztv-2.4-product-main2016/product/Hawk-P/";

private static final String HAWK_M = "http://127.0.0.1:" + PORT + "/snapshots/tztv-2.4-product-main2016/product/Hawk-M_FHD/";

/**
 * Common prefix of the listed folder names; each expected name adds a suffix to it.
 */
private static final String SNAPSHOT = "tztv-2.4-product-main2016_2016";

private static HttpServer server;

private static Shell shell;

private TestDialog dialog;

private static class TestDialog extends WizardDialog {

    TestDialog() {
        // setBlockOnOpen(false) makes open() return at once, so the test can drive the widgets.
        // The project and config are null, and RootstrapGenWizard only passes them on.
        super(shell, new RootstrapGenWizard(shell, null, null));
        setBlockOnOpen(false);
        open();
    }

    Button finishButton() {
        return getButton(IDialogConstants.FINISH_ID);
    }

    IWizardPage page(String name) {
        return getWizard().getPage(name);
    }

    <T> T widget(Class<T> type, int index) {
        // Index 0 is the first control of that type that find meets, walking the page's tree in
        // the order getChildren reports.
        return find(page("RootstrapSettingPage5").getControl(), type).get(index);
    }
}

@BeforeClass
public static void startServer() throws IOException {
    assertEquals("127.0.0.1", System.getProperty("http.proxyHost"));
    server = SnapshotServer.start(PORT, Path.of("stubs", "snapshots"));
    shell = new Shell(new Display());
}

@AfterClass
public static void stopServer() {
    // Disposing the display also disposes the shell on it.
    shell.getDisplay().dispose();
    server.stop(0);
}

@Before
public void clearData() {
    // Without this, one test's history, latest URL or snapshots would carry into the next test's
    // dialog.
    PreferencesManager.setSnapshotHistory("");
    PreferencesManager.setSnapshotLatest("");
    RootstrapWizardData.setProfileMap(new HashMap<String, List<String>>());
    RootstrapWizardData.setDefaultProfile(null);
    RootstrapWizardData.clearSnapshots();
}

@After
public void closeDialog() {
    dialog.close();
}

/**
 * Adds the control itself if it matches, then recurses into each Composite's children, so results
 * come parent first.
 */
private static <T> List<T> find(Control control, Class<T> type) {
    List<T> found = new ArrayList<T>();
    if (type.isInstance(control)) {
        found.add(type.cast(control));
    }
    if (control instanceof Composite composite) {
        for (Control child : composite.getChildren()) {
            found.addAll(find(child, type));
        }
    }
    return found;
}

private String[] snapshots() {
    return Arrays.stream(dialog.widget(Table.class, 0).getItems()).map(TableItem::getText).toArray(String[]::new);
}

private List<String> history() {
    List<String> items = Arrays.asList(dialog.widget(Combo.class, 0).getItems());
    // Returns the entries after the "[History]" item; if that item is absent, indexOf gives -1 and
    // the whole list is returned.
    return items.subList(items.indexOf("[History]") + 1, items.size());
}

private void search(String url) {
    Combo combo = dialog.widget(Combo.class, 0);
    combo.setText(url);
    Event enter = new Event();
    enter.keyCode = SWT.CR;
    enter.detail = SWT.TRAVERSE_RETURN;
    // Sends the Traverse event that pressing Enter in the combo would send; the test relies on it
    // to start a search.
    combo.notifyListeners(SWT.Traverse, enter);
}

@Test
public void finishFollowsThePageOnShow() {
    dialog = new TestDialog();
    // With no profiles loaded, the first page's combo has nothing selected.
    assertFalse(dialog.finishButton().isEnabled());
    dialog.showPage(dialog.page("RootstrapSettingPage5"));
    assertTrue(dialog.finishButton().isEnabled());
    dialog.showPage(dialog.page("RootstrapSettingPage4"));
    assertFalse(dialog.finishButton().isEnabled());
}

@Test
public void page1ShowsAndHandsOnTheChosenProfile() {
    dialog = new TestDialog();
    RootstrapSettingPage4 page = (RootstrapSettingPage4) dialog.page("RootstrapSettingPage4");
    // What Browse's runnable leaves for a conf whose [general] names profile.b, then the page's
    // own rebuild after it.
    Map<String, List<String>> profileMap = new HashMap<String, List<String>>();
    profileMap.put("profile.a", List.of("http://a/1/", "https://a/2/"));
    profileMap.put("profile.b", List.of("http://b/"));
    RootstrapWizardData.setProfileMap(profileMap);
    RootstrapWizardData.setDefaultProfile("profile.b");
    page.initPredefinedSnapshots();
    page.preDefinedSnapshotCombo.setItems(page.predefinedSnapshots);
    page.selectDefaultProfile();
    page.updatePredefinedSnapshot();

    // profile.b is chosen because it is the default profile, not because of map order, which a
    // HashMap leaves open.
    assertEquals("profile.b", page.preDefinedSnapshotCombo.getText());
    assertEquals(List.of("http://b/"), find(page.snapshotComp, Text.class).stream().map(Text::getText).toList());
    assertEquals(List.of("http://b/"), RootstrapWizardData.getSnapshots());
    assertTrue(dialog.finishButton().isEnabled());

    page.preDefinedSnapshotCombo.select(page.preDefinedSnapshotCombo.indexOf("profile.a"));
    // select() fires no event, so Selection is sent by hand to run the page's listener.
    page.preDefinedSnapshotCombo.notifyListeners(SWT.Selection, new Event());
    assertEquals(profileMap.get("profile.a"), find(page.snapshotComp, Text.class).stream().map(Text::getText).toList());
    assertEquals(profileMap.get("profile.a"), RootstrapWizardData.getSnapshots());

    // Page 2 writes its snapshot last; Finish on page 1 still hands on page 1's choice.
    dialog.showPage(dialog.page("RootstrapSettingPage5"));
    dialog.widget(Table.class, 0).notifyListeners(SWT.Selection, new Event());
    dialog.showPage(page);
    // Finish runs performFinish, which makes the shown page write its choice again, so profile.a's
    // URLs are back.
    dialog.finishButton().notifyListeners(SWT.Selection, new Event());
    assertEquals(profileMap.get("profile.a"), RootstrapWizardData.getSnapshots());
}

@Test
public void page2SearchesAndHandsOnThePickedSnapshot() {
    dialog = new TestDialog();
    assertArrayEquals(new String[] { SNAPSHOT + "0315.1", SNAPSHOT + "0322.2", SNAPSHOT + "0329.1" }, snapshots());
    // The first snapshot is handed on as base URL plus folder name, so the value is PREDEFINED +
    // SNAPSHOT + "0315.1".
    assertEquals(List.of(PREDEFINED + SNAPSHOT + "0315.1"), RootstrapWizardData.getSnapshots());

    Combo combo = dialog.widget(Combo.class, 0);
    combo.select(2);
    combo.notifyListeners(SWT.Selection, new Event());
    assertArrayEquals(new String[] { SNAPSHOT + "0401.3", SNAPSHOT + "0402.1" }, snapshots());

    search(HAWK_M);
    assertArrayEquals(new String[] { SNAPSHOT + "0404.1", SNAPSHOT + "0405.2" }, snapshots());
    // The newest search is listed first in the history.
    assertEquals(HAWK_M, history().get(0));
    Table table = dialog.widget(Table.class, 0);
    table.setSelection(1);
    // Picking row 1 chooses the 0405.2 snapshot, which the assertion after Finish expects to be
    // handed on.
    table.notifyListeners(SWT.Selection, new Event());
    // Page 1 writes its choice last; Finish on page 2 still hands on page 2's.
    RootstrapSettingPage4 page1 = (RootstrapSettingPage4) dialog.page("RootstrapSettingPage4");
    dialog.showPage(page1);
    page1.preDefinedSnapshotCombo.notifyListeners(SWT.Selection, new Event());
    dialog.showPage(dialog.page("RootstrapSettingPage5"));
    dialog.finishButton().notifyListeners(SWT.Selection, new Event());
    assertEquals(List.of(HAWK_M + SNAPSHOT + "0405.2"), RootstrapWizardData.getSnapshots());

    dialog = new TestDialog();
    // A new dialog reopens at the last searched URL, which the preferences kept, and lists its two
    // snapshots again.
    assertEquals(HAWK_M, dialog.widget(Combo.class, 0).getText());
    assertEquals(2, snapshots().length);
}

@Test
public void historyKeepsOneCopyOfEachOfTheLastThree() {
    dialog = new TestDialog();
    search(RELEASES + "/");
    search(HAWK_P);
    search(HAWK_M);
    assertEquals(List.of(HAWK_M, HAWK_P, RELEASES + "/"), history());
    search(RELEASES);
    // Searching RELEASES without its slash matches the slashed entry and moves it to the top
    // rather than adding a copy; the stored string is oldest first, each entry followed by "|".
    assertEquals(List.of(RELEASES + "/", HAWK_M, HAWK_P), history());
    assertEquals(HAWK_P + "|" + HAWK_M + "|" + RELEASES + "/|", PreferencesManager.getSnapshotHistory());
}

@Test
public void emptyUrlOrSeparatorMakesThePageIncomplete() {
    dialog = new TestDialog();
    IWizardPage page = dialog.page("RootstrapSettingPage5");
    dialog.showPage(page);
    Combo combo = dialog.widget(Combo.class, 0);
    combo.setText("");
    assertFalse(page.isPageComplete());
    assertEquals("Enter a base URL.", ((RootstrapSettingPage5) page).getErrorMessage());
    // An empty base URL makes the second page incomplete, with its error message, and turns Finish
    // off.
    assertFalse(dialog.finishButton().isEnabled());

    combo.setText(HAWK_P);
    combo.select(0);
    combo.notifyListeners(SWT.Selection, new Event());
    assertEquals(0, snapshots().length);
    assertFalse(dialog.widget(Button.class, 0).isEnabled());
    // Choosing combo item 0 lists nothing and disables both the page's first button and Finish.
    assertFalse(dialog.finishButton().isEnabled());
}

@Test
public void searchFindingNoSnapshotMakesThePageIncomplete() {
    // A stored latest URL that lists nothing opens the page with no snapshot, so Finish stays off
    // until a search finds one.
    PreferencesManager.setSnapshotLatest(HAWK_P + "missing/");
    dialog = new TestDialog();
    dialog.showPage(dialog.page("RootstrapSettingPage5"));
    dialog.widget(Combo.class, 0).setText(HAWK_P);
    assertFalse(dialog.finishButton().isEnabled());
    search(HAWK_P);
    assertTrue(dialog.finishButton().isEnabled());
    search(HAWK_P + "missing/");
    assertFalse(dialog.finishButton().isEnabled());
}

@Test
public void fetcherListsSubFoldersOnlyAndNothingWhenUnreachable() {
    // The dialog is opened only so that closeDialog has one to close.
    dialog = new TestDialog();
    assertArrayEquals(new String[] { "Hawk-M_FHD", "Hawk-P" },
            SnapshotListParser.parse(HAWK_P.replace("Hawk-P/", "")));
    assertEquals(0, SnapshotListParser.parse(HAWK_P + "missing/").length);
    // The "../" link is not a match for FOLDER_LINK, so only the two sub-folders are listed; a 404
    // and an unreachable address both give an empty array instead of an exception.
    assertEquals(0, SnapshotListParser.parse("http://127.0.0.1:1/").length);
}

}
