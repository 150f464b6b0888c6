package jvx.geom;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Color;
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
import java.awt.event.TextEvent;
import java.awt.event.TextListener;

import jv.object.PsConfig;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

import jvx.project.PjWorkshop_IP;

/**
 * Interactive panel for class PwSmooth
 */
public class PwSmooth_IP extends PjWorkshop_IP implements ActionListener, TextListener, ItemListener
{

		/**
		 * Actual Smooth to be controlled
		 */
protected PwSmooth m_pwSmooth;

		/**
		 * Text field  to display/set stepwidth.
		 */
protected TextField m_tStepwidth;

		/**
		 * Text field to display current number of loops inside loop.
		 */
protected TextField m_tCurrLoop;

		/**
		 * Text field to display/set maximal numOfLoops.
		 */
protected TextField m_tNumLoops;

		/**
		 * Choice to determine smoothing method
		 */
protected Choice m_cMethod;

		/**
		 * ReduceRedraw check box.
		 */
protected Checkbox m_cReduceRedraw;

		/**
		 * Temporary store for number of steps between update.
		 */
protected int m_numStepsBetweenUpdate;

		/**
		 * KeepSelected check box.
		 */
protected Checkbox m_cKeepSelected;

		/**
		 * KeepBoundary check box.
		 */
protected Checkbox m_cKeepBoundary;

		/**
		 * Implicit check box.
		 */
protected Checkbox m_cImplicit;

		/**
		 * Store for implicit option.
		 */
protected boolean m_bStoreImplicit;

		/**
		 * StepFunc check box.
		 */
protected Checkbox m_cStepFunc;

		/**
		 * Start smoothing button.
		 */
protected Button m_bSmooth;

		/**
		 * Reset smoothing button.
		 */
protected Button m_bReset;

		/**
		 * Default background color of start button.
		 */
protected Color m_cDefaultColorOfButton;

		/**
		 * Red green only check box.
		 */
protected Checkbox m_cOnlyRedGreen;

		/**
		 * Use Vertex Colors check box.
		 */
protected Checkbox m_cVertexColors;

		/**
		 * Show Vertices check box.
		 */
protected Checkbox m_cShowVertices;

		/**
		 * ElemColors check box.
		 */
protected Checkbox m_cElementColors;

		/**
		 * Update Element Normal check box.
		 */
protected Checkbox m_cUpdateElementNormals;

		/**
		 * Update Vertex Normal check box.
		 */
protected Checkbox m_cUpdateVertexNormals;

		/**
		 * Panel containing the feature detection inspector.
		 */
protected Panel m_sliderPanel;

		/**
		 * Temporary store for the current feature detection value, for
		 * disabling feature detection with some methods.
		 */
protected double m_storeFeatureDetect;

		/**
		 * Temporary store for the current feature detection absolute max value,
		 * for disabling feature detection with some methods.
		 */
protected double m_storeFeatureDetectBound;

		/**
		 * Panel for prescribed Steps textFields.
		 */
protected Panel m_pPrescribed;

		/**
		 * TextFiled to enter number of steps to do
		 */
protected TextField m_tPrescNumOfSteps;

		/**
		 * TextFiled to enter step width wanted
		 */
protected TextField m_tPrescStepWidth;

		/**
		 * TextFiled to enter recompute steps to do
		 */
protected TextField m_tPrescRecompute;

		/**
		 * store for ShowSmoothElementColors value
		 */
protected boolean m_bStoreSmoothElemColors;

		/**
		 * store for m_bElemFromVertexColors value
		 */
protected boolean m_bStoreElemFromVertexColors;

		/**
		 * store for m_bElemColors value
		 */
protected boolean m_bStoreElemColors;

		/**
		 * Constructor, initializes private fields.
		 */
public PwSmooth_IP()
{
		// init runs here only when the runtime class is exactly PwSmooth_IP, so a subclass
		// instance skips this call.
		if (getClass() == PwSmooth_IP.class)
		{	this.init();
		}
}

