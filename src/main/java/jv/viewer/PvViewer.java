/*
 * Builds the main AWT frame around a PvDisplay, gives it a File menu, and loads each start
 * argument either as a geometry class or as a model file. Every added geometry goes through
 * addGeometry, which selects it and then refreshes the side control window and the geometry's own
 * menus, both based on the display's current selection. The File menu opens files or workshop
 * dialogs. Exports write either the geometries through PgLoader or the display's drawing as GIF,
 * PPM or PostScript text. The class also acts as the PvViewerIf that workshops and menus use to
 * reach the display, the frame, extra displays and the recent file name.
 */
package jv.viewer;

import java.awt.Color;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Hashtable;

import javax.imageio.ImageIO;

import jv.loader.PgFileDialog;
import jv.loader.PgLoader;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.objectGui.PsMethodMenu;
import jv.project.PgGeometry;
import jv.project.PgGeometryIf;
import jv.project.PvDisplayIf;
import jv.project.PvViewerIf;
import jvx.loader.PsExportInfo;
import jvx.project.PjWorkshop;
import jvx.project.PjWorkshop_Dialog;
import jvx.rsrc.PsModelInfo;

/** The start: a frame with a display showing the model files and geometry classes given as arguments. */
public class PvViewer implements PvViewerIf, ActionListener {
	protected Frame		m_frame;
	protected PvDisplay	m_display;
	protected String	m_recentFile;
	protected MenuItem	m_open, m_export, m_modelInfo, m_quit;
	/** Control window beside the frame, its geometry and that geometry's _CP panel shown in it. */
	protected Frame		m_control;
	protected PgGeometry	m_controlGeom;
	protected PsPanel	m_controlPanel;
	/** Method menus of the selected geometry, shown after File. */
	protected PsMethodMenu	m_methodMenu;
	/** Method menus made so far, one per geometry. */
	protected Hashtable		m_methodMenus	= new Hashtable();

