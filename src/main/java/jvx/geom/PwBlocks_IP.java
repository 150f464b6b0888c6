package jvx.geom;

import java.awt.Button;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jv.number.PuInteger;
import jv.object.PsConfig;
import jv.object.PsUpdateIf;

import jvx.project.PjWorkshop_IP;

/** Blocks workshop is a geometry generator for tutorials and testing.
 * @see PwBlocks for example of a workshop
 * @see PwBlocks_IP for example of an asynchronous interface panel.
 */

public class PwBlocks_IP extends PjWorkshop_IP implements ActionListener
{
	/** Number of subdivisions in x. */
	protected PuInteger 	m_discrX;
	/** Number of subdivisions in y. */
	protected PuInteger 	m_discrY;
	/** Number of subdivisions in z. */
	protected PuInteger 	m_discrZ;
	/** Button to construct the blocks geometry. */
	protected Button 	 	m_bBlocks;

	/** The workshop accessed by this interface is a Blocks. */
    protected PwBlocks		m_blocks;


/**
 * Constructor.
 */
public PwBlocks_IP() 
{
	super();
	// Runs init only for this exact class, so a subclass calls init itself once its own
	// construction is done and init never runs twice.
	if (getClass() == PwBlocks_IP.class) init();
}

/** Initialize the interface panel. */
public void init() {
	super.init();
}

/** Handle events from all widgets in interface.
 */
public void actionPerformed(ActionEvent event) 
{
	if (event.getSource() == m_bBlocks) {
		// before applying change restore original geometry
		m_blocks.getGeometry().copy(m_blocks.getSavedGeometry());
		// Indices 0, 1 and 2 are the x, y and z axes. All three are set before reset and blocks
		// are called.
		m_blocks.setDiscr(0, m_discrX.getValue());
		m_blocks.setDiscr(1, m_discrY.getValue());
		m_blocks.setDiscr(2, m_discrZ.getValue());
		m_blocks.reset();
		m_blocks.blocks();
		// inform listeners about change of geometry.
		m_blocks.update(m_blocks);
	} else {// OK and Cancel Button
		// Events from any other source, such as the standard dialog buttons, go to the base panel.
		super.actionPerformed(event);
	}
}

/** Get number of standard buttons in this interface. */
protected int getDialogButtons() {
	return 5;
}

	


/** Trace of objects updated.
 */
public boolean  update(Object source) {
	return super.update(source);
}

/** Set parent. 
 * In this method local interface of this interface panel 
 * is created.
 * @param  parent  parent of panel.
 */
public void setParent(PsUpdateIf parent) 
{
	super.setParent(parent);
	// Four rows hold the three subdivision inspectors and the button.
	Panel pane = new Panel( new GridLayout(4,1));

	// The parent must be a PwBlocks, or the cast throws.
	m_blocks = (PwBlocks)parent;
	
	m_discrX = new PuInteger(PsConfig.getMessage(54041), this);
	// Subdivisions stay between 1 and 100, with step sizes 1 and 10.
	m_discrX.setDefBounds(1, 100, 1, 10);
	m_discrX.setDefValue(10);
	m_discrX.init();
	pane.add( m_discrX.getInfoPanel() );

	m_discrY = new PuInteger(PsConfig.getMessage(54042), this);
	m_discrY.setDefBounds(1, 100, 1, 10);
	m_discrY.setDefValue(10);
	m_discrY.init();
	pane.add( m_discrY.getInfoPanel() );

	m_discrZ = new PuInteger(PsConfig.getMessage(54043), this);
	m_discrZ.setDefBounds(1, 100, 1, 10);
	m_discrZ.setDefValue(10);
	m_discrZ.init();
	pane.add( m_discrZ.getInfoPanel() );

	m_bBlocks = new Button(PsConfig.getMessage(54044));
	m_bBlocks.addActionListener(this);
	pane.add(m_bBlocks);

	add(pane);
}
}