		/**
		 * Item event listener interface implementation.
		 * @param evt Item event to be processed
		 */
public void itemStateChanged(ItemEvent evt)
{		Object obj = evt.getSource();
		// Menu entries 1 and 2 both map to method 1, and entries 0 and 3 to method 0. Feature
		// detection is disabled for entries 2 and 3 and enabled for entries 0 and 1, independently
		// of the method number.
		if (obj == m_cMethod)
		{	int index = m_cMethod.getSelectedIndex();
				// Set field in main.
			if (index == 1 || index == 2)
			{	m_pwSmooth.m_method = 1;
			}
			else 
			{	m_pwSmooth.m_method = 0;
			}
				// Set dependent fields.
			if (index > 1 && m_pwSmooth.m_featureDetect.isEnabled())
			{	m_storeFeatureDetect = m_pwSmooth.m_featureDetect.getValue();
				// The isEnabled guard means the value and maximum are stored only on the first
				// switch into entries 2 or 3. A later switch between 2 and 3 therefore keeps the
				// values saved from entries 0 or 1.
				m_storeFeatureDetectBound = m_pwSmooth.m_featureDetect.getMax();
				// The upper bound is widened before the value is set, so Double.MAX_VALUE lies
				// inside the range when setValue is called.
				m_pwSmooth.m_featureDetect.setBounds(m_pwSmooth.m_featureDetect.getMin(), Double.MAX_VALUE);
				m_pwSmooth.m_featureDetect.setValue(Double.MAX_VALUE);
				m_pwSmooth.m_featureDetect.setEnabled(false);
			}
			if (index < 2 && !m_pwSmooth.m_featureDetect.isEnabled())
			{	m_pwSmooth.m_featureDetect.setBounds(m_pwSmooth.m_featureDetect.getMin(), m_storeFeatureDetectBound);
				m_pwSmooth.m_featureDetect.setValue(m_storeFeatureDetect);
				m_pwSmooth.m_featureDetect.setEnabled(true);
			}
				// Show changes
			if (m_cVertexColors.getState())
			{	m_pwSmooth.updateColors();
				// Colors are recomputed after a method change only while vertex colors are shown.
				m_pwSmooth.m_geom.update(m_pwSmooth.m_geom);
			}
		}
		else
		if (obj == m_cReduceRedraw)
		{	if (m_cReduceRedraw.getState())
			{	m_pwSmooth.m_numOfStepBetweenUpdates = m_numStepsBetweenUpdate;
			}
			else
			{	m_pwSmooth.m_numOfStepBetweenUpdates = 1;
			}
		}
		else
		if (obj == m_cKeepSelected)
		{	m_pwSmooth.m_bkeepSelected = m_cKeepSelected.getState();
		}
		else
		if (obj == m_cKeepBoundary)
		{	if (m_cKeepBoundary.getState())
			{	m_pwSmooth.m_geom.markBoundary();
			}
			// The boundary is marked before the flag is set, so the smoother never sees
			// keepBoundary true on an unmarked geometry.
			m_pwSmooth.m_bkeepBoundary = m_cKeepBoundary.getState();
		}
		else
		if (obj == m_cStepFunc)
		{	m_pwSmooth.m_bStepFunc = m_cStepFunc.getState();
		}
		else
		if (obj == m_cImplicit)
		{	m_pwSmooth.m_bImplicit = m_cImplicit.getState();
		}
		else
		if (obj == m_cVertexColors)
		{	m_pwSmooth.m_bshowVertCol = m_cVertexColors.getState();
			m_pwSmooth.updateColors();
			m_pwSmooth.m_geom.update(m_pwSmooth.m_geom);
		}
		else
		if (obj == m_cOnlyRedGreen)
		{	m_pwSmooth.m_bUseRedGreen = m_cOnlyRedGreen.getState();
			m_pwSmooth.updateColors();
			m_pwSmooth.m_geom.update(m_pwSmooth.m_geom);
		}
		else
		if (obj == m_cShowVertices)
		{	m_pwSmooth.m_geom.showVertexColors(m_cShowVertices.getState());
			m_pwSmooth.m_geom.showVertices(m_cShowVertices.getState());
			m_pwSmooth.m_geom.update(m_pwSmooth.m_geom);
		}
		else
		if (obj == m_cElementColors)
		{	
			// Checking the box saves the geometry's three element-color flags before forcing all
			// of them on. Unchecking restores the saved flags. Each check overwrites the saved
			// values.
			if (m_cElementColors.getState())
			{	m_bStoreElemColors = m_pwSmooth.m_geom.isShowingElementColors();
				m_bStoreElemFromVertexColors = m_pwSmooth.m_geom.isShowingElementFromVertexColors();
				m_bStoreSmoothElemColors = m_pwSmooth.m_geom.isShowingSmoothElementColors();
				m_pwSmooth.m_geom.showElementColors(true);
				m_pwSmooth.m_geom.showElementFromVertexColors(true);
				m_pwSmooth.m_geom.showSmoothElementColors(true);
			}
			else
			{	m_pwSmooth.m_geom.showElementColors(m_bStoreElemColors);
				m_pwSmooth.m_geom.showElementFromVertexColors(m_bStoreElemFromVertexColors);
				m_pwSmooth.m_geom.showSmoothElementColors(m_bStoreSmoothElemColors);
			}
			m_pwSmooth.m_geom.update(m_pwSmooth.m_geom);
		}
		else
		if (obj == m_cUpdateElementNormals)
		{	m_pwSmooth.m_bUpdateElementNormals = m_cUpdateElementNormals.getState();
			// Normals are rebuilt right away on every toggle, whether it is switched on or off.
			m_pwSmooth.m_geom.makeElementNormals();
			m_pwSmooth.m_geom.update(m_pwSmooth.m_geom);
		}
		else
		if (obj == m_cUpdateVertexNormals)
		{	m_pwSmooth.m_bUpdateVertexNormals = m_cUpdateVertexNormals.getState();
			m_pwSmooth.m_geom.makeVertexNormals();
			m_pwSmooth.m_geom.update(m_pwSmooth.m_geom);
		}
}

