/*
 * Builds the AWT inspector panel for a PwUnfold workshop and passes user input on to it. The
 * constructor lays out the controls, but setParent must run before any listener fires, because
 * every handler dereferences m_pwUnfold and setParent is where it is bound and the animation panel
 * is embedded. itemStateChanged and actionPerformed write straight into the workshop's fields or
 * call its methods. update(PwUnfold) copies workshop state back into the widgets, restores the
 * buttons once an unfold or improvement run ends, and shows the improve panel when the unfolding
 * has more than one part.
 */
package jvx.geom;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;

import jv.anim.PsAnimation_IP;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.objectGui.PsMultiLineLabel;
import jv.project.PvDisplayIf;

import jvx.project.PjWorkshop_IP;

/**
 * PwUnfold_IP provides GUI to manage the unfolding of a geometry.
 * 
 */
public class PwUnfold_IP extends PjWorkshop_IP
  implements ActionListener, ItemListener {
  protected PwUnfold m_pwUnfold;
  protected Button m_bUnfold, m_bRefold, m_bImprove;
  protected Panel m_animPanel;
  protected PsAnimation_IP m_psAnimation_IP;
  protected Checkbox m_cSplices, m_cAutoFit;
  /**
   * Starts at 1 so the improve panel stays hidden until the workshop reports a larger count.
   */
  protected int m_numOfParts = 1;
  protected PsMultiLineLabel m_lNumOfParts;
  protected Color m_colorOfButtons;
  protected PsPanel m_pImprove;
  protected Checkbox m_cFixElement, m_cFixElem, m_cWeightElem;
  protected TextField m_tFixElement;
  protected TextField m_tDiamFirstFrame;
  protected TextField m_tDiamLastFrame;
  protected Label m_lParts;

  public PwUnfold_IP() {
    setTitle(PsConfig.getMessage(48015));
    Container pConsole = new PsPanel(new GridLayout(3, 2));
    add(pConsole);

    m_cAutoFit = new Checkbox(PsConfig.getMessage(true, 54000, "Adjust size of frame"));
    m_cAutoFit.addItemListener(this);
    pConsole.add(m_cAutoFit);
    Panel pFirstFrame = new Panel(new GridLayout(1, 2));
    pFirstFrame.add(new Label(PsConfig.getMessage(true, 54000, "first")));
    m_tDiamFirstFrame = new TextField(8);
    m_tDiamFirstFrame.addActionListener(this);
    pFirstFrame.add(m_tDiamFirstFrame);
    pConsole.add(pFirstFrame);

    // An empty label fills the grid cell below the checkbox, so the last-frame field lines up
    // under the first-frame field in the 3x2 grid.
    pConsole.add(new Label(""));
    Panel pLastFrame = new Panel(new GridLayout(1, 2));
    pLastFrame.add(new Label(PsConfig.getMessage(true, 54000, "last")));
    m_tDiamLastFrame = new TextField(8);
    m_tDiamLastFrame.addActionListener(this);
    pLastFrame.add(m_tDiamLastFrame);
    pConsole.add(pLastFrame);

    m_cFixElement = new Checkbox(PsConfig.getMessage(true, 54000, "Fix Element No."));
    m_cFixElement.addItemListener(this);
    pConsole.add(m_cFixElement);
    m_tFixElement = new TextField(8);
    m_tFixElement.addActionListener(this);
    pConsole.add(m_tFixElement);
	Container pSpliceAndWeightElem= new PsPanel(new GridLayout(1, 2));
	add(pSpliceAndWeightElem);
    m_cSplices = new Checkbox(PsConfig.getMessage(58048));
    m_cSplices.addItemListener(this);
    pSpliceAndWeightElem.add(m_cSplices);
    m_cWeightElem = new Checkbox(PsConfig.getMessage(true, 54000, "Get Unfolding from Element Indices"));
    m_cWeightElem.addItemListener(this);
    pSpliceAndWeightElem.add(m_cWeightElem);

    m_animPanel = new Panel(new BorderLayout());
    add(m_animPanel);

    Container pButtons = new PsPanel(new GridLayout(1, 2, 8, 2));
    m_bUnfold = new Button(PsConfig.getMessage(54208));
    m_bUnfold.addActionListener(this);
    pButtons.add(m_bUnfold);
    m_bRefold = new Button(PsConfig.getMessage(54209));
    m_bRefold.addActionListener(this);
    pButtons.add(m_bRefold);
    add(pButtons);

    m_pImprove = new PsPanel();
    m_lNumOfParts = new PsMultiLineLabel("");
    m_lParts = new Label("");
    m_pImprove.add(m_lParts);
    Panel pButton= new Panel(new FlowLayout(FlowLayout.CENTER, 0, 0));
    m_bImprove = new Button(PsConfig.getMessage(true, 54000, "Improve Unfolding"));
    m_bImprove.addActionListener(this);
    pButton.add(m_bImprove);
    m_pImprove.add(pButton);
    // Stays hidden until update sees more than one part.
    m_pImprove.setVisible(false);
    add(m_pImprove);
    // init runs here only when the runtime class is exactly PwUnfold_IP, so a subclass has to call
    // init itself.
    if (this.getClass() == PwUnfold_IP.class)
      init();
  }

  public void itemStateChanged(ItemEvent e) {
    Object source = e.getSource();
    if (source == m_cSplices) {
      m_pwUnfold.m_showSplice = m_cSplices.getState();
      // While the animation runs, only the flag is stored; splices are shown or hidden at once
      // only when it is stopped.
      if (!m_pwUnfold.m_anim.isRunning()) {
        m_pwUnfold.showSplices(m_cSplices.getState());
      }
    }
    else if (source == m_cAutoFit) {
      m_pwUnfold.m_bAutoFit= m_cAutoFit.getState();
    }
    else if (source == m_cFixElement) {
      m_pwUnfold.setEnabledFixingElement(m_cFixElement.getState());
      // Recomputes the frame at the current animation time so that turning element fixing on or
      // off shows immediately.
      m_pwUnfold.timestep(
          m_pwUnfold.m_anim.getTime());
    }
    else if (source == m_cWeightElem) {
      // m_weight is stored as 1 or 0, and update reads it back as m_weight==1.
      if (m_cWeightElem.getState())
        m_pwUnfold.m_weight= 1;
      else
        m_pwUnfold.m_weight= 0;
    }
  }

  public void setParent(PsUpdateIf parent) {
    super.setParent(parent);
    m_pwUnfold = (PwUnfold)parent;
    m_animPanel.removeAll();
    m_psAnimation_IP = (PsAnimation_IP)
        m_pwUnfold.m_anim.getInfoPanel();
    m_animPanel.add(m_psAnimation_IP, BorderLayout.CENTER);
    validate();
    // The unfold button's normal background is saved here so update can restore it after a handler
    // has turned a button red.
    m_colorOfButtons = m_bUnfold.getBackground();
  }

  public Dimension getDialogSize() {
    return new Dimension(350, 600);
  }

  public String getNotice() {
    return PsConfig.getMessage(58049);
  }

  public boolean update(Object changed) {

    if (changed instanceof PwUnfold) {
      // update checkboxes and text fields
      PsPanel.setState(m_cSplices, m_pwUnfold.isShowingSplices());
      PsPanel.setState(m_cAutoFit, m_pwUnfold.m_bAutoFit);
      PsPanel.setState(m_cFixElement, m_pwUnfold.isEnabledFixingElement());
      PsPanel.setState(m_cWeightElem, (m_pwUnfold.m_weight==1));
      PsPanel.setText(m_tDiamFirstFrame, String.valueOf(m_pwUnfold.m_diamBB[0]));
      PsPanel.setText(m_tDiamLastFrame, String.valueOf(m_pwUnfold.m_diamBB[1]));
      PsPanel.setText(m_tFixElement, String.valueOf(m_pwUnfold.getFixedElement()));
      // deactivate some choices for the flat ones
      if(m_pwUnfold.m_isFlat) {
          m_cWeightElem.setEnabled(false);
      }
      // update number of parts of the unfolding
      if (m_pwUnfold.m_numOfParts != m_numOfParts && m_pwUnfold.m_numOfParts != 0) {
        m_numOfParts = m_pwUnfold.m_numOfParts;
        m_lNumOfParts.setText(PsConfig.getMessage(58050) + " " + m_numOfParts + " " +
                              PsConfig.getMessage(58051) + " " + PsConfig.getMessage(true, 54000, "Try to reduce the number of pieces:"));
        m_lParts.setText(PsConfig.getMessage(58050) + " " + m_numOfParts + " " +
                              PsConfig.getMessage(58051) + " " + PsConfig.getMessage(true, 54000, "Try to improve!"));
        m_lNumOfParts.validate();
        m_pImprove.validate();
        validate();
      }

      // adjust buttons "Unfolding" and "Improve Unfolding" when animation stops
      if (!m_bUnfold.isEnabled()) {
        m_bUnfold.setEnabled(true);
        m_bUnfold.setBackground(m_colorOfButtons);
      }
      // The improve button's label records its state; it returns to the idle label only after the
      // workshop sets m_bStopped.
      if (!m_bImprove.getLabel().equals(PsConfig.getMessage(true, 54000, "Improve Unfolding")) && m_pwUnfold.m_bStopped) {
        m_bImprove.setLabel(PsConfig.getMessage(true, 54000, "Improve Unfolding"));
        m_bImprove.setBackground(m_colorOfButtons);
        m_bImprove.setEnabled(true);
      }

      if (m_numOfParts > 1) { // show button
        if (!m_pImprove.isVisible()) {
          m_pImprove.setVisible(true);
          validate();
        }
      }
      else { // hide button
        if (m_pImprove.isVisible()) {
          m_pImprove.setVisible(false);
          validate();
        }
      }

      return true;
    }
    else
      return super.update(changed);
  }

  public void actionPerformed(ActionEvent e) {
    Object source = e.getSource();
    if (source == m_bUnfold) {
      m_pwUnfold.stopAnimation();
      // The button is locked and turned red only when the time is not already at its maximum.
      if (m_pwUnfold.m_anim.getTime() != m_pwUnfold.m_anim.getMaxTime()) {
        m_bUnfold.setEnabled(false);
        m_bUnfold.setBackground(Color.red);
      }
	  // At maximum time with m_isUnfold false, timestep is called directly at that time to compute
	  // the unfolded state. Otherwise the animation time is moved to its maximum.
	  if(m_pwUnfold.m_isUnfold==false && m_pwUnfold.m_anim.getTime()==m_pwUnfold.m_anim.getMaxTime())
			m_pwUnfold.timestep(m_pwUnfold.m_anim.getMaxTime());
	  else
			m_pwUnfold.m_anim.setTime(m_pwUnfold.m_anim.getMaxTime());
	  // Each display showing the geometry is refitted so the result fills the view.
	  Enumeration display= m_pwUnfold.m_geom.getDisplays();
	  while (display.hasMoreElements())	{
			((PvDisplayIf)display.nextElement()).fit();
	  }
    }
    else if (source == m_bRefold) {
      m_pwUnfold.stopAnimation();
      // Refolding jumps the animation to its minimum time, again after stopping any running
      // animation.
      m_pwUnfold.m_anim.setTime(m_pwUnfold.m_anim.getMinTime());
	  Enumeration display= m_pwUnfold.m_geom.getDisplays();
      while (display.hasMoreElements())	{
			((PvDisplayIf)display.nextElement()).fit();
	  }
    }
    else if (source == m_bImprove) {
      // The label chooses the action: the idle label starts improving, and any other label stops
      // it. The button then stays disabled until update sees m_bStopped.
      if (m_bImprove.getLabel().equals(PsConfig.getMessage(true, 54000, "Improve Unfolding"))) {
        m_bImprove.setLabel(PsConfig.getMessage(true, 54000, "Stop Improving"));
        m_bImprove.setBackground(Color.red);
        m_pwUnfold.start();
      }
      else {
        m_bImprove.setLabel(PsConfig.getMessage(true, 54000, "Stopping Process"));
        m_bImprove.setEnabled(false);
        m_pwUnfold.stop();
      }
    }
    else if (source == m_tDiamFirstFrame) {
      try {
        double diam = Double.valueOf(m_tDiamFirstFrame.getText()).doubleValue();
        // The test !(diam > 0) rejects zero, negative values and NaN for the first frame, while
        // the last-frame check below allows zero.
        if (!(diam > 0)) 
        	return;
        m_pwUnfold.m_diamBB[0] = diam;
      }
      catch (NumberFormatException ex) {
        // Unparsable text only logs a warning and leaves m_diamBB unchanged.
        PsDebug.warning("wrong format = " + m_tDiamFirstFrame.getText());
      }
    }
    else if (source == m_tDiamLastFrame) {
      try {
        double diam = Double.valueOf(m_tDiamLastFrame.getText()).doubleValue();
        if (!(diam >= 0))
            return;
        m_pwUnfold.m_diamBB[1] = diam;
      }
      catch (NumberFormatException ex) {
        PsDebug.warning("wrong format = " + m_tDiamLastFrame.getText());
      }
    }
    else if (source == m_tFixElement) {
      try {
        int index=Integer.parseInt(m_tFixElement.getText());
        // An index outside 0..numElements-1 is ignored, but timestep still runs with the
        // previously fixed element.
        if(index >= 0 && index < m_pwUnfold.m_geom.getNumElements())
            m_pwUnfold.m_fixedElement= index;
        m_pwUnfold.timestep(m_pwUnfold.m_anim.getTime());
      }
      catch (NumberFormatException ex) {
        PsDebug.warning("wrong format = " + m_tFixElement.getText());
      }
    }
    else {
      super.actionPerformed(e);
    }
  }

  public void init() {
    super.init();
    return;
  }

}
