/*
 * Drives the export dialog of a running viewer from end to end. A cube is written to a temporary
 * OFF file and loaded through the viewer's command line. The workshop dialog opened from the menu
 * is then filled in through its fields before its button is pressed. Results are checked by
 * loading written files back and comparing corners, by image sizes and text content, and by the
 * state the export puts back on the viewer and the geometry. Modal sub-dialogs are answered from a
 * helper thread while the test thread blocks in the action, and every window is disposed after
 * each test.
 */
package jvx.loader;

import static jvx.geom.PgPointSet_MenuTest.*;
import static org.junit.Assert.*;

import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Dialog;
import java.awt.TextComponent;
import java.awt.Window;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import jv.geom.PgElementSet;
import jv.loader.PgLoader;
import jv.project.PgGeometry;
import jv.viewer.PvViewer;
import jv.viewer.PvViewerTest;
import jvx.geom.PgElementSet_MenuTest;
import jvx.project.PjWorkshop_Dialog;

/** Jobs 1 and 2: File > Export... writes the ticked formats and images of the viewer's model. */
public class PsExportInfoTest {
	/**
	 * A fresh folder for each test holds every written file, so the file count in
	 * exportFormatsAndImage sees only this test's output.
	 */
	@Rule public TemporaryFolder m_dir = new TemporaryFolder();
	PvViewer m_viewer;

	@After public void close() {
		// Disposes the viewer frame and any dialog a failing test left open; menu and answer
		// search Window.getWindows(), so leftovers would be found by the next test.
		for (Window w : Window.getWindows()) w.dispose();
	}
	/** Start the viewer with a cube read from a file. */
	PgGeometry startCube() throws Exception {
		// The cube text is passed as the viewer's only argument, so the viewer loads it at start.
		// The selected geometry is that cube, which later asserts compare exported files against.
		File f = m_dir.newFile("cube.off");
		Files.write(f.toPath(), PvViewerTest.CUBE.getBytes("US-ASCII"));
		m_viewer = new PvViewer(new String[] {f.getPath()});
		return (PgGeometry)m_viewer.getDisplay().getSelectedGeometry();
	}
	/** Choose an item of the viewer's menu bar and return the workshop dialog it opens. */
	public static PjWorkshop_Dialog menu(PvViewer viewer, String label) {
		PgElementSet_MenuTest.choose(viewer, label);
		// The first visible workshop dialog is returned; null when none is visible after the menu
		// choice.
		for (Window w : Window.getWindows())
			if (w instanceof PjWorkshop_Dialog && w.isVisible()) return (PjWorkshop_Dialog)w;
		return null;
	}
	/**
	 * Run an action that opens a modal dialog and answer the dialog from another thread as a
	 * user would, once it shows; the dialog is closed after the answer, also when the answer fails,
	 * whose error is then thrown here. After 30 s without a dialog, any modal dialog is closed.
	 */
	public static void answer(Runnable action, Consumer<Dialog> reply) throws InterruptedException {
		// A one-slot array lets the lambda hand an error back to the calling thread; t.join()
		// before it is read makes the write visible.
		Throwable[] error = new Throwable[1];
		Thread t = new Thread(() -> {
			// 300 polls of 100 ms give the 30 s limit; frames and non-modal dialogs are passed
			// over.
			for (int i=0; i<300; i++) {
				for (Window w : Window.getWindows())
					if (w instanceof Dialog && ((Dialog)w).isModal() && w.isShowing()) {
						try {
							// A moment for show() to enter its modal loop before the answer hides the dialog.
							Thread.sleep(300);
							reply.accept((Dialog)w);
						} catch (Throwable e) {
							error[0] = e;
						} finally {
							// Disposing ends the modal loop, so action.run() can return on the
							// test thread; without it a failed answer would leave the test blocked
							// for good.
							w.dispose();
						}
						return;
					}
				// An interrupt ends the wait without recording an error.
				try { Thread.sleep(100); } catch (InterruptedException e) { return; }
			}
			// With no dialog in time the failure is recorded and every modal dialog is disposed
			// anyway, so an action still blocked in one is released.
			error[0] = new AssertionError("no modal dialog showed");
			for (Window w : Window.getWindows())
				if (w instanceof Dialog && ((Dialog)w).isModal()) w.dispose();
		});
		t.start();
		// The action runs on the test thread and, when it opens a modal dialog, blocks in it until
		// the helper disposes it.
		action.run();
		t.join();
		// Any error from the reply, a failed assertion included, is rethrown wrapped, so the test
		// fails here and not on the helper thread.
		if (error[0] != null)
			throw new AssertionError(error[0]);
	}
	/** Select an item of a choice and tell its listeners. */
	public static void choose(Choice choice, String item) {
		// In AWT, select fires no ItemEvent, so the listeners are called by hand with a SELECTED
		// event carrying the item string.
		choice.select(item);
		for (ItemListener l : choice.getItemListeners())
			l.itemStateChanged(new ItemEvent(choice, ItemEvent.ITEM_STATE_CHANGED, item, ItemEvent.SELECTED));
	}
	/** The text fields and areas of a dialog in order. */
	static java.util.List<TextComponent> texts(Dialog d) {
		// Callers index this list, so the index of a field depends on the order find returns the
		// dialog's components.
		return find(d, TextComponent.class, new ArrayList<>());
	}
	/** Tick exactly the given formats of the panel. */
	static void tick(PsExportInfo_IP ip, int... formats) {
		// Every format box is set, not only the given ones, so boxes ticked by default are cleared
		// and tick(ip) with no formats clears all. Example: tick(ip, 2, 5) leaves boxes 2 and 5 on
		// and the rest off. An index past the last box is ignored.
		for (int i=0; i<ip.m_cFormatCheck.length; i++) {
			boolean on = false;
			for (int f : formats) on |= f == i;
			check(ip.m_cFormatCheck[i], on);
		}
	}
	static void assertSameCube(PgGeometry cube, String file) {
		// Existence is checked first, so a missing file fails with its name rather than inside the
		// loader.
		assertTrue(file, new File(file).exists());
		// Equal corners of the first loaded geometry and the viewer's cube show that the format
		// round-trips positions; the file name is the failure message.
		assertEquals(file, PvViewerTest.corners((PgElementSet)cube), PvViewerTest.corners((PgElementSet)new PgLoader().loadGeometry(file)[0]));
	}