	/** Start the viewer with model files or geometry class names. */
	public static void main(String[] args) {
		new PvViewer(args);
	}
	/** Open the main frame and add the geometry of each argument, a model file or a geometry class name. */
	public PvViewer(String[] args) {
		m_display = new PvDisplay();
		m_frame = newFrame(m_display, PsConfig.getProgram());
		PsConfig.setFrame(m_frame);
		Menu file = new Menu("File");
		file.add(m_open = new MenuItem("Open..."));
		file.add(m_export = new MenuItem(PsConfig.getMessage(58056)+"..."));
		file.add(m_modelInfo = new MenuItem("Model Info..."));
		file.add(m_quit = new MenuItem(PsConfig.getMessage(58111)));
		m_open.addActionListener(this);
		m_export.addActionListener(this);
		m_modelInfo.addActionListener(this);
		m_quit.addActionListener(this);
		MenuBar bar = new MenuBar();
		bar.add(file);
		m_frame.setMenuBar(bar);
		// An argument that names an existing file is always read as a file. Otherwise it is tried
		// as a class with a no-argument constructor, any failure is ignored, and an argument that
		// yields no PgGeometry still goes to open.
		for (String arg : args) {
			Object obj = null;
			if (!new File(arg).exists()) {
				try {
					obj = Class.forName(arg).getDeclaredConstructor().newInstance();
				} catch (Exception e) {}
			}
			if (obj instanceof PgGeometry) addGeometry((PgGeometry)obj);
			else open(arg);
		}
		// The frame is shown only after all arguments are loaded.
		m_frame.setVisible(true);
	}
	/** Read a model file into the display and select its last geometry; null when nothing was read. */
	public PgGeometry[] open(String file) {
		PgGeometry[] geoms = new PgLoader().loadGeometry(file);
		// A null result leaves the recent file unchanged.
		if (geoms == null) return null;
		// Each addGeometry selects its geometry, so after the loop the last one is selected and
		// its panel and menus are shown.
		for (PgGeometry g : geoms) addGeometry(g);
		setRecentGeometryFile(file);
		return geoms;
	}
	/** Add a geometry to the display, select it, fit the view and name it in the frame title. */
	public void addGeometry(PgGeometry geom) {
		m_display.addGeometry(geom);
		// The selection must come before showPanel, which takes its geometry from the display's
		// selection.
		m_display.selectGeometry(geom);
		m_display.fit();
		m_frame.setTitle(PsConfig.getProgram()+": "+geom.getName());
		showPanel(0);
		showMethodMenus(geom);
	}
	/** File menu: Open..., Export..., Model Info... and Quit. */
	public void actionPerformed(ActionEvent e) {
		// System.exit ends the JVM, so nothing after it runs for Quit.
		if (e.getSource() == m_quit) System.exit(0);
		if (e.getSource() == m_export || e.getSource() == m_modelInfo) {
			// Both items open a workshop dialog linked to this viewer, and the dialog is set up
			// with its workshop before it is shown.
			PjWorkshop ws = e.getSource() == m_export ? new PsExportInfo() : new PsModelInfo();
			ws.setViewer(this);
			PjWorkshop_Dialog dialog = new PjWorkshop_Dialog(false);
			dialog.setParent(ws);
			dialog.update(ws);
			dialog.setVisible(true);
			return;
		}
		// Any other source, which among the items listened to can only be Open..., shows a file
		// dialog; a null name leaves the display unchanged.
		PgFileDialog dlg = new PgFileDialog(m_frame, "Open", FileDialog.LOAD);
		dlg.setVisible(true);
		String file = dlg.getFullFileName();
		if (file != null) open(file);
	}
	/**
	 * Show the method menus of a geometry in place of the former ones: those of jvx.geom.(simple name)_Menu
	 * of its class or of the nearest superclass that has one.
	 */
	protected void showMethodMenus(PgGeometry geom) {
		MenuBar bar = m_frame.getMenuBar();
		// The previous geometry's menus are taken off the bar first, so only one geometry's menus
		// follow File.
		if (m_methodMenu != null)
			for (Menu m : m_methodMenu.getMenus()) bar.remove(m);
		// A geometry seen before reuses its cached menu, so init runs once per geometry.
		m_methodMenu = (PsMethodMenu)m_methodMenus.get(geom);
		for (Class c = geom.getClass(); c != null && m_methodMenu == null; c = c.getSuperclass()) {
			try {
				// The class name is built from the simple class name, e.g.
				// jvx.geom.PgPointSet_Menu for a PgPointSet. A missing class, a failing
				// constructor or a failing cast leaves m_methodMenu null, and the loop moves on to
				// the superclass.
				m_methodMenu = (PsMethodMenu)Class.forName("jvx.geom."+c.getSimpleName()+"_Menu").getDeclaredConstructor().newInstance();
			} catch (Exception e) {}
			if (m_methodMenu == null) continue;
			m_methodMenu.setViewer(this);
			m_methodMenu.init(geom);
			m_methodMenus.put(geom, m_methodMenu);
		}
		// When no class up the hierarchy has a menu class, the bar keeps only File.
		if (m_methodMenu == null) return;
		for (Menu m : m_methodMenu.getMenus()) bar.add(m);
	}
	public PvDisplayIf getDisplay() { return m_display; }
	public Frame getFrame() { return m_frame; }
	public String getRecentGeometryFile() { return m_recentFile; }
	public void setRecentGeometryFile(String file) { m_recentFile = file; }
	/** Open another frame with its own display. */
	public PvDisplayIf newDisplay(String title, boolean bShow) {
		PvDisplay disp = new PvDisplay();
		// With bShow false the frame is created hidden, so the caller decides when to show it.
		newFrame(disp, title).setVisible(bShow);
		return disp;
	}
	/** Close the frame of a display opened by newDisplay. */
	public void removeDisplay(PvDisplayIf disp) {
		// Geometries are removed before the frame is disposed, and the main frame is never
		// disposed here.
		for (PgGeometryIf g : disp.getGeometries()) disp.removeGeometry(g);
		if (disp.getFrame() != m_frame) disp.getFrame().dispose();
	}
	/**
	 * Open the control window beside the frame with the "_CP" panel of the selected geometry,
	 * whatever the id; hide it when the geometry has none.
	 */
	public void showPanel(int id) {
		// The previous geometry gets its panel back through removeInspector before the new
		// selection is read.
		if (m_controlGeom != null) m_controlGeom.removeInspector(m_controlPanel);
		m_controlGeom = (PgGeometry)m_display.getSelectedGeometry();
		m_controlPanel = m_controlGeom == null ? null : m_controlGeom.newInspector("_CP");
		// Without a selection or a _CP panel, m_controlGeom is cleared so the next call removes
		// nothing, and the window is hidden.
		if (m_controlPanel == null) {
			m_controlGeom = null;
			if (m_control != null) m_control.setVisible(false);
			return;
		}
		// The control window is made once and reused; closing it only hides it.
		if (m_control == null) {
			m_control = new Frame();
			m_control.addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent e) { m_control.setVisible(false); }
			});
		}
		m_control.setTitle(PsConfig.getMessage(51054)+" "+m_controlGeom.getName());
		// Old contents are removed so the window holds one panel at a time, and pack sizes the
		// window to that panel.
		m_control.removeAll();
		m_control.add(m_controlPanel);
		m_control.pack();
		// The window is placed against the main frame's right edge, aligned with its top.
		m_control.setLocation(m_frame.getX()+m_frame.getWidth(), m_frame.getY());
		m_control.setVisible(true);
	}
	/** Export the display's drawing in its size: 52 GIF, 54 PPM, 57 EPS, 58 PS; or its geometries: 43 to 51. */
	public void export(int id, String file) {
		export(id, file, m_display.getWidth(), m_display.getHeight());
	}
	/**
	 * Export the display's drawing in the given size, a height -1 keeping the display's aspect:
	 * 52 GIF, 54 PPM, 57 EPS, 58 PS; or the display's geometries with PgLoader: 43 to 51.
	 */
	public void export(int id, String file, int w, int h) {
		// A negative h keeps the display's aspect ratio: a 700x500 display with w = 1400 gives h =
		// 1000. Math.max avoids a division by zero when the display's width is 0.
		if (h < 0) h = w*m_display.getHeight()/Math.max(m_display.getWidth(), 1);
		try {
			if (id >= 43 && id <= 51) {
				// A failed save returns without recording the file as recent.
				if (!new PgLoader().saveGeometry(m_display.getGeometries(), file)) return;
			} else if (id == 52) ImageIO.write(m_display.image(w, h), "gif", new File(file));
			else if (id == 54) {
				BufferedImage img = m_display.image(w, h);
				try (OutputStream os = new BufferedOutputStream(new FileOutputStream(file))) {
					// The binary PPM header is the magic P6, then the width and height, then the
					// largest sample value 255.
					os.write(("P6\n"+w+" "+h+"\n255\n").getBytes("US-ASCII"));
					for (int y=0; y<h; y++)
						for (int x=0; x<w; x++) {
							// Rows are written top to bottom, each pixel as three bytes.
							// OutputStream.write keeps only the low 8 bits, so the shifts select
							// red, green and blue, and alpha is dropped.
							int rgb = img.getRGB(x, y);
							os.write(rgb>>16);
							os.write(rgb>>8);
							os.write(rgb);
						}
				}
			} else if (id == 57 || id == 58) {
				try (PrintWriter pw = new PrintWriter(file, "US-ASCII")) {
					// The bounding box covers the requested size from the origin.
					pw.println(id == 57 ? "%!PS-Adobe-3.0 EPSF-3.0" : "%!PS-Adobe-3.0");
					pw.println("%%BoundingBox: 0 0 "+w+" "+h);
					for (PvDisplay.Prim p : m_display.prims(w, h)) {
						StringBuilder path = new StringBuilder("newpath");
						for (int i=0; i<p.m_x.length; i++)
							path.append(" "+p.m_x[i]+" "+(h-p.m_y[i])+(i == 0 ? " moveto" : " lineto"));
						// A primitive with one point is drawn as a filled circle of radius 1.
						// Otherwise any fill is drawn first and the outline is stroked over it.
						if (p.m_x.length == 1) pw.println(rgb(p.m_fill)+"newpath "+p.m_x[0]+" "+(h-p.m_y[0])+" 1 0 360 arc fill");
						else if (p.m_fill != null) pw.println(rgb(p.m_fill)+path+" closepath fill");
						if (p.m_line != null) pw.println(rgb(p.m_line)+path+(p.m_closed ? " closepath" : "")+" stroke");
					}
					pw.println("showpage");
				}
			} else {
				PsDebug.warning("unknown export format "+id);
				return;
			}
			// Only a successful export reaches this line and records the file name.
			setRecentGeometryFile(file);
		} catch (IOException e) {
			PsDebug.warning("could not export "+file+": "+e);
		}
	}
	private static String rgb(Color c) {
		// Channels are scaled from 0..255 to 0..1, and the trailing space separates setrgbcolor
		// from the path that follows.
		return c.getRed()/255.+" "+c.getGreen()/255.+" "+c.getBlue()/255.+" setrgbcolor ";
	}
	/** Make a frame holding a display; closing the main frame quits, closing another removes its display. */
	private Frame newFrame(PvDisplay disp, String title) {
		Frame frame = new Frame(title);
		frame.add(disp);
		frame.setSize(700, 500);
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				// m_frame is compared when the window closes, by which time the constructor has
				// set it. Closing the main frame exits; closing any other removes its display and
				// disposes the frame.
				if (frame == m_frame) System.exit(0);
				removeDisplay(disp);
			}
		});
		return frame;
	}
}
