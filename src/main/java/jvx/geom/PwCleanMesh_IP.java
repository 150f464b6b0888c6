/*
 * Builds the dialog for a mesh-cleaning workshop. It has an epsilon slider, read either as a
 * percent of the geometry's diameter or as an absolute distance, and buttons that run the
 * workshop's identify, mark-flat, flatten and reset operations. setParent must run before any
 * event arrives, because it stores the workshop, reads the diameter and creates every control.
 * Each handler turns the slider value into an absolute distance when percent mode is checked
 * (value * m_diam / 100), calls the workshop, then updates it. bUsePercentValue records which unit
 * the slider's range is in, so switching modes rescales it once.
 */
package jvx.geom;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.number.PuDouble;
import jv.object.PsConfig;
import jv.object.PsUpdateIf;
import jv.project.PgGeometry;

import jvx.project.PjWorkshop_IP;

public class PwCleanMesh_IP extends PjWorkshop_IP
													implements   ActionListener, ItemListener {
	protected PwCleanMesh m_cleanMesh;
	protected Button	m_bIdentify;
	protected Button	m_bMarkFlatten;
	protected Button	m_bFlatten;
	protected Button	m_bResetIdentify;
	protected PuDouble	m_eps;
	protected Checkbox	m_cPercent;		// Epsilon value by percent of diameter.
	protected Checkbox	m_cAbsolute;	// Epsilon value by absolute value.
	/**
	 * Read once in setParent, so later changes to the geometry's size do not change the
	 * percent-to-absolute factor.
	 */
	protected double	m_diam;			// Diameter of geometry.
	/**
	 * True while the slider's value and bounds are in percent units; itemStateChanged uses it to
	 * avoid converting twice.
	 */
	protected boolean	bUsePercentValue;
	
	protected int getDialogButtons(){
		   return 5;
 	}
	public PwCleanMesh_IP(){
		super();
		// Call init() only when not subclassed.
		if(getClass() == PwCleanMesh_IP.class){
			init();
		}
	}
  	/**
  	 * Rescales the slider's value, bounds and increments when the unit changes. With m_diam = 2,
  	 * switching from absolute 0.5 to percent gives 100 * 0.5 / 2 = 25, and switching back gives 25
  	 * * 2 / 100 = 0.5.
  	 */
  	public void itemStateChanged(ItemEvent e){
  		Object source = e.getSource();
  		if(source == m_cPercent){
  			// Already in percent units, so converting again would shrink the range a second time.
  			if(bUsePercentValue) return;
  			double value = m_eps.getValue();
  			double min   = m_eps.getMin();
  			double max   = m_eps.getMax();
  			double linei = m_eps.getLineIncr();
  			double pagei = m_eps.getPageIncr();
  			value = 100.0 * value / m_diam;
  			min   = 100.0 * min   / m_diam;
  			max   = 100.0 * max   / m_diam;
  			linei = 100.0 * linei / m_diam;
  			pagei = 100.0 * pagei / m_diam;
  			// Bounds are rescaled before the value, so the value and its range are in the same
  			// unit when the value is set.
  			m_eps.setBounds(min,max,linei,pagei);
  			m_eps.setValue(value);
  			bUsePercentValue = true;
  			return;
  		}
  		if(source == m_cAbsolute){
  			if(bUsePercentValue){
  				double value = m_eps.getValue();
  				double min   = m_eps.getMin();
  				double max   = m_eps.getMax();
  				double linei = m_eps.getLineIncr();
  				double pagei = m_eps.getPageIncr();
  				value = value * m_diam / 100.0;
  				min   = min   * m_diam / 100.0;
  				max   = max   * m_diam / 100.0;
  				linei = linei * m_diam / 100.0;
  				pagei = pagei * m_diam / 100.0;
  				m_eps.setBounds(min,max,linei,pagei);
  				m_eps.setValue(value);
  			}
  			// Set in both cases, so the flag ends up false however the absolute box was reached.
  			bUsePercentValue = false;
  			return;
  		}
  	}
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		m_cleanMesh = (PwCleanMesh)parent;

		setTitle(PsConfig.getMessage(54051));

		// Init the check box panel.
		Panel pCheck = new Panel(new GridLayout(1,2));
		CheckboxGroup cbGroup = new CheckboxGroup();
		m_cPercent = new Checkbox(PsConfig.getMessage(54052),
												   cbGroup, true);
		// Matches the percent checkbox starting selected; itemStateChanged and the initial marking
		// below rely on the two agreeing.
		bUsePercentValue = true;
		m_cPercent.addItemListener(this);
		pCheck.add(m_cPercent);
		m_cAbsolute = new Checkbox(PsConfig.getMessage(54053), cbGroup, false);
		m_cAbsolute.addItemListener(this);
		pCheck.add(m_cAbsolute);
		// Init main panel.
		Panel pMain	= new Panel(new GridLayout(2,1));
		pMain.add(pCheck);

		// Init the values panel.
		m_eps = new PuDouble(PsConfig.getMessage(54054), this);
		PgGeometry geom = m_cleanMesh.getGeometry();
		m_diam = geom.getDiameter();
		// The defaults are in percent units, since percent mode is active: with a diameter of 10,
		// 0.01 percent is 0.001 absolute.
		m_eps.setDefValue(0.01);			// Default value
		m_eps.setDefBounds(0.0, 1.0, 0.01, 0.1);
		m_eps.init();
		pMain.add(m_eps.getInfoPanel());
			
		add(pMain);

		// Init identifyVertices panel.
		Panel pIdenti = new Panel();
		pIdenti.setLayout(new FlowLayout(FlowLayout.CENTER));
		// Button to identify vertices.
		m_bIdentify = new Button(PsConfig.getMessage(54055));
		m_bIdentify.addActionListener(this);
		pIdenti.add(m_bIdentify);
		// Button to Reset identified vertices.
		m_bResetIdentify = new Button(PsConfig.getMessage(54015));
		m_bResetIdentify.addActionListener(this);
		pIdenti.add(m_bResetIdentify);
		
		add(pIdenti);

		// Initially mark vertices.
		if(m_cPercent.getState()){
			m_cleanMesh.markVertices(m_eps.getValue() * m_diam / 100.0);
		} 
		else{
			m_cleanMesh.markVertices(m_eps.getValue());
		}
		m_cleanMesh.update(m_cleanMesh);


		// Init the flatten panel.
		Label labelF = new Label(PsConfig.getMessage(54056));
		add(labelF);

		Panel pFlatten = new Panel();
		pFlatten.setLayout(new FlowLayout(FlowLayout.CENTER));

		// Button to identify regions where mesh is flat. 
		m_bMarkFlatten = new Button(PsConfig.getMessage(54057));
		m_bMarkFlatten.addActionListener(this);
		pFlatten.add(m_bMarkFlatten);

		// Button to erase vertices in regions where mesh is flat. 
		m_bFlatten = new Button(PsConfig.getMessage(54058));
		m_bFlatten.addActionListener(this);
		pFlatten.add(m_bFlatten);
		
		add(pFlatten);

		validate();
	}

	public String getNotice(){
		return PsConfig.getMessage(58025);
	}

	public Dimension getDialogSize() {
		return new Dimension(400,350);
	}
	/**
	 * Each slider change re-marks vertices with the new absolute epsilon; all other events go to
	 * the base class.
	 */
	public boolean update(Object event){
		if(event == m_eps){
			if(m_cPercent.getState()){
				m_cleanMesh.markVertices(m_eps.getValue() * m_diam / 100.0);
			}
			else{
				m_cleanMesh.markVertices(m_eps.getValue());
			}
			return m_cleanMesh.update(m_cleanMesh);
		} 
		return super.update(event);
	}
	/**
	* Action performed behavior: Process button actions.
	* @param ev action event.
	*/
	public void actionPerformed(ActionEvent ev) {
		Object source = ev.getSource();
	
		// Merges vertices at the current absolute epsilon, then clears the marks, which no longer
		// refer to separate vertices.
		if ( source == m_bIdentify ) {
			if(m_cPercent.getState()){
				m_cleanMesh.identifyVertices(m_eps.getValue() * m_diam / 100.0);
			}
			else{
				m_cleanMesh.identifyVertices(m_eps.getValue());
			}
			m_cleanMesh.removeMarks();	// Unmark merged vertices.
			m_cleanMesh.update(m_cleanMesh);
		} 
		else if ( source == m_bFlatten ) {
			if(m_cPercent.getState()){
				m_cleanMesh.identifyFlatRegions(m_eps.getValue() * m_diam / 100.0);
			}
			else{
				m_cleanMesh.identifyFlatRegions(m_eps.getValue());
			}
			m_cleanMesh.update(m_cleanMesh);
		} 
		else if ( source == m_bMarkFlatten ) {
			if(m_cPercent.getState()){
				m_cleanMesh.markFlatRegions(m_eps.getValue() * m_diam / 100.0);
			}
			else{
				m_cleanMesh.markFlatRegions(m_eps.getValue());
			}
			m_cleanMesh.update(m_cleanMesh);
		} 
		else if ( source == m_bResetIdentify ) {
			// After the reset the marks are rebuilt from the current slider value, so the display
			// reflects the epsilon still shown.
			m_cleanMesh.reset();
			if(m_cPercent.getState()){
				m_cleanMesh.markVertices(m_eps.getValue() * m_diam / 100.0);
			} 
			else{
				m_cleanMesh.markVertices(m_eps.getValue());
			}
			m_cleanMesh.update(m_cleanMesh);
		} 
		else{
			super.actionPerformed(ev);
		}
	}

    public void init()
    {
        super.init();
    }
}