	@Test public void exportFormatsAndImage() throws Exception {
		PgGeometry cube = startCube();
		PjWorkshop_Dialog dlg = menu(m_viewer, "Export...");
		// The panel's fields are package-visible, so the test sets them directly instead of
		// typing.
		PsExportInfo_IP ip = find(dlg, PsExportInfo_IP.class, new ArrayList<>()).get(0);
		// Author and description dialogs: an edit confirmed with OK is shown again on the next opening.
		answer(() -> fire(ip.m_bAuthor), d -> {
			// Text component 1 of the author dialog is edited; the second opening reads the same
			// index to see what was kept.
			texts(d).get(1).setText("Smith");
			press(d, 58098);
		});
		String[] shown = new String[1];
		// This answer only reads the field and presses 58099, not 58098, so the value seen is the
		// one the first answer stored.
		answer(() -> fire(ip.m_bAuthor), d -> {
			shown[0] = texts(d).get(1).getText();
			press(d, 58099);
		});
		assertEquals("Smith", shown[0]);
		// The description lives at text index 2 of its dialog; the geometry's info is checked for
		// it after the export.
		answer(() -> fire(ip.m_bDescription), d -> {
			texts(d).get(2).setText("A unit cube");
			press(d, 58098);
		});
		// The model name is a full path without extension; each format appends its own, giving
		// base.off, base.stl, base.wrl and the image base_sml.gif.
		String base = new File(m_dir.getRoot(), "model").getPath();
		ip.m_tModelName.setText(base);
		ip.m_tSceneTitle.setText("Cube scene");
		tick(ip, PsExportInfo.FILE_FORMAT_OFF, PsExportInfo.FILE_FORMAT_STL, PsExportInfo.FILE_FORMAT_WRL, PsExportInfo.FILE_FORMAT_GIF);
		// With this box off, the image size comes from the image type choice rather than from the
		// display.
		check(ip.m_cConfig, false);
		// Choosing _sml through the listeners sets both the image suffix and, as checked below, a
		// 240 by 192 GIF.
		choose(ip.m_cImageType, "_sml");
		// Pressing 58098 on the dialog writes the ticked files and hides the dialog.
		press(dlg, 58098);
		assertFalse(dlg.isVisible());
		for (String ext : new String[] {"off", "stl", "wrl"})
			assertSameCube(cube, base+"."+ext);
		BufferedImage img = ImageIO.read(new File(base+"_sml.gif"));
		assertEquals(240, img.getWidth());
		assertEquals(192, img.getHeight());
		// The frame title then names the OFF file; in exportWritesEveryFormat, where JVX is
		// ticked, it names the JVX file.
		assertEquals("jvx v1.0: "+base+".off", m_viewer.getFrame().getTitle());
		assertEquals("Cube scene", m_viewer.getDisplay().getSceneTitle());
		// The author and description edits reach the XML info of the geometry itself, not only the
		// panel.
		assertEquals("Smith", cube.getAuthorInfo().getXml().getChildText("lastName"));
		assertEquals("A unit cube", cube.getGeometryInfo().getXml().getChildText("description"));
		// With no format ticked OK only closes; the author of the geometry comes back.
		int numFiles = m_dir.getRoot().list().length;
		dlg = menu(m_viewer, "Export...");
		PsExportInfo_IP ip2 = find(dlg, PsExportInfo_IP.class, new ArrayList<>()).get(0);
		// assertSame: the reopened panel holds the geometry's own author info object.
		assertSame(cube.getAuthorInfo(), ip2.m_exportInfo.getAuthorInfo());
		tick(ip2);
		press(dlg, 58098);
		assertFalse(dlg.isVisible());
		assertEquals(numFiles, m_dir.getRoot().list().length);
	}

