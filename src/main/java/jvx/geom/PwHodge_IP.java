/*
 * Builds the control dialog for a PwHodge workshop that splits a vector field into rotation free,
 * divergence free and harmonic parts. The constructor lays out the controls but binds nothing.
 * setParent must then bind the workshop, fill the inspector panels and tabs, and copy the
 * workshop's boundary and auto-update flags into the checkboxes. Checkbox and button events reach
 * the workshop only after that binding, and update(Object) pulls the workshop's state back into
 * the dialog whenever the workshop itself is the event. m_bMinimizing, set through setMinimizing,
 * decides whether the single Decompose button starts or stops the minimization.
 */
package jvx.geom;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.object.PsConfig;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.objectGui.PsTabPanel;

import jvx.project.PjWorkshop_IP;

/**
*	interactive panel for classes which decompose vector field into
*	rotation free component, divergence free component and remaining values
*/

public class PwHodge_IP extends PjWorkshop_IP implements ActionListener, ItemListener {

	/**
	 * Workshop bound in setParent; while it is null the listeners return early, and
	 * setEnabledDisplays changes only the checkboxes.
	 */
	protected PwHodge m_pwHodge;
	protected PsPanel m_pDecomp;
	protected PsPanel m_pAllDecomp;
	protected PsPanel m_pGraphControl;
	protected PsTabPanel m_tabPanel;
	protected Checkbox m_cRotFree;
	protected Checkbox m_cDivFree;
	protected Checkbox m_cHarmonic;
	protected Checkbox m_cUGraph;
	protected Checkbox m_cWGraph;
	protected Button m_bDecompose;
	protected Checkbox m_cBoundsU;
	protected Checkbox m_cBoundsW;
	protected Checkbox m_cAutoUpdate;
	protected Checkbox m_cRotFeat;
	protected Checkbox m_cDivFeat;
	/**
	 * Holds the running state last passed to setMinimizing; actionPerformed reads it to choose
	 * between stop and minimize.
	 */
	protected boolean m_bMinimizing = false;


	/**
	* Set enabled or disabled state of displays.
	# 修改控件状态
	*/
	public void setEnabledDisplays(boolean enable) {
		m_cRotFree.setEnabled(enable);
		m_cDivFree.setEnabled(enable);
		m_cHarmonic.setEnabled(enable);
		m_cUGraph.setEnabled(enable);
		m_cWGraph.setEnabled(enable);
		m_cRotFeat.setEnabled(enable);
		m_cDivFeat.setEnabled(enable);

		// enable graph vectors visualiztion if offset and scaling are available	
		if(m_pwHodge == null)
			return;
		// The offset and scale inspectors are optional on the workshop, so each is checked
		// separately before it is toggled.
		if(m_pwHodge.m_offset != null)
			m_pwHodge.m_offset.setEnabled(enable);
		if(m_pwHodge.m_scale != null)
			m_pwHodge.m_scale.setEnabled(enable);
	}

