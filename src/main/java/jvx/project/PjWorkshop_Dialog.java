package jvx.project;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;

import jv.object.PsConfig;
import jv.object.PsDialog;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.objectGui.PsMultiLineLabel;

public class PjWorkshop_Dialog extends PsDialog {

	protected PjWorkshop		    m_workshop;
	protected PjWorkshop_IP		    m_infoPanel;

//////////////////////////////////////////////////////////////////////
// member functions of implemented interfaces.
 
	/** Sets parent component, which has to be PjWorkshop */
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		m_workshop = (PjWorkshop)parent;
		// Clearing first keeps repeated setParent calls from stacking panels.
		removeAll();
		m_infoPanel = (PjWorkshop_IP) m_workshop.newInspector("_IP");
		// The info panel receives the dialog's button events and maps them to workshop calls.
		addActionListener(m_infoPanel);
		
		Dimension d = m_infoPanel.getDialogSize(); 
		if(d!=null)
			setSize(d);
		String title = m_infoPanel.getDialogTitle();
		if(title==null) {
			 Label label = m_infoPanel.getTitle();
			 if(label != null) {
			 	String defaultTitle = PsConfig.getMessage(54019);
				  // The panel's title label becomes the window title only while the window still
				  // has the default title. Otherwise it stays in the panel.
				  if(defaultTitle.equals( getTitle())) {
					m_infoPanel.remove(label);
				  	setTitle(label.getText());
				  }
		     }
		} else 
			setTitle(title);
		 
		PsPanel notice = createNotice(m_infoPanel.getNotice());
		if(notice != null)
			add (notice, BorderLayout.NORTH );
		add (m_infoPanel, BorderLayout.CENTER);
		Panel p = getBottomButtons(m_infoPanel.getDialogButtons());
		if(p != null)
			add(p, BorderLayout.SOUTH);
		validate();
	}

	public boolean update(Object event){
		// A null event stops here. An event from the workshop is absorbed so it is not passed on
		// again.
		if (event==null) return false;
		if (event==m_workshop) return true;
		return super.update(event);
	}

	/** Reacts to all the button click events and forwards them
	  * to the superclass once a workshop is set.
	  *
	  * @param action event to be handled. */	
	public void actionPerformed(ActionEvent action) {
		Object source = action.getSource();
		if(m_workshop == null) 							// ignore if nothing specified yet.
			return;
		if( source == m_bSave 	 	||
			source == m_bOk			||
			source == m_bCancel		||
			source == m_bReset		||
			source == m_bClose		||
			false)
			;
		super.actionPerformed(action); 	// always routed to subcomponents
	}

	/** Is called when the close button of the title is pressed.
	 * @param e is the window event which is generated.
	 * @see java.awt.event.WindowListener */
	public void windowClosed(WindowEvent e) {
		// The inspector is removed from the workshop before the references are cleared.
		if (m_infoPanel != null && m_workshop != null) {
			m_workshop.removeInspector(m_infoPanel);
		}
		m_infoPanel = null;
		m_workshop	 = null;
		m_parent	 = null;
		super.windowClosed(e);
	}


/////////////////////////////////////////////////////
// static members

	/** Create a panel containing a multi line label.
	 * @param notice text to display. 
	 * @return panel containing notice or null if notice is null or empty. */
	public static PsPanel createNotice(String notice) {
		// Both null and empty text give null instead of an empty panel.
		if(notice == null || notice.equals(""))
			return null;
		PsPanel  panel = new PsPanel();
		panel.setInsetSize(10);
		panel.setBorderType(3);
		panel.add(new PsMultiLineLabel(notice));
		return panel;
	}


	/** Constructs workshop dialog box with a given title and modality.
	 * @param title to be put into the title of the dialog */
	public PjWorkshop_Dialog(String title, boolean bModal) {
		super(PsConfig.getFrame(), title, bModal);
		// Init runs here only when the object is exactly PjWorkshop_Dialog, so subclass instances
		// skip this call.
		if(getClass() == PjWorkshop_Dialog.class)
			init();
	}
	
	/** Constructs workshop dialog box with a standard title and given modality.*/
	public PjWorkshop_Dialog(boolean bModal) {
		this(PsConfig.getMessage(54019),bModal);
	}
	
	/** Constructs modeless workshop dialog box with a standard title.*/
	public PjWorkshop_Dialog() {
		this(PsConfig.getMessage(54019),false);
	}

	//	Dialog is layed out and other initializations are performed below.
	public void init() {
		super.init();
		setLayout(new BorderLayout());
	}

}
