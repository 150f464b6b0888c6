package jvx.geom;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.object.PsConfig;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

import jvx.project.PjWorkshop_IP;

/**
 * Interactive panel to control PwModel - a workshop for interactive modeling
 * operations like shrink, stellate, truncate, etc.
 * 
 */

public class PwModel_IP extends PjWorkshop_IP implements ActionListener,
        ItemListener {
  /**
   * Model workshop to control.
   */
  protected PwModel m_pwModel;
  /**
   * Group of checkboxes to select type of modeling operation.
   */
  protected CheckboxGroup m_gModel;
  /**
   * Checkbox on to request truncation with filling.
   */
  protected Checkbox m_cTruncateFill;
  /**
   * Checkbox on to request truncation.
   */
  protected Checkbox m_cTruncate;
  /**
   * Checkbox to request shrinking.
   */
  protected Checkbox m_cShrink;
  /**
   * Checkbox to request stellating.
   */
  protected Checkbox m_cStellate;

  /*
   * Checkbox to request punch.
   */
  protected Checkbox m_cPunch;

  /**
   * Checkbox to request extrude.
   */
  protected Checkbox m_cExtrude;
  /**
   * Panel with parameters of modeling operation.
   */
  protected PsPanel m_pParameter;
  /**
   * Save button.
   */
  protected Button m_bSave;
  /**
   * Undo button.
   */
  protected Button m_bUndo;

  /**
   * Constructor.
   */
  public PwModel_IP() {
    setTitle(PsConfig.getMessage(54121));
    // Three rows by two columns hold the six operations.
    Panel p = new PsPanel(new GridLayout(3, 2));
    m_gModel = new CheckboxGroup();
    m_cTruncate = new Checkbox(PsConfig.getMessage(
            54122), m_gModel, false);
    m_cTruncate.addItemListener(this);
    p.add(m_cTruncate);
    m_cTruncateFill = new Checkbox(PsConfig.getMessage(
            54123), m_gModel, false);
    m_cTruncateFill.addItemListener(this);
    p.add(m_cTruncateFill);
    // Shrink is preselected, matching type code 0 in update.
    m_cShrink = new Checkbox(PsConfig.getMessage(54124),
            m_gModel, true);
    m_cShrink.addItemListener(this);
    p.add(m_cShrink);
    m_cStellate = new Checkbox(
            PsConfig.getMessage(54125), m_gModel, false);
    m_cStellate.addItemListener(this);
    p.add(m_cStellate);
    m_cPunch = new Checkbox(PsConfig.getMessage(54126),
            m_gModel, false);
    m_cPunch.addItemListener(this);
    p.add(m_cPunch);
    m_cExtrude = new Checkbox(
            PsConfig.getMessage(54127), m_gModel, false);
    m_cExtrude.addItemListener(this);
    p.add(m_cExtrude);
    this.add(p);
    m_pParameter = new PsPanel();
    this.add(m_pParameter);
    p = new Panel(new FlowLayout(FlowLayout.CENTER));
    m_bSave = new Button(PsConfig.getMessage(54066));
    m_bSave.addActionListener(this);
    p.add(m_bSave);
    m_bUndo = new Button(PsConfig.getMessage(54161));
    m_bUndo.addActionListener(this);
    // not active on startup
    m_bUndo.setEnabled(false);
    p.add(m_bUndo);
    this.add(p);
    // Widgets are built in the constructor before init; subclasses call init themselves.
    if (getClass() == PwModel_IP.class) init();
  }

  /**
   * Init.
   */
  public void init() {
    super.init();
  }

  /**
   * Set up the dialog panel to fit app parameter.
   */
  public void setParent(PsUpdateIf parent) {
    super.setParent(parent);
    // The parent must be a PwModel.
    m_pwModel = (PwModel) parent;
    m_pParameter.removeAll();
    // the inspector is added to the parameter panel, which stays its container
    m_pParameter.add(m_pwModel.m_parameter.newInspector("_IP"));
    validate();
  }

  /**
   * Return notice to be shown with dialog.
   */
  public String getNotice() {
    return PsConfig.getMessage(58030);
  }

  /**
   * Return size of dialog.
   */
  public Dimension getDialogSize() {
    return new Dimension(400, 350);
  }

  /**
   * Buttons shown in the dialog.
   */
  protected int getDialogButtons() {
    return 5;
  }

  /**
   * Handles all updates.
   */
  public boolean update(Object event) {
    // Only updates coming from the workshop itself resync the checkboxes. Every event is still
    // passed on to the superclass.
    if (event == m_pwModel) {
      // Type codes must match itemStateChanged: 0 shrink, 1 truncate, 2 stellate, 3 truncate with
      // fill, 4 punch, 5 extrude. An unknown code leaves the selection unchanged.
      switch (m_pwModel.getModelingType()) {
      case PwModel.SHRINK:
        // setState on an AWT Checkbox fires no item event, so syncing from the workshop does not
        // call back into itemStateChanged.
        if (!m_cShrink.getState()) m_cShrink.setState(true);
        break;
      case PwModel.TRUNCATE:
        if (!m_cTruncate.getState()) m_cTruncate.setState(true);
        break;
      case PwModel.STELLATE:
        if (!m_cStellate.getState()) m_cStellate.setState(true);
        break;
      case PwModel.TRUNCATE_FILL:
        if (!m_cTruncateFill.getState()) m_cTruncateFill.setState(true);
        break;
      case PwModel.PUNCH:
        if (!m_cPunch.getState()) m_cPunch.setState(true);
        break;
      case PwModel.EXTRUDE:
        if (!m_cExtrude.getState()) m_cExtrude.setState(true);
        break;
      }
    }
    return super.update(event);
  }

  /**
   * Handle checkbox events.
   */
  public void itemStateChanged(ItemEvent e) {
    Object oEv = e.getSource();
    if (oEv == m_cTruncateFill) m_pwModel.setModelingType(PwModel.TRUNCATE_FILL);
    else if (oEv == m_cTruncate) m_pwModel.setModelingType(PwModel.TRUNCATE);
    else if (oEv == m_cShrink) m_pwModel.setModelingType(PwModel.SHRINK);
    else if (oEv == m_cStellate) m_pwModel.setModelingType(PwModel.STELLATE);
    else if (oEv == m_cPunch) m_pwModel.setModelingType(PwModel.PUNCH);
    else if (oEv == m_cExtrude) m_pwModel.setModelingType(PwModel.EXTRUDE);
    // Every selection recomputes the geometry at once with the new operation, then notifies the
    // workshop.
    m_pwModel.compute();
    m_pwModel.update(null);
  }

  /**
   * Handles button events.
   */
  public void actionPerformed(ActionEvent event) {
      Object oEv = event.getSource();
      if (oEv == m_bSave) {
          m_pwModel.getSavedGeometry().copy(m_pwModel.m_geom);
          m_pwModel.compute();
          // allow undo
          m_bUndo.setEnabled(true);
          m_pwModel.update(null);
      } else if (oEv == m_bUndo) {
          // disable undo until next save
          m_bUndo.setEnabled(false);
          // Undo restores the last saved copy. There is only one level, so undo stays disabled
          // until the next save.
          m_pwModel.m_geom.copy(m_pwModel.getSavedGeometry());
          m_pwModel.update(null);
      } else {
          super.actionPerformed(event);
      }
  }
} // class PwModel_IP.java