	@Test public void sceneTitleWithDisplaySize() throws Exception {
		PgGeometry cube = startCube();
		PjWorkshop_Dialog dlg = menu(m_viewer, "Export...");
		PsExportInfo_IP ip = find(dlg, PsExportInfo_IP.class, new ArrayList<>()).get(0);
		String base = new File(m_dir.getRoot(), "model").getPath();
		ip.m_tModelName.setText(base);
		tick(ip, PsExportInfo.FILE_FORMAT_OFF);
		// The scene title is taken also when the display's size is used for images.
		check(ip.m_cConfig, true);
		ip.m_tSceneTitle.setText("Second");
		press(dlg, 58098);
		assertSameCube(cube, base+".off");
		assertEquals("Second", m_viewer.getDisplay().getSceneTitle());
	}

	@Test public void exportWritesEveryFormat() throws Exception {
		PgGeometry cube = startCube();
		((PgElementSet)cube).makeVertexNormals();
		// The normals made just above let the JVX round trip below compare vertex normal 6.
		PjWorkshop_Dialog dlg = menu(m_viewer, "Export...");
		PsExportInfo_IP ip = find(dlg, PsExportInfo_IP.class, new ArrayList<>()).get(0);
		String base = new File(m_dir.getRoot(), "model").getPath();
		ip.m_tModelName.setText(base);
		ip.m_tSceneTitle.setText("Cube scene");
		// The defaults: JVX and JVD; the frame title names the JVX file.
		tick(ip, PsExportInfo.FILE_FORMAT_JVX, PsExportInfo.FILE_FORMAT_JVD);
		press(dlg, 58098);
		assertSameCube(cube, base+".jvx");
		assertTrue(new File(base+".jvd").exists());
		assertEquals("jvx v1.0: "+base+".jvx", m_viewer.getFrame().getTitle());
		// Every box ticked.
		dlg = menu(m_viewer, "Export...");
		ip = find(dlg, PsExportInfo_IP.class, new ArrayList<>()).get(0);
		// tick loops over the panel's boxes, so 0 to 14 ticks every box up to the fifteenth and
		// ignores indices past the last.
		tick(ip, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14);
		// The data boxes add optional content, which the normal and element colour checks below
		// read back.
		for (Checkbox c : ip.m_cDataCheck) check(c, true);
		press(dlg, 58098);
		assertSameCube(cube, base+".jvx");
		PgElementSet jvx = (PgElementSet)new PgLoader().loadGeometry(base+".jvx")[0];
		assertEquals("Cube scene", jvx.getTitle());
		assertEquals(((PgElementSet)cube).getVertexNormal(6).m_data[2], jvx.getVertexNormal(6).m_data[2], 1e-6);
		assertEquals(((PgElementSet)cube).getElementColors()[1], jvx.getElementColors()[1]);
		String jvd = read(base+".jvd");
		// The JVD must hold the scene title and a camera block starting with identity rows, since
		// the display was never rotated.
		assertTrue(jvd, jvd.contains("<title>Cube scene</title>") && jvd.contains("<camera>\n1.0 0.0 0.0 0.0\n0.0 1.0 0.0 0.0\n"));
		String html = read(base+".html");
		// The HTML page names the model by its bare file name, model.jvx, relative to the page.
		assertTrue(html, html.contains("<title>Cube scene</title>") && html.contains("archive=\"jvx.jar\"") && html.contains("value=\"model.jvx\""));
		String obj = read(base+".obj"), byu = read(base+".byu"), fe = read(base+".fe");
		String mgs = read(base+".mgs"), mpl = read(base+".mpl");
		// count splits on a line-start pattern, so these count lines beginning with v and f: the
		// cube's 8 vertices and 6 faces.
		assertEquals(8, count(obj, "(?m)^v "));
		assertEquals(6, count(obj, "(?m)^f "));
		// OBJ indices start at 1 and pair vertex and normal as v//n; the first face runs vertices
		// 1, 4, 3, 2.
		assertTrue(obj, obj.contains("v -1 -1 -1\n") && obj.contains("f 1//1 4//4 3//3 2//2\n"));
		// BYU header 1 8 6 24: one part, 8 vertices, 6 faces and 6*4 = 24 face entries; a negative
		// index ends a face, as -2 closes 1 4 3 2.
		assertTrue(byu, byu.startsWith("1 8 6 24\n1 6\n-1 -1 -1\n") && byu.contains("\n1 4 3 -2\n"));
		// 8 vertices, 12 edges and 6 faces, the first running its edges 0-3, 3-2, 2-1, 1-0.
		assertEquals(26, count(fe.substring(fe.indexOf("vertices")), "(?m)^\\d"));
		// In the faces section, face 1 lists edges 1 -2 -3 -4, a minus sign marking an edge run
		// against its stored direction.
		assertTrue(fe, fe.contains("\n1 -1 -1 -1\n") && fe.contains("faces\n1 1 -2 -3 -4\n"));
		// The first cube face as coordinates, shared by the .mgs and .mpl checks; the .mpl form
		// swaps braces for brackets.
		String face = "{-1, -1, -1}, {-1, 1, -1}, {1, 1, -1}, {1, -1, -1}";
		assertEquals(6, count(mgs, "Polygon\\["));
		assertTrue(mgs, mgs.contains("Graphics3D[{\nPolygon[{"+face+"}],"));
		// Each polygon in the .mpl text opens with [[, so 6 occurrences mean 6 faces.
		assertEquals(6, count(mpl, "\\[\\["));
		assertTrue(mpl, mpl.contains("PLOT3D(\nPOLYGONS(["+face.replace('{', '[').replace('}', ']')+"],"));
	}
	static String read(String file) throws Exception {
		// Read whole as UTF-8; the contains checks above expect \n line ends in the written text.
		return new String(Files.readAllBytes(new File(file).toPath()), "UTF-8");
	}
	static int count(String text, String regex) {
		// Limit -1 keeps trailing empty strings, so pieces minus one equals matches even at the
		// end of the text: "a,b," split on "," gives 3 pieces, 2 matches.
		return text.split(regex, -1).length-1;
	}
	@Test public void badWidthKeepsTheDialogOpen() throws Exception {
		startCube();
		PjWorkshop_Dialog dlg = menu(m_viewer, "Export...");
		PsExportInfo_IP ip = find(dlg, PsExportInfo_IP.class, new ArrayList<>()).get(0);
		tick(ip, PsExportInfo.FILE_FORMAT_GIF);
		check(ip.m_cConfig, false);
		// A width that is not a number keeps the dialog open on 58098 and puts the static
		// PsExportInfo.m_imageWidth back in the field.
		ip.m_tWidth.setText("abc");
		press(dlg, 58098);
		assertTrue(dlg.isVisible());
		assertEquals(String.valueOf(PsExportInfo.m_imageWidth), ip.m_tWidth.getText());
	}
}
