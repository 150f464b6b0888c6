/*
 * Builds the inspector controls for a vector-field workshop and keeps them in step with it. The
 * constructor only creates the widgets; setParent, which must run first, places them, puts
 * parameter inspectors from the workshop into per-type cards keyed by TYPE_STRINGS, and fills the
 * type choice. update copies the selected singularity's stored type and parameters into those
 * controls. actionPerformed and itemStateChanged pass button presses and choice changes back to
 * the workshop. Both handlers and update do nothing for the workshop until setParent has set
 * m_pwVF.
 */
package jvx.geom;

import java.awt.Button;
import java.awt.CardLayout;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.geom.PgElementSet;
import jv.object.PsConfig;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

import jvx.project.PjWorkshop_IP;

/** 
 * Inspector panel for the PwVectorField workshop.
 */
public class PwVectorField_IP extends PjWorkshop_IP implements ActionListener,
			ItemListener{

	/**
	 * Parent of the inspector.
	 */
	protected PwVectorField m_pwVF;
	
	/**
	 * Panel for singularity control.
	 */
	protected PsPanel m_pSing;
	
	/**
	 * Card controller for switching between the parameter panels of the singularity types.
	 */
	protected CardLayout m_cards;
	
	/**
	 * Panel containing the singularity parameters.
	 */
	protected Panel m_pProperties;
	
	/** 
	 * Panel for field control.
	 */
	protected PsPanel m_pField;
	
	/**
	 * Button for creating a new vectorField.
	 */
	protected Button m_bNew;
	
	/**
	 * Button for creating a new vertex based vectorField.
	 */
	protected Button m_bNewVertexBased;
	/**
	 * Button for deleting a vectorField.
	 */
	protected Button m_bDel;
	
	/**
	 * Button for applying parameters as changes to the geometry.
	 */
	protected Button m_bOk;
	
	/**
	 * Button for changing the base of a selected vectorField to 
	 * the other possibility.
	 */
	protected Button m_bChangeBasedOn;

	/**
	 * List for selecting singularity types to create or change.
	 */
	protected Choice m_lTypes;
	
	/**
	 * Checkbox for determing if vector field on vertex based vector field
	 * should always be tangential.
	 */
	protected Checkbox m_cMakeTangential;
	
	/**
	 * Label describing the base of the vector field.
	 */
	protected Label m_lBasedOn;

	/**
	 * Button for adding a singularity.
	 */
	protected Button m_bAddSing;

	/**
	 * Button for removing a singularity.
	 */
	protected Button m_bRemoveSing;

	/**
	 * Button for removing all singularities.
	 */
	protected Button m_bClearSing;

	/**
	 * Show the base of the current vector field in the label and the change button.
	 */
	protected void updateField()	{
		// The label and button can only be filled once setParent has supplied the workshop and it
		// has a current field.
		if ( m_pwVF == null ) return;
		if ( m_pwVF.m_VF == null ) return;
		// 1: based on elements, 0: based on vertices
		if ( m_pwVF.m_VF.getBasedOn() == 1 ) {
			m_lBasedOn.setText(PsConfig.getMessage(54242));
			m_bChangeBasedOn.setLabel(PsConfig.getMessage(54243));
		} else if (m_pwVF.m_VF.getBasedOn() == 0) {
			m_lBasedOn.setText(PsConfig.getMessage(54244));
			m_bChangeBasedOn.setLabel(PsConfig.getMessage(54245));
		} else {
			// Any other base value clears the label and disables the change button. This method
			// never re-enables it; update does that first for element-set geometry and then calls
			// this method.
			m_lBasedOn.setText("");
			m_bChangeBasedOn.setEnabled(false);
		}
	}
	
	/**
	 * Standard constructor.
	 */
	public PwVectorField_IP() {
		// The constructor creates the widgets and registers listeners, but places only the two
		// titled panels. Their contents are added in setParent, because they need the workshop's
		// own parameter inspectors.
		super();	
		setTitle(PsConfig.getMessage(51059));
		m_pField = new PsPanel();
		m_pField.addTitle(PsConfig.getMessage(54229));
		add(m_pField);
		addLine(1);
		m_pSing = new PsPanel();
		m_pSing.addTitle(PsConfig.getMessage(54230));
		add(m_pSing);
		// The checkbox starts checked; update later overwrites its state with the workshop's
		// m_bMakeTangential.
		m_cMakeTangential = new Checkbox(PsConfig.getMessage(54231), true);
		m_cMakeTangential.addItemListener(this);

		m_lBasedOn = new Label();
		m_bNew = new Button(PsConfig.getMessage(54232));
		m_bNew.addActionListener(this);
		m_bNewVertexBased = new Button(PsConfig.getMessage(54233));
		m_bNewVertexBased.addActionListener(this);
		m_bDel = new Button(PsConfig.getMessage(54234));
		m_bDel.addActionListener(this);
		m_bChangeBasedOn = new Button(PsConfig.getMessage(54235));
		m_bChangeBasedOn.addActionListener(this);
		m_bOk = new Button(PsConfig.getMessage(54236));
		m_bOk.addActionListener(this);
		
		m_lTypes = new Choice();
		m_lTypes.addItemListener(this);
		m_bAddSing = new Button(PsConfig.getMessage(54237));
		m_bAddSing.addActionListener(this);
		// This button reuses the delete-field label (54234); actionPerformed tells the two apart
		// only by the source object.
		m_bRemoveSing = new Button(PsConfig.getMessage(54234));
		m_bRemoveSing.addActionListener(this);
		m_bClearSing = new Button(PsConfig.getMessage(54238));
		m_bClearSing.addActionListener(this);
		// The cards are added in setParent, one per singularity type, each named by its
		// TYPE_STRINGS entry.
		m_cards = new CardLayout();
		m_pProperties = new Panel(m_cards);
		validate();
		// The class check keeps init from running here when a subclass is being constructed.
		if ( getClass() == PwVectorField_IP.class ) 
			init();
	}
	
	public void itemStateChanged(ItemEvent e) {
		Object source = e.getSource();
		if ( m_pwVF == null ) return;
		if ( source == m_lTypes ) {
			// m_centerIndex is 1-based and 0 means no singularity is selected, so value 3 means
			// center 2. If a center is selected and the chosen type differs from its stored type,
			// that center's type is changed. Otherwise only the card for the chosen type is shown.
			if ( m_pwVF.m_centerIndex.getValue() > 0
				&& m_lTypes.getSelectedIndex() != 
					m_pwVF.m_centerType.getEntry(m_pwVF.m_centerIndex.getValue()-1)){
				m_pwVF.setCenterType(m_pwVF.m_centerIndex.getValue()-1, 
					m_lTypes.getSelectedIndex());
			} else {
				// This works because choice item i holds TYPE_STRINGS[i], so the selected index
				// names both the type and its card.
				m_cards.show(m_pProperties, 
					m_pwVF.TYPE_STRINGS[m_lTypes.getSelectedIndex()]
					);
			}
		} else if ( source == m_cMakeTangential ) {
			// The new flag goes to the workshop first, then its update is called with itself as
			// the event.
			m_pwVF.setMakeTangential(m_cMakeTangential.getState());
			m_pwVF.update(m_pwVF);
		}
	}
	
	
	/**
	 * Overwrite setParent to get also specific references.
	 */
	public void setParent(PsUpdateIf parent) {
		// The parent must be a PwVectorField, or the cast throws ClassCastException.
		super.setParent(parent);
		m_pwVF = (PwVectorField)parent;
		// The field panel is emptied before it is rebuilt, so its controls are not added twice.
		m_pField.removeAll();
		// Field
		PsPanel left = new PsPanel();
		// combo list
		if ( m_pwVF.m_VFIndex != null) 
			left.add(m_pwVF.m_VFIndex.assureInspector("Info", "_IP"));
		// panel with buttons for new fields
		Panel panel1 = new Panel(); 
		panel1.add(m_bNew);
		panel1.add(m_bNewVertexBased);
		left.add(panel1);
		
		// panel with change base button
		Panel panel2 = new Panel(); 
		panel2.add(m_bChangeBasedOn);
		left.add(panel2);
		
		// panel with delete and apply buttons
		Panel panel3 = new Panel(); 
		panel3.add(m_bDel);
		panel3.add(m_bOk);
		left.add(panel3);
		m_pField.add(left);
		
		// A one-row, two-column grid puts the base label and the tangential checkbox side by side.
		Panel right = new Panel(new GridLayout(1,2));
		m_pField.add(right);
		right.add(m_lBasedOn);
		right.add(m_cMakeTangential);

		// Singularities
		left = new PsPanel();
		// combo list
		if ( m_pwVF.m_centerIndex != null )
			left.add(m_pwVF.m_centerIndex.assureInspector("Info", "_IP"));
		
		// The panel1 variable is reused for the three singularity buttons.
		panel1 = new Panel(); 
		panel1.add(m_bAddSing);
		panel1.add(m_bRemoveSing);
		panel1.add(m_bClearSing);
		left.add(panel1);
		m_pSing.add(left);
		
		right = new Panel(new GridLayout(1,2));
		// type of new singularity
		m_pSing.add(right);
		right.add(new Label(PsConfig.getMessage(54240)));
		right.add(m_lTypes);

		m_pSing.add(new Label(PsConfig.getMessage(54241)));
		
		// properties of singularity
		m_pSing.add(m_pProperties);
		
		left = new PsPanel();
		if ( m_pwVF.m_centerInfluence != null ) {
			left.add(m_pwVF.m_centerInfluence.assureInspector("Info", "_IP"));
		}
		if ( m_pwVF.m_angleStraight != null ) {
			left.add(m_pwVF.m_angleStraight.assureInspector("Info", "_IP"));
		}
		// Each card holds only the inspectors whose parameters exist; null ones are skipped, so a
		// card can be empty.
		m_pProperties.add(m_pwVF.TYPE_STRINGS[PwVectorField.TYPE_STRAIGHT],
			left);

		left = new PsPanel();
		if ( m_pwVF.m_slope != null ) {
			left.add(m_pwVF.m_slope.assureInspector("Info", "_IP"));
		}
		if ( m_pwVF.m_principleA != null ) {
			left.add(m_pwVF.m_principleA.assureInspector("Info", "_IP"));
		}
		if ( m_pwVF.m_principleB != null ) {
			left.add(m_pwVF.m_principleB.assureInspector("Info", "_IP"));
		}
		if ( m_pwVF.m_angleExp != null ) {
			left.add(m_pwVF.m_angleExp.assureInspector("Info", "_IP"));
		}
		m_pProperties.add(
			 m_pwVF.TYPE_STRINGS[PwVectorField.TYPE_ROTATION], left);
		
		left = new PsPanel();
		if ( m_pwVF.m_slope2 != null ) {
			left.add(m_pwVF.m_slope2.assureInspector("Info", "_IP"));
		}
		m_pProperties.add(
			 m_pwVF.TYPE_STRINGS[PwVectorField.TYPE_GRADIENT], left);
		
		left = new PsPanel();
		if ( m_pwVF.m_xStretch != null ) {
			left.add(m_pwVF.m_xStretch.assureInspector("Info", "_IP"));
		}
		if ( m_pwVF.m_yStretch != null ) {
			left.add(m_pwVF.m_yStretch.assureInspector("Info", "_IP"));
		}
		if ( m_pwVF.m_rotation != null ) {
			left.add(m_pwVF.m_rotation.assureInspector("Info", "_IP"));
		}
		if ( m_pwVF.m_sheer != null ) {
			left.add(m_pwVF.m_sheer.assureInspector("Info", "_IP"));
		}
		m_pProperties.add(
			 m_pwVF.TYPE_STRINGS[PwVectorField.TYPE_LINEAR], left);
		
		left = new PsPanel();
		if ( m_pwVF.m_zkFact != null ) {
			left.add(m_pwVF.m_zkFact.assureInspector("Info", "_IP"));
		}
		if ( m_pwVF.m_power != null ) {
			left.add(m_pwVF.m_power.assureInspector("Info", "_IP"));
		}
		m_pProperties.add(
			 m_pwVF.TYPE_STRINGS[PwVectorField.TYPE_Z_K], left);

		left = new PsPanel();
		if ( m_pwVF.m_1_zkFact != null ) {
			left.add(m_pwVF.m_1_zkFact.assureInspector("Info", "_IP"));
		}
		if ( m_pwVF.m_1_zkPower != null ) {
			left.add(m_pwVF.m_1_zkPower.assureInspector("Info", "_IP"));
		}
		m_pProperties.add(
			 m_pwVF.TYPE_STRINGS[PwVectorField.TYPE_1_Z_K], left);

		// The rotation card is shown first, before update selects the card for an actual
		// singularity.
		m_cards.show(m_pProperties, 
				m_pwVF.TYPE_STRINGS[PwVectorField.TYPE_ROTATION]);
		// Refill the choice so that item index equals type number, 0 up to m_typeMax inclusive.
		m_lTypes.removeAll();
		for ( int i = 0; i <= m_pwVF.m_typeMax; i++ ) {
			m_lTypes.addItem(m_pwVF.TYPE_STRINGS[i]);
		}
	}
	
	/**
	 * Return notice text.
	 * @return String notice text for this dialog.
	 */
	public String getNotice() {
		return PsConfig.getMessage(54239);
	}
	
	/**
	 * Default dialog size.
	 * @return default size
	 */
	public Dimension getDialogSize() {
		// The dialog size is fixed at 400 by 680, taller than wide, to fit both stacked panels.
		return new Dimension(400, 680);
	}

	/**
	 * Overwrite update to react on a change of an object.
	 */
	public boolean update(Object event) {
		// Only events from this inspector's own workshop are handled here; all others go to the
		// superclass.
		if ( event == m_pwVF && m_pwVF != null ) {
			// With element-set geometry the element-based controls are enabled. Otherwise they are
			// disabled, while the vertex-based new button stays usable.
			if ( m_pwVF.getGeometry() instanceof PgElementSet ) {
				m_bChangeBasedOn.setEnabled(true);
				m_bNew.setEnabled(true);
				m_cMakeTangential.setEnabled(true);
			} else {
				m_bChangeBasedOn.setEnabled(false);
				m_bNew.setEnabled(false);
				m_cMakeTangential.setEnabled(false);
			}
			
			if ( m_pwVF.m_centerIndex != null ) {
				// Refill the choice when its m_typeMax + 1 items no longer match the type count.
				if ( m_pwVF.m_typeMax != m_lTypes.getItemCount()-1 ) {
					m_lTypes.removeAll();
					for ( int i = 0; i <= m_pwVF.m_typeMax; i++ ) {
						m_lTypes.addItem(m_pwVF.TYPE_STRINGS[i]);
					}
				} 
				// The second test stops a leftover index from being used when no center vertices
				// remain.
				if ( m_pwVF.m_centerIndex.getValue() >= 1
						&& m_pwVF.m_centers.getNumVertices() > 0 ) {
					// there is at least one singularity
					int centerId = m_pwVF.m_centerIndex.getValue() - 1;
					// The center's stored type selects both the choice item and the matching card,
					// so the visible card always follows the selected singularity.
					int selectedType = m_pwVF.getCenterType(centerId);
					
					m_lTypes.select(selectedType);
					m_cards.show(
						m_pProperties, m_pwVF.TYPE_STRINGS[selectedType]);

					// Each parameter array in m_parameters is indexed by center, so entry centerId
					// is that center's value. Each copy is skipped if either the inspector value
					// or its array is null.
					if ( m_pwVF.m_centerInfluence != null 
								&& m_pwVF.m_parameters[PwVectorField.P_INFL] != null) {
						m_pwVF.m_centerInfluence.setValue(
							m_pwVF.m_parameters[PwVectorField.P_INFL].getEntry(centerId));
					}
					if ( m_pwVF.m_angleStraight != null 
							 && m_pwVF.m_parameters[PwVectorField.P_ANGSTR] != null) {
						m_pwVF.m_angleStraight.setValue(
							m_pwVF.m_parameters[PwVectorField.P_ANGSTR].getEntry(centerId));
					}
					if ( m_pwVF.m_slope != null 
								&& m_pwVF.m_parameters[PwVectorField.P_SLOP] != null) {
						m_pwVF.m_slope.setValue( 
							m_pwVF.m_parameters[PwVectorField.P_SLOP].getEntry(centerId));
					}
					if ( m_pwVF.m_principleA != null
								&& m_pwVF.m_parameters[PwVectorField.P_PRINCA] != null) {
						m_pwVF.m_principleA.setValue(
							m_pwVF.m_parameters[PwVectorField.P_PRINCA].getEntry(centerId));
					}
					if ( m_pwVF.m_principleB != null
								&& m_pwVF.m_parameters[PwVectorField.P_PRINCB] != null) {
						m_pwVF.m_principleB.setValue(
								m_pwVF.m_parameters[PwVectorField.P_PRINCB].getEntry(centerId));
					}
					if ( m_pwVF.m_angleExp != null 
							 && m_pwVF.m_parameters[PwVectorField.P_ANGEXP] != null) {
						m_pwVF.m_angleExp.setValue(
							m_pwVF.m_parameters[PwVectorField.P_ANGEXP].getEntry(centerId));
					}
					if ( m_pwVF.m_slope2 != null
								&& m_pwVF.m_parameters[PwVectorField.P_SLOP2] != null) {
						m_pwVF.m_slope2.setValue( 
							m_pwVF.m_parameters[PwVectorField.P_SLOP2].getEntry(centerId));
					}
					// These four linear-type parameters are copied without null checks, so their
					// values and arrays must exist whenever a center is selected.
					m_pwVF.m_xStretch.setValue(m_pwVF.m_parameters[PwVectorField.P_XSTRETCH].getEntry(centerId));
					m_pwVF.m_yStretch.setValue(m_pwVF.m_parameters[PwVectorField.P_YSTRETCH].getEntry(centerId));
					m_pwVF.m_rotation.setValue(m_pwVF.m_parameters[PwVectorField.P_ROTATION].getEntry(centerId));
					m_pwVF.m_sheer.setValue(m_pwVF.m_parameters[PwVectorField.P_SHEER].getEntry(centerId));

					if ( m_pwVF.m_zkFact != null 
							 && m_pwVF.m_parameters[PwVectorField.P_ZKFACT] != null) {
						m_pwVF.m_zkFact.setValue(
							m_pwVF.m_parameters[PwVectorField.P_ZKFACT].getEntry(centerId));
					}
	
					if ( m_pwVF.m_power != null 
							 && m_pwVF.m_parameters[PwVectorField.P_POWER] != null) {
						// The power is stored as a double and truncated by the cast, so 2.9 gives
						// 2.
						m_pwVF.m_power.setValue(
							(int)m_pwVF.m_parameters[PwVectorField.P_POWER].getEntry(centerId));
					}

					if ( m_pwVF.m_1_zkFact != null 
							 && m_pwVF.m_parameters[PwVectorField.P_1_ZKFACT] != null) {
						m_pwVF.m_1_zkFact.setValue(
							m_pwVF.m_parameters[PwVectorField.P_1_ZKFACT].getEntry(centerId));
					}

					if ( m_pwVF.m_1_zkPower != null 
							 && m_pwVF.m_parameters[PwVectorField.P_1_ZKPOWER] != null) {
						m_pwVF.m_1_zkPower.setValue(
							(int)m_pwVF.m_parameters[PwVectorField.P_1_ZKPOWER].getEntry(centerId));
					}
				}
			}
			// This runs after the parameters are copied and may again disable the change button
			// that was enabled above.
			updateField();
			
			// The checkbox is reset from the workshop flag on every update, so it always reflects
			// the workshop's current setting.
			m_cMakeTangential.setState(m_pwVF.m_bMakeTangential);
			return true;
		} else {
			return super.update(event);
		}
	}	
	
	/**
	 * React on pressed buttons.
	 */
	public void actionPerformed(ActionEvent e) {
		// Presses before setParent has run are ignored.
		if ( m_pwVF== null )
			return;
		Object source = e.getSource();
		 if ( source == m_bOk ) {
			// The current parameters are applied to the geometry through fixVF.
			m_pwVF.fixVF();
		} else if ( source == m_bNew ) {
			// 1: based on elements
			m_pwVF.makeNewVF(1);
			// A new field is appended, so it is last at index count−1, and is selected at once.
			m_pwVF.selectVF(m_pwVF.getNumVectorFields()-1);
		} else if ( source == m_bNewVertexBased ) {
			// 0: based on vertices
			m_pwVF.makeNewVF(0);
			m_pwVF.selectVF(m_pwVF.getNumVectorFields()-1);
		} else if ( source == m_bDel ) {
			m_pwVF.removeVF(m_pwVF.getSelectedVF());
		} else if (source == m_bAddSing ) {
			// The selected index is the type number, because the choice lists TYPE_STRINGS in
			// order from 0.
			int typeNo = m_lTypes.getSelectedIndex();
			m_pwVF.addCenter(typeNo);
			// The new center is appended last and becomes the selected singularity.
			m_pwVF.selectCenter(m_pwVF.getNumCenters()-1);
		} else if (source == m_bRemoveSing ) {
			m_pwVF.removeCenter(m_pwVF.getSelectedCenter());
		} else if (source == m_bClearSing ) {
			m_pwVF.clearCenter();
		} else if (source == m_bChangeBasedOn ) {
			// A field with the other base is added as a new, last field, which is then selected.
			m_pwVF.makeNewVFWithOtherBase();	
			m_pwVF.selectVF(m_pwVF.getNumVectorFields()-1);		
		} else
			super.actionPerformed(e);
	}

	/**
	 * Nothing is added to the superclass's initialisation.
	 */
	public void init() {
		super.init();
	}
}