	/**
	# 主要初始化面板
	*/
	public PwHodge_IP() {
		// set dialog title
		this.setTitle(PsConfig.getMessage(51021));

		// define panel with decomposition tools
		m_pAllDecomp = new PsPanel();
		// create checkboxes for various properties
		m_cBoundsU = new Checkbox(PsConfig.getMessage(54082), true);
		// The three option boxes start checked, but setParent overwrites them from the workshop's
		// flags.
		m_cBoundsU.addItemListener(this);
		m_cBoundsW = new Checkbox(PsConfig.getMessage(54083), true);
		m_cBoundsW.addItemListener(this);
		m_cAutoUpdate = new Checkbox(PsConfig.getMessage(54084), true);
		m_cAutoUpdate.addItemListener(this);

		// create panel for decomposition
		m_pDecomp = new PsPanel();
		this.m_pAllDecomp.add(m_pDecomp);
		// add user info
		this.m_pAllDecomp.add(new Label(PsConfig.getMessage(54085)));

		// create panel for display select
		Panel pDraw = new Panel();
		// With three columns, the one-form boxes fill row one, and the u and w graph boxes plus an
		// empty label fill row two, so the two feature boxes start row three.
		pDraw.setLayout(new GridLayout(3,3));
		m_pAllDecomp.add(pDraw);
		// checkboxes with display properties
		//创建显示状态下的复选框
		// as 1 forms
		m_cRotFree = new Checkbox(PsConfig.getMessage(54086));
		m_cRotFree.addItemListener(this);
		pDraw.add(m_cRotFree);
		m_cDivFree = new Checkbox(PsConfig.getMessage(54087));
		m_cDivFree.addItemListener(this);
		pDraw.add(m_cDivFree);
		m_cHarmonic = new Checkbox(PsConfig.getMessage(54088));
		m_cHarmonic.addItemListener(this);
		pDraw.add(m_cHarmonic);
		// as graph
		m_cUGraph = new Checkbox(PsConfig.getMessage(54089)+" u");
		m_cUGraph.addItemListener(this);
		pDraw.add(m_cUGraph);
		m_cWGraph = new Checkbox(PsConfig.getMessage(54089)+" w");
		m_cWGraph.addItemListener(this);
		pDraw.add(m_cWGraph);
		pDraw.add(new Label());
		// as features
		m_cDivFeat = new Checkbox(PsConfig.getMessage(54348));
		m_cDivFeat.addItemListener(this);
		pDraw.add(m_cDivFeat);
		m_cRotFeat = new Checkbox(PsConfig.getMessage(54349));
		m_cRotFeat.addItemListener(this);
		pDraw.add(m_cRotFeat);
				
		// create panel for graph control
		m_pGraphControl = new PsPanel();
		this.m_pAllDecomp.add(m_pGraphControl);

		m_pAllDecomp.addLine(1);
		m_pAllDecomp.add(m_cAutoUpdate);
		m_pAllDecomp.add(m_cBoundsU);
		m_pAllDecomp.add(m_cBoundsW);
		m_pAllDecomp.addLine(1);
		// add button for decomposing operation
		m_bDecompose = new Button(PsConfig.getMessage(54090));
		m_bDecompose.addActionListener(this);
		this.m_pAllDecomp.add(m_bDecompose);

		// The tab panel stays empty until setParent adds the decomposition panel and the optional
		// m_diriU and m_diriW inspectors.
		m_tabPanel = new PsTabPanel();
		// add finished tab to panel
		this.add(m_tabPanel);
		this.validate();
		// init runs here only for this exact class, so a subclass can finish its own construction
		// and then call init itself.
		if(this.getClass() == PwHodge_IP.class) 
			this.init();
	}

	/**
	* listener for checkboxes detecting change in display property
	# 在显示状态控制面板改变控件状态时的回调函数
	*/
	public void itemStateChanged(ItemEvent e) {
		// Events that arrive before setParent are ignored.
		if(m_pwHodge == null)
			return;
		Object source = e.getSource();
		if(source == m_cBoundsU) {
			m_pwHodge.setZeroBoundsU(m_cBoundsU.getState());
		} else if(source == m_cBoundsW) {
			m_pwHodge.setZeroBoundsW(m_cBoundsW.getState());
		} else if(source == m_cAutoUpdate) {
			m_pwHodge.setAutoUpdate(m_cAutoUpdate.getState());
			// Turning auto update on starts a minimization at once instead of waiting for the next
			// change.
			if(m_cAutoUpdate.getState()) {
				m_pwHodge.minimize();
			}
		} else if(source == m_cRotFree) {
			// Index 0 is shared by the rotation free box, the u graph box and the divergence
			// feature box, and its display stays shown while any of the three flags is on; for
			// example, unchecking rotation free while the u graph is checked keeps display 0
			// visible.
			m_pwHodge.setVisibleComponent(0, m_cRotFree.getState());
			boolean vis = m_pwHodge.getVisibleComponent(0) 
						|| m_pwHodge.getVisibleGraph(0) 
						|| m_pwHodge.getVisibleFeat (0);
			m_pwHodge.setDisplayVisibility(0, vis);
		} else if(source == m_cDivFree) {
			// Index 1 groups divergence free, the w graph and the rotation feature box under the
			// same OR rule.
			m_pwHodge.setVisibleComponent(1, m_cDivFree.getState());
			boolean vis = m_pwHodge.getVisibleComponent(1)
						|| m_pwHodge.getVisibleGraph(1)
						|| m_pwHodge.getVisibleFeat (1);
			m_pwHodge.setDisplayVisibility(1, vis);
		} else if(source == m_cHarmonic) {
			m_pwHodge.setVisibleComponent(2, m_cHarmonic.getState());
			// The harmonic display depends only on its own component flag, because no graph or
			// feature box uses index 2.
			m_pwHodge.setDisplayVisibility(2, m_pwHodge.getVisibleComponent(2));
		} else if(source == m_cUGraph) {
			m_pwHodge.setVisibleGraph(0, m_cUGraph.getState());
			boolean vis = m_pwHodge.getVisibleComponent(0) 
						|| m_pwHodge.getVisibleGraph(0) 
						|| m_pwHodge.getVisibleFeat (0);
			m_pwHodge.setDisplayVisibility(0, vis);
		} else if(source == m_cWGraph) {
			m_pwHodge.setVisibleGraph(1, m_cWGraph.getState());
			boolean vis = m_pwHodge.getVisibleComponent(1)
						|| m_pwHodge.getVisibleGraph(1)
						|| m_pwHodge.getVisibleFeat (1);
			m_pwHodge.setDisplayVisibility(1, vis);
		} else if(source == m_cRotFeat) {
			m_pwHodge.setVisibleFeat(1, m_cRotFeat.getState());
			boolean vis = m_pwHodge.getVisibleComponent(1)
						|| m_pwHodge.getVisibleGraph(1)
						|| m_pwHodge.getVisibleFeat (1);
			m_pwHodge.setDisplayVisibility(1, vis);
		} else if(source == m_cDivFeat) {
			m_pwHodge.setVisibleFeat(0, m_cDivFeat.getState());
			boolean vis = m_pwHodge.getVisibleComponent(0) 
						|| m_pwHodge.getVisibleGraph(0) 
						|| m_pwHodge.getVisibleFeat (0);
			m_pwHodge.setDisplayVisibility(0, vis);
		}
	}