		/**
		 * Set root object of this panel.
		 * @param parent Reference to parent of this panel.
		 */
public void setParent(PsUpdateIf parent)
{	super.setParent(parent);
	m_pwSmooth = (PwSmooth) parent;
	// The step count captured here is the value ReduceRedraw restores when it is checked.
	// Unchecking sets the count to 1. If the count was already 1 at this point, checking the box
	// also gives 1.
	m_numStepsBetweenUpdate = m_pwSmooth.m_numOfStepBetweenUpdates;
		// Get last state for PwSmooth object.
	m_sliderPanel.add(m_pwSmooth.m_featureDetect.newInspector("_IP"));
	// Widgets are synchronized from the model before the method menu is selected. Without feature
	// detection, method 1 is entry 2 and method 0 entry 3.
	update(m_pwSmooth);
	PsPanel.select(m_cMethod,m_pwSmooth.m_featureDetect.isEnabled() ? m_pwSmooth.m_method : 3-m_pwSmooth.m_method);
	validate();
}

		/**
		 * Set suggested default size for dialog into which this panel will be added.
		 * @return Propsed width and height of enclosing dialog.
		 */
public Dimension getDialogSize()
{	return new Dimension(370, 600);
}

		/**
		 * Notice if appliciable.
		 */
public String getNotice()
{	return (PsConfig.getMessage(54379));
}

		/**
		 * Panle interface implementation.
		 * Update this panel in order to react on any object changes.
		 * May be called in order to update all existing panels.
		 * @param ev Reference to object which has changed.
		 * @return success.
		 */
public boolean update(Object ev)
{	if (m_pwSmooth == null)
	{	return true;
	}
	else
	if (ev == m_pwSmooth)
	{	if (m_pwSmooth.m_geom != null)
		{	PsPanel.setState(m_cShowVertices,m_pwSmooth.m_geom.isShowingVertices());
		}
		PsPanel.setText(m_tStepwidth, String.valueOf(m_pwSmooth.m_stepwidth));
		PsPanel.setText(m_tCurrLoop, String.valueOf(m_pwSmooth.m_currLoop));
		PsPanel.setText(m_tNumLoops, String.valueOf(m_pwSmooth.m_maxNumLoops));
		PsPanel.setText(m_tPrescNumOfSteps, String.valueOf(m_pwSmooth.m_prescSteps));
		PsPanel.setText(m_tPrescStepWidth, String.valueOf(m_pwSmooth.m_prescStepWidth));
		PsPanel.setText(m_tPrescRecompute, String.valueOf(m_pwSmooth.m_prescRecompute));

		PsPanel.setState(m_cKeepBoundary, m_pwSmooth.m_bkeepBoundary);
		PsPanel.setState(m_cKeepSelected, m_pwSmooth.m_bkeepSelected);
		PsPanel.setState(m_cImplicit, m_pwSmooth.m_bImplicit);
		PsPanel.setState(m_cStepFunc, m_pwSmooth.m_bStepFunc);
		// ReduceRedraw shows as checked whenever the model redraws less often than every step,
		// i.e. when the count is not 1.
		PsPanel.setState(m_cReduceRedraw, m_pwSmooth.m_numOfStepBetweenUpdates != 1);
		PsPanel.setState(m_cVertexColors, m_pwSmooth.m_bshowVertCol);
		PsPanel.setState(m_cOnlyRedGreen, m_pwSmooth.m_bUseRedGreen);
		PsPanel.setState(m_cUpdateElementNormals, m_pwSmooth.m_bUpdateElementNormals);
		PsPanel.setState(m_cUpdateVertexNormals, m_pwSmooth.m_bUpdateVertexNormals);
		// A run that ends on its own leaves the button in its running state. This resets the label
		// and color once the model reports that it is not running.
		if ((m_pwSmooth.m_bRunning == false) && (!m_bSmooth.getLabel().equals(PsConfig.getMessage(54377))))
		{	m_bSmooth.setLabel(PsConfig.getMessage(54377));
			m_bSmooth.setBackground(m_cDefaultColorOfButton);
		}
	}
	else 
	{	return (super.update(ev));
	}
	// Both the null-model case and the model's own updates report success; other sources return
	// the superclass result.
	return true;
}

