/*
 * Shows text for export and writes it to a file path the user can edit. The field starts as the
 * code base followed by the set name and extension. On Save, actionPerformed writes the text as
 * UTF-8 and records the directory and name. Only after that does it pass the event to the base
 * class.
 */
package jv.loader;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsDialog;
import jv.object.PsPanel;

/**
 * Dialog showing a text to export with a field for the file to write it to. Save writes the
 * text into the file and closes with getUserAction() 32; then getDirectory() and getFilename()
 * give the file written.
 */
public class PgExport_Dialog extends PsDialog {
	protected TextField	m_tFile;
	protected TextArea	m_tText;
	/**
	 * Empty rather than null, so showFile never shows the word null before setFilename is called.
	 */
	protected String	m_filename	= "";
	protected String	m_extension;
	protected String	m_dir;
	protected String	m_file;

	/** Create the dialog with the file field, the text area and the buttons Save and Cancel. */
	public PgExport_Dialog(Frame frame, String title, boolean modal) {
		super(frame, title, modal);
		setLayout(new BorderLayout());
		PsPanel pFile = new PsPanel();
		m_tFile = pFile.addTextField(PsConfig.getMessage(58066), 40);
		add(pFile, BorderLayout.NORTH);
		m_tText = new TextArea();
		add(m_tText, BorderLayout.CENTER);
		add(getBottomButtons(32|1), BorderLayout.SOUTH);
		// Fills the field at once, so it shows the code base before any name is set.
		showFile();
	}
	/** Set the name of the file, offered in the working directory. */
	public void setFilename(String name) {
		m_filename = name;
		showFile();
	}
	/** Set the extension added to the file name (without dot). */
	public void setFilenameExtension(String ext) {
		m_extension = ext;
		showFile();
	}
	/** Set the text to export. */
	public void setText(String text) {
		m_tText.setText(text);
	}
	/** Get the directory of the file written, with trailing separator; null before Save. */
	public String getDirectory() {
		return m_dir;
	}
	/** Get the name of the file written, without directory; null before Save. */
	public String getFilename() {
		return m_file;
	}
	/** Show the offered file in the file field. */
	private void showFile() {
		// Without an extension no dot is added; name data with extension txt gives the code base
		// followed by data.txt.
		m_tFile.setText(PsConfig.getCodeBase()+m_filename+(m_extension != null ? "."+m_extension : ""));
	}
	/** Save writes the text into the file of the file field before the dialog closes; it stays open if writing fails. */
	public void actionPerformed(ActionEvent event) {
		if (event.getSource() == m_bSave) {
			// getAbsoluteFile resolves a relative entry against the working directory, so
			// getParent below has a directory even for a bare name.
			File file = new File(m_tFile.getText()).getAbsoluteFile();
			// try-with-resources closes the writer, flushing the text, even when writing throws.
			try (Writer w = new OutputStreamWriter(new FileOutputStream(file), "UTF-8")) {
				w.write(m_tText.getText());
			} catch (IOException e) {
				PsDebug.warning(e, "cannot write "+file);
				// Returning before super.actionPerformed keeps the dialog open and leaves the
				// previous directory and name.
				return;
			}
			// Set only after a successful write, so getDirectory and getFilename name the file
			// actually written.
			m_dir = file.getParent()+File.separator;
			m_file = file.getName();
		}
		super.actionPerformed(event);
		// The file is written before the base class records the action; 32 is the Save case, after
		// which the dialog is disposed.
		if (getUserAction() == 32)
			dispose();
	}
}
