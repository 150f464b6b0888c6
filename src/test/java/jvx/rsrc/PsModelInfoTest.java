/*
 * Fills the model info panel of a viewer showing a cube and saves it through a file dialog
 * answered on a helper thread. It then checks that the rows ticked for generation are written and
 * load back to the cube's corners. After a clear, the saved XML is used as template and every
 * field must return. Text edits reach the panel only once flush lets the event queue deliver their
 * events, so each group of setText calls is followed by flush before the next step depends on it.
 */
package jvx.rsrc;

import static jvx.geom.PgPointSet_MenuTest.*;
import static jvx.loader.PsExportInfoTest.*;
import static org.junit.Assert.*;

import java.awt.EventQueue;
import java.awt.TextField;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import jv.geom.PgElementSet;
import jv.loader.PgLoader;
import jv.viewer.PvViewer;
import jv.viewer.PvViewerTest;
import jvx.project.PjWorkshop_Dialog;

/** Job 3: File > Model Info... saves the model's XML and files; the XML loads back as template. */
public class PsModelInfoTest {
	/**
	 * A reference in the panel's key = {value} form; the template check expects it back character
	 * for character.
	 */
	static final String ARTICLE = "author    = {Doe}\ntitle     = {Cubes}\njournal   = {J. Geom.}\npages     = {1-9}\n"
		+"year      = {2001}\nvolume    = {3}\nnumber    = {4}\nlink      = {}";
	@Rule public TemporaryFolder m_dir = new TemporaryFolder();

	@After public void close() {
		for (Window w : Window.getWindows()) w.dispose();
	}
	/** Let the event queue deliver the text events of the fields, as it does for a user. */
	static void flush() throws Exception {
		// invokeAndWait on an empty task returns only after every event queued before it, the
		// TextEvents from setText included, has been dispatched. It must not be called on the
		// event dispatch thread, where it throws.
		EventQueue.invokeAndWait(() -> {});
	}
	/** Usage, format and file name of the file rows 0 to 2. */
	static String rows(PsModelInfo_IP ip) {
		StringBuilder s = new StringBuilder();
		// The expected strings carry a double space when a file name is empty, as in "Preview GIF
		// ; ".
		for (int i=0; i<3; i++)
			s.append(ip.m_cUsage[i].getSelectedItem()+" "+ip.m_cFileFormat[i].getSelectedItem()+" "+ip.m_tFileName[i].getText()+"; ");
		return s.toString();
	}

	@Test public void saveAndLoadTemplate() throws Exception {
		File off = m_dir.newFile("cube.off");
		Files.write(off.toPath(), PvViewerTest.CUBE.getBytes("US-ASCII"));
		PvViewer viewer = new PvViewer(new String[] {off.getPath()});
		PgElementSet cube = (PgElementSet)viewer.getDisplay().getSelectedGeometry();
		PjWorkshop_Dialog dlg = menu(viewer, "Model Info...");
		PsModelInfo_IP ip = find(dlg, PsModelInfo_IP.class, new ArrayList<>()).get(0);
		ip.m_tTitle.setText("A cube");
		// The model name becomes the prefix of generated file names, as in cube_Master.jvx.
		ip.m_tModelName.setText("cube");
		flush();
		choose(ip.m_cReferenceType[0], "Article");
		ip.m_tReference[0].setText(ARTICLE);
		// Two files: the master as JVX by default and the applet as WRL, the preview row emptied.
		choose(ip.m_cFileFormat[1], "WRL");
		ip.m_tFileName[2].setText("");
		flush();
		// Generation is ticked only after flush, once the names are in, and only for rows 0 and 1.
		check(ip.m_cAutoGen[0], true);
		check(ip.m_cAutoGen[1], true);
		String filled = rows(ip);
		// Row 0 is named model name + _Master + its extension, and row 1 follows its new WRL
		// format as cube_Applet.wrl.
		assertEquals("Master JVX cube_Master.jvx; Applet WRL cube_Applet.wrl; Preview GIF ; ", filled);
		// A full path under the temporary folder; the loads below find the generated files beside
		// it.
		String xml = new File(m_dir.getRoot(), "cube.xml").getPath();
		// The panel's 54066 button opens a modal file dialog, whose first text field takes the
		// path before its own 54066 button is pressed.
		answer(() -> press(dlg, 54066), d -> {
			find(d, TextField.class, new ArrayList<>()).get(0).setText(xml);
			press(d, 54066);
		});
		assertTrue(new File(xml).exists());
		PgLoader loader = new PgLoader();
		for (String name : new String[] {"cube_Master.jvx", "cube_Applet.wrl"})
			assertEquals(name, PvViewerTest.corners(cube), PvViewerTest.corners((PgElementSet)loader.loadGeometry(new File(m_dir.getRoot(), name).getPath())[0]));
		// Clear empties the panel.
		press(dlg, 54032);
		// After the clear, the rows fall back to default usages and formats, row 1 on OBJ, with
		// empty names.
		flush();
		assertEquals("", ip.m_tTitle.getText());
		assertEquals("---", ip.m_cReferenceType[0].getSelectedItem());
		assertEquals("Master JVX ; Applet OBJ ; Preview GIF ; ", rows(ip));
		// The saved XML as template fills the panel as before.
		ip.m_tTemplate.setText(xml);
		// fire delivers the template field's action, which reads the XML into the panel.
		fire(ip.m_tTemplate);
		flush();
		assertEquals("A cube", ip.m_tTitle.getText());
		assertEquals("cube", ip.m_tModelName.getText());
		assertEquals("Article", ip.m_cReferenceType[0].getSelectedItem());
		assertEquals(ARTICLE, ip.m_tReference[0].getText());
		// The rows return exactly as before saving, including the emptied preview name.
		assertEquals(filled, rows(ip));
	}
	@Test public void generateTickOfARowAfterAnEmptyRow() throws Exception {
		File off = m_dir.newFile("cube.off");
		Files.write(off.toPath(), PvViewerTest.CUBE.getBytes("US-ASCII"));
		PjWorkshop_Dialog dlg = menu(new PvViewer(new String[] {off.getPath()}), "Model Info...");
		PsModelInfo_IP ip = find(dlg, PsModelInfo_IP.class, new ArrayList<>()).get(0);
		// Rows 0 to 3 name no file; row 4 names a file to be generated.
		choose(ip.m_cUsage[4], "Other");
		ip.m_tFileName[4].setText("cube_copy.off");
		choose(ip.m_cFileFormat[4], "OFF");
		flush();
		check(ip.m_cAutoGen[4], true);
		String xml = new File(m_dir.getRoot(), "cube.xml").getPath();
		answer(() -> press(dlg, 54066), d -> {
			find(d, TextField.class, new ArrayList<>()).get(0).setText(xml);
			press(d, 54066);
		});
		// The generated copy lands beside the XML in the temporary folder.
		assertTrue(new File(m_dir.getRoot(), "cube_copy.off").exists());
	}
}