		/**
		 * ActionListener interface implementation.
		 * @param evt ActionEvent to be processed
		 */
public void actionPerformed(ActionEvent evt)
{		Object obj = evt.getSource();
		if (obj == m_bSmooth)
		{		// Start smoothing
				// The button label holds the start/stop state. The start label means idle, so a
				// click starts smoothing and shows the stop label on red; any other label stops
				// it.
				if (m_bSmooth.getLabel().equals(PsConfig.getMessage(54377)))
				{	m_bSmooth.setLabel(PsConfig.getMessage(54018));
					m_bSmooth.setBackground(Color.red);
					m_pwSmooth.start();
				}
				else
				{	m_bSmooth.setLabel(PsConfig.getMessage(54377));
					m_bSmooth.setBackground(m_cDefaultColorOfButton);
					m_pwSmooth.stop();
				}
		}
		else
		if (obj == m_bReset)
		{	m_pwSmooth.resetVertices();
			// Colors depend on the vertex positions, so after a reset they are recomputed, but
			// only while vertex colors are shown.
			if (m_pwSmooth.m_bshowVertCol)
			{	m_pwSmooth.updateColors();
			}
			m_pwSmooth.m_geom.update(m_pwSmooth.m_geom);
		}
		else
		{	super.actionPerformed(evt);
		}
}