	/**
	* Set workshop to be controlled.
	# 添加要控制的workshop
	*/
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		m_pwHodge = (PwHodge)parent;
		// Clearing first keeps a repeated setParent from adding the selected field inspector
		// twice.
		this.m_pDecomp.removeAll();
		if(m_pwHodge.m_selectedVF != null)
			this.m_pDecomp.add(m_pwHodge.m_selectedVF.assureInspector("Info", "_IP"));
		if(m_pwHodge.m_offset != null)
			this.m_pGraphControl.add(m_pwHodge.m_offset.assureInspector("Info", "_IP"));
		if(m_pwHodge.m_scale != null)
			this.m_pGraphControl.add(m_pwHodge.m_scale.assureInspector("Info", "_IP"));			
		
		// more tabs
		m_tabPanel.init();
		// The decomposition tab is always added first; the m_diriU and m_diriW tabs are added only
		// when the workshop has them.
		m_tabPanel.addPanel(PsConfig.getMessage(54092), m_pAllDecomp);
		if(m_pwHodge.m_diriU != null)
			m_tabPanel.addPanel(PsConfig.getMessage(54093)
							  , m_pwHodge.m_diriU.assureInspector("Info", "_IP"));
		if(m_pwHodge.m_diriW != null)
			m_tabPanel.addPanel(PsConfig.getMessage(54094)
							  , m_pwHodge.m_diriW.assureInspector("Info", "_IP"));
		m_tabPanel.validate();
		// Brings the decomposition tab to the front by its title.
		m_tabPanel.setVisible(PsConfig.getMessage(54092));
		
		// define state of dialog
		m_cBoundsU.setState(m_pwHodge.m_bZeroBoundsU);
		m_cBoundsW.setState(m_pwHodge.m_bZeroBoundsW);
		m_cAutoUpdate.setState(m_pwHodge.m_bAutoUpdate);
	}

	/**
	 //设置按钮Decompose状态
	 */
	public void setMinimizing(boolean bMinimizing) {
		// The button shows the stop text while a minimization runs and the decompose text
		// otherwise.
		if(bMinimizing) 
			m_bDecompose.setLabel(PsConfig.getMessage(54095));
		else
			m_bDecompose.setLabel(PsConfig.getMessage(54090));
		m_bMinimizing = bMinimizing;
	}
	/**
	* Get description of interactive panel.
	*/
	public String getNotice() {
		return PsConfig.getMessage(54091);
	}

	/**
	* Return recommended Dialog size of intercactive panel.
	# 返回设置好的大小
	*/
	public Dimension getDialogSize() {
		return new Dimension(400, 550);
	}

	/**
	* Update listener method.
	*/
	public boolean update(Object event) {
		if(m_pwHodge != null && event == m_pwHodge) {
			// Displays are enabled only once the workshop reports that it has a result, and the
			// button label follows the workshop's minimizing state.
			setEnabledDisplays(m_pwHodge.alreadyGotSomething());
			this.setMinimizing(m_pwHodge.isMinimizing());
		}
		// Every event, including those from other sources, is still passed to the base class.
		return super.update(event);
	}


	/**
	* listener for actions from buttons
	# 按钮事件的回调函数
	*/
	public void actionPerformed(ActionEvent e) {
		if(m_pwHodge == null)
			return;
		if(e.getSource() == m_bDecompose) {
			// One button toggles the run: a running minimization is stopped, otherwise a new one
			// starts.
			if(m_bMinimizing) {
				m_pwHodge.stop();
				// 终止workshop运行
			} else {
				m_pwHodge.minimize();
				// 启动workshop运行
			}
		} else
			// 调用父类
			super.actionPerformed(e);
	}
	/**
	* Initialize interactive panel.
	# 直接调用PjWorkshop_IP的初始化函数
	*/
	public void init() {
		super.init();
	}

}
