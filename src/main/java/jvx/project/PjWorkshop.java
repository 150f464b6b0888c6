package jvx.project;

import java.util.Vector;

import jv.object.PsDebug;
import jv.object.PsObject;
import jv.project.PgGeometry;
import jv.project.PjWorkshopIf;
import jv.project.PvDisplayIf;
import jv.project.PvViewerIf;

public abstract class PjWorkshop extends PsObject
										implements PjWorkshopIf {

	protected boolean			m_bUpdateSender; // true if component has sent itself an update call 

	protected PgGeometry		m_geom;
	protected PgGeometry		m_geomSave;
	protected PvDisplayIf		m_display;
	protected Vector			m_displayList;		// contains displays of m_geom if any.
	protected PvViewerIf        m_viewer;			// viewer of this workshop.

	protected boolean 			m_bModal;
	

//////////////////////////////////////////////////////////////////////
// member functions of implemented interfaces.

    /** Inspects if this component is an update sender. */
	protected boolean isUpdateSender() { 
		return m_bUpdateSender; 
	}

	/** Constructor used by all object types. */
	public PjWorkshop(String name) {
		super();
 		setTag(4);
		setName(name);
		m_bUpdateSender = false;
        // Workshops default to modal, while the no-argument dialog constructor is modeless.
        m_bModal          = true;
	}

	/** Get the viewer of the workshop.
	 * @return viewer. */
	public PvViewerIf getViewer() {
		return m_viewer;
	}

	/** Set the viewer of the workshop.
	 * @param viewer to be set as viewer. */
	public void setViewer(PvViewerIf viewer) {
		m_viewer = viewer;
	}

	/** Get the display of the workshop. */
	public PvDisplayIf getDisplay() {
		return m_display;
	}

	/** Set the display of the workshop. */
	public void setDisplay(PvDisplayIf display) {
		m_display = display;
	}

	/** Get the list of displays. */
	public Vector getDisplays() {
		return m_displayList;
	}

	/** Set the list of displays. */
	public void setDisplays(Vector displayList) {
		m_displayList = displayList;
	}
	
	/** Updates the workshop geometry if the event is this workshop or null.
	 *	Beware of loop updates! The update sender flag prevents the geometry
	 *	update from calling back into this method.
	 *
	 * @super jv.object.PsUpdateIf#update(Object)
	 */
	public boolean update(Object event){
		// Only an event that is this workshop or null touches the geometry. Any other event goes
		// straight to the superclass.
		if((event==this || event==null) && m_geom!=null) {
			// beware of loop update
			if(isUpdateSender())
				return true;
			// set sender flag to avoid a loop
			setUpdateSender(true);
			// While the flag is set, a call that comes back into update with this workshop returns
			// true at once and skips the superclass.
			m_geom.update(m_geom);
			setUpdateSender(false);
		}
		return super.update(event);
	}

	/** Get geometry which is handled by the workshop.
	 * @return workshop geometry. */
	public PgGeometry getGeometry() {
		return m_geom;
	}

	/** Set geometry which is handled by the workshop. */
	public void setGeometry(PgGeometry geom) {
		// A null geometry is rejected with a warning only, and the current geometry and snapshot
		// stay as they were.
		if(geom == null) {
			PsDebug.warning("missing geometry");
			return;
		}
		m_geom	  = geom;
		// The clone is the restore point that cancel copies back, so each call to setGeometry
		// moves the restore point to the geometry's state at that moment.
		m_geomSave = (PgGeometry)m_geom.clone();
	}

//////////////////////////////////////////////////////////////////////
// member functions new to this class.

	/** Access method for the update sender flag.
	 * It prevents infinite update loops. */
	protected void setUpdateSender(boolean check) { 
		m_bUpdateSender = check; 
	}

	/** Routine called within the PjWorkshop dialog if the OK button is pressed. */
	public void ok() {
		close();
	}

	/** Closes the workshop by disconnecting the geometry. */
	public void close() {
		removeGeometry();
	}

    /** May be overwritten in derived classes. */
    public void init() {
 		super.init();
    }

//////////////////////////////////////////////////////////////////////
// member functions inherited from PjWorkshopIf

	/** Method removeGeometry disconnects the geometry from the workshop 
	 * and prevents undo rescue actions. */
	public void removeGeometry() {
		if(m_geom == null)
			return;
		// Dropping the snapshot means a later cancel has nothing to restore. Because ok and close
		// both end here, edits made before ok are kept.
		m_geomSave	 = null;
		m_geom  = null;
	}

	/** Method getSavedGeometry returns the saved geometry of the workshop. */
	public PgGeometry getSavedGeometry() {
		return m_geomSave;
	}
	
	/** Inspects if this component is operating in Modal mode. */
	public boolean isModal() {
		return m_bModal;
	}
	
	/** Sets this component to be Modal. */
	public void setModal(boolean bModal) {
		m_bModal = bModal;
	}
	
	/** Copies any saved geometry back to the geometry of the workshop,
	* updates it and closes the workshop. */
	public void cancel() {
		if(m_geom!=null && m_geomSave!=null) {
			// The geometry is copied back and updated before close, which still needs it attached.
			// Without a snapshot, cancel only closes.
			m_geom.copy(m_geomSave);
			m_geom.update(m_geom);
		}
		close();
	}

	/** Method reset resets the workshop by calling init. */
	public void reset() {
		// Reset runs init only and does not copy the snapshot back.
		init();
	}
	
}