		/**
		 * Initialization of the panel.
		 *	Create widgets and add it to panel.
		 */
public void init()
{	super.init();
	setTitle(PsConfig.getMessage(54355));

		// Menu to select method.
	m_cMethod = new Choice();
	m_cMethod.addItemListener(this);
	m_cMethod.add(PsConfig.getMessage(54356));
	m_cMethod.add(PsConfig.getMessage(54357));
	m_cMethod.add(PsConfig.getMessage(54358));
	m_cMethod.add(PsConfig.getMessage(54359));
	addLabelComponent(PsConfig.getMessage(54360), m_cMethod);
	addSubTitle(PsConfig.getMessage(54361));

		// Panel for the feature detection inspector.
	m_sliderPanel = new Panel(new GridLayout(1,1));
	add(m_sliderPanel);

		// Panel with vertexColors, onlyRedGreen, showVertices, elementColors, updateElementNormals, and updateVertexNormals checkboxes. 
	Panel displayPanel = new Panel();
	// Three rows of two cells hold exactly the six display checkboxes.
	displayPanel.setLayout(new GridLayout(3, 2));

	m_cVertexColors = new Checkbox(PsConfig.getMessage(54362));
	m_cOnlyRedGreen = new Checkbox(PsConfig.getMessage(54363));
	m_cShowVertices = new Checkbox(PsConfig.getMessage(54364));
	m_cElementColors = new Checkbox(PsConfig.getMessage(54365));
	m_cUpdateElementNormals = new Checkbox(PsConfig.getMessage(54366));
	m_cUpdateVertexNormals = new Checkbox(PsConfig.getMessage(54367));
	m_cVertexColors.addItemListener(this);
	m_cOnlyRedGreen.addItemListener(this);
	m_cShowVertices.addItemListener(this);
	m_cElementColors.addItemListener(this);
	m_cUpdateElementNormals.addItemListener(this);
	m_cUpdateVertexNormals.addItemListener(this);
	displayPanel.add(m_cVertexColors);
	displayPanel.add(m_cOnlyRedGreen);  
	displayPanel.add(m_cShowVertices);
	displayPanel.add(m_cElementColors);
	displayPanel.add(m_cUpdateElementNormals);
	displayPanel.add(m_cUpdateVertexNormals);
	add(displayPanel);
	addSubTitle(PsConfig.getMessage(54368));
		// one line panel with textfield- and  textlabel for smooth factor
	m_tStepwidth = addTextField(PsConfig.getMessage(54369), 8);
	m_tStepwidth.addTextListener(this);

		// one line panel with integer textfield- and label, for the max/actual number of loops
	Panel loopPanel =new Panel(new GridLayout(1,2));

	// The current loop count is only displayed, so it has no text listener.
	m_tCurrLoop = new TextField(8);
	m_tCurrLoop.setEditable(false);
	loopPanel.add(m_tCurrLoop);
	m_tNumLoops = new TextField(8);
	m_tNumLoops.addTextListener(this);
	loopPanel.add(m_tNumLoops);
	addLabelComponent(PsConfig.getMessage(54264), loopPanel);

		// Panel with algorithm checkboxes: Implicit, StepFunc, KeepBoundary, KeepSelected,
		// ReduceRedraw, 
	Panel optionPanel = new Panel();
	// Five checkboxes in a three-by-two grid leave the last cell empty.
	optionPanel.setLayout(new GridLayout(3, 2));
	m_cImplicit = new Checkbox(PsConfig.getMessage(54370));
	m_cImplicit.addItemListener(this);
	optionPanel.add(m_cImplicit);
	m_cStepFunc = new Checkbox(PsConfig.getMessage(54371));
	m_cStepFunc.addItemListener(this);
	optionPanel.add(m_cStepFunc);
	m_cKeepBoundary = new Checkbox(PsConfig.getMessage(54131));
	m_cKeepBoundary.addItemListener(this);
	optionPanel.add(m_cKeepBoundary);
	m_cKeepSelected = new Checkbox(PsConfig.getMessage(54372));
	m_cKeepSelected.addItemListener(this);
	optionPanel.add(m_cKeepSelected);
	m_cReduceRedraw = new Checkbox(PsConfig.getMessage(54268));
	m_cReduceRedraw.addItemListener(this);
	optionPanel.add(m_cReduceRedraw);

	add(optionPanel);

		// Panel with prescribed loops features.
	addSubTitle(PsConfig.getMessage(54373));
	// Three label and field pairs fill the three rows.
	m_pPrescribed = new Panel(new GridLayout(3, 2));
	m_pPrescribed.add(new Label(PsConfig.getMessage(54374)));
	m_tPrescNumOfSteps = new TextField();
	m_tPrescNumOfSteps.addTextListener(this);
	m_pPrescribed.add(m_tPrescNumOfSteps);
	m_pPrescribed.add(new Label(PsConfig.getMessage(54375)));
	m_tPrescStepWidth = new TextField();
	m_tPrescStepWidth.addTextListener(this);
	m_pPrescribed.add(m_tPrescStepWidth);
	m_pPrescribed.add(new Label(PsConfig.getMessage(54376)));
	m_tPrescRecompute = new TextField();
	m_tPrescRecompute.addTextListener(this);
	m_pPrescribed.add(m_tPrescRecompute);
	add(m_pPrescribed);

		// Panel containing smooth and reset button.
	Panel buttonPanel =new Panel();
	buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER));

	m_bSmooth =new Button(PsConfig.getMessage(54377));
	m_bSmooth.addActionListener(this);
	buttonPanel.add(m_bSmooth);

	m_bReset =new Button(PsConfig.getMessage(54378));
	m_bReset.addActionListener(this);
	buttonPanel.add(m_bReset);

	// The default background is captured before any click turns the button red, so stopping can
	// restore it.
	m_cDefaultColorOfButton = m_bSmooth.getBackground();
	add(buttonPanel);
}

		/**
		 * Panle interface implementation.
		 * Process any changes a user has made to text fields at this panel.
		 * @param evt Text event to be processed.
		 */
public void textValueChanged(TextEvent evt)
{		Object source = evt.getSource();
		// Each edit fires this event. Text that does not parse throws NumberFormatException before
		// the assignment, so the model keeps its previous value.
		if (source == m_tStepwidth)
		{	m_pwSmooth.m_stepwidth=Double.valueOf(m_tStepwidth.getText()).doubleValue();
		}
		else 
		if (source == m_tNumLoops)
		{	m_pwSmooth.m_maxNumLoops = Integer.parseInt(m_tNumLoops.getText());
		}
		else 
		if (source == m_tPrescNumOfSteps)
		{	m_pwSmooth.m_prescSteps = Integer.parseInt(m_tPrescNumOfSteps.getText());
		}
		else 
		if (source == m_tPrescRecompute)
		{	m_pwSmooth.m_prescRecompute = Integer.parseInt(m_tPrescRecompute.getText());
		}
		else 
		if (source == m_tPrescStepWidth)
		{	m_pwSmooth.m_prescStepWidth = Double.valueOf(m_tPrescStepWidth.getText()).doubleValue();
		}
}
}
