/*
 * A control panel for the sphere-marking workshop. init builds an empty slider panel and three
 * checkboxes. setParent then fills the slider panel with the workshop's radius inspector and
 * centre panel, and sets the checkboxes from the workshop's flags. Each checkbox change writes
 * straight into the workshop's fields, and the invert and mark-elements boxes re-run marking at
 * once. setParent depends on the panel and checkboxes that init creates.
 */
package jvx.geom;

import java.awt.Checkbox;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.geom.PgElementSet;
import jv.object.PsConfig;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

import jvx.project.PjWorkshop_IP;

/** 
 *  Interactive panel of the workshop PwMarkWithSphere.
 * 
 */
public class PwMarkWithSphere_IP extends PjWorkshop_IP implements ItemListener {

  protected PwMarkWithSphere m_pwWorkshop;

  protected PsPanel m_pSliderPanel;

  protected Checkbox m_cInvert;

  protected Checkbox m_cMarkElements;

  protected Checkbox m_cAddToSelection;

 
  

  /**
   * Constructor for the PwMarkWithSphere_IP object
   */
  public PwMarkWithSphere_IP() {

    if (getClass() == PwMarkWithSphere_IP.class) init();
  }
  /**
   * @param itemEvent
   */
  public void itemStateChanged(ItemEvent itemEvent) {
    Object oEv = itemEvent.getSource();
    
	  if (oEv == m_cInvert ) {
		
		// All marking is redone from the sphere rather than flipping the current tags, so clearing
		// this box restores the plain sphere marks.
		m_pwWorkshop.m_bInvertMarks = m_cInvert.getState();
		m_pwWorkshop.markVertices();
		m_pwWorkshop.m_geom.update(m_pwWorkshop.m_geom);
		return;
	}
    if (oEv == m_cMarkElements) {
    	m_pwWorkshop.m_bMarkElem = m_cMarkElements.getState();
      // Checking derives element, polygon or edge tags from the current vertex tags without
      // re-testing the sphere.
      if (m_cMarkElements.getState()) {
        m_pwWorkshop.markElementsFromVertices();
      } else {
        // Unchecking clears element tags only for element sets; polygon and edge tags are left as
        // they are.
        if (m_pwWorkshop.m_geom instanceof PgElementSet)
          PwMarkWithSphere
              .removeMarks((PgElementSet) m_pwWorkshop.m_geom);
      }
      m_pwWorkshop.m_geom.update(m_pwWorkshop.m_geom);
      return;
    }
    if (oEv == m_cAddToSelection) {
      // This only stores the flag; the next markVertices keeps already-tagged vertices instead of
      // clearing them first.
      m_pwWorkshop.m_bAddToSelection = m_cAddToSelection.getState();
    }
  }
 
  /**
   * Set parent of interactive panel
   * 
   * @param parent
   *            Parent updatable which is to be updated automatically.
   *  
   */
  public void setParent(PsUpdateIf parent) {
    super.setParent(parent);
    // The parent must be a PwMarkWithSphere, or this cast throws.
    m_pwWorkshop = (PwMarkWithSphere) parent;

    // Emptying the panel first keeps a repeated setParent from stacking a second set of
    // inspectors.
    m_pSliderPanel.removeAll();
    m_pSliderPanel.add(m_pwWorkshop.m_Radius
        .newInspector("_IP"));
    m_pSliderPanel.add(m_pwWorkshop.m_center_IP);

    m_cInvert.setState(m_pwWorkshop.m_bInvertMarks);
    m_cMarkElements.setState(m_pwWorkshop.m_bMarkElem);
    m_cAddToSelection.setState(m_pwWorkshop.m_bAddToSelection);

    validate();
  }

  /**
   * Return notice to be shown with interactive panel.
   * 
   * @return String
   */
  public String getNotice() {
    return (PsConfig.getMessage(54310));
  }
 
  /**
   * Handles all updates.
   * 
   * @param event
   *            Object
   * @return boolean
   */
  public boolean update(Object event) {
    return super.update(event);
  }

  /**
   * Init.
   */
  public void init() {

    super.init();
    setTitle(PsConfig
        .getMessage(54309));
    m_pSliderPanel = new PsPanel();
    add(m_pSliderPanel);
    // A 2x2 grid with three checkboxes leaves its fourth cell empty.
    Panel menuPanel = new Panel(new GridLayout(2, 2));
    m_cInvert = new Checkbox(PsConfig
        .getMessage(54408));
    
    m_cInvert.addItemListener(this);
    menuPanel.add(m_cInvert);
    m_cMarkElements = new Checkbox(PsConfig
        .getMessage(54409));
    m_cMarkElements.addItemListener(this);
    menuPanel.add(m_cMarkElements);
    m_cAddToSelection = new Checkbox(PsConfig
        .getMessage(54410));
    m_cAddToSelection.addItemListener(this);
    menuPanel.add(m_cAddToSelection);
    add(menuPanel);
  }
}
