package jvx.geom;

import java.awt.Dimension;

import jv.object.PsConfig;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

import jvx.project.PjWorkshop_IP;

/**
 * PwTransform_IP provides user interface to control transformation of 
 * vertices of a point cloud.
 * 
 */
public class PwTransform_IP extends PjWorkshop_IP  {
    //-----------------------------------------------------------------
//  Instance variables
    //-----------------------------------------------------------------
    protected PwTransform m_ws;
    protected PsPanel		m_pSliderPanel;

    //-----------------------------------------------------------------
//  Constructors, Initialization, Creation
    //-----------------------------------------------------------------

    /**
     * Constructs a new PwTransform_IP.
     * The default constructor.
     */
    public PwTransform_IP() {
        super();
	 // Runs init only for this exact class; a subclass calls init itself.
	 if (this.getClass() == PwTransform_IP.class)
		    init();
    }

    /** 
     * Set the workshop to work on, needed for automatic creation
     * of GUI.
     */
    public void setParent(PsUpdateIf parent)	{
        super.setParent(parent);
        m_ws = (PwTransform)parent;
        // Clears earlier sliders so that setting the parent again does not add them twice.
        m_pSliderPanel.removeAll();
        // One slider per coordinate for scale, translation and rotation, grouped under a subtitle
        // each.
        int nbDim= m_ws.m_geom.getDimOfVertices();
        m_pSliderPanel.addSubTitle(PsConfig.getMessage(54388));
        for (int i=0; i<nbDim; i++)
               m_pSliderPanel.add(m_ws.m_scale[i].newInspector("_IP"));
        m_pSliderPanel.addSubTitle(PsConfig.getMessage(54389));
        for (int i=0; i<nbDim; i++)
               m_pSliderPanel.add(m_ws.m_trans[i].newInspector("_IP"));
        m_pSliderPanel.addSubTitle(PsConfig.getMessage(54390));
        for (int i=0; i<nbDim; i++)
               m_pSliderPanel.add(m_ws.m_rotate[i].newInspector("_IP"));
        // Lays out the panel again after the sliders were added.
        validate();
    }

    /**
     * Initializes this PwTransform_IP. 
     */
    public void init()	{
        super.init();
 	    setTitle(PsConfig.getMessage(54387));
        // setParent fills this panel, so init must run before it.
        m_pSliderPanel= new PsPanel();
        add(m_pSliderPanel);
    }
    //------------------------------------------------------------------------
//  Methods
//------------------------------------------------------------------------	

    /**
     * Get notice of this inspector.
     * Gives additional information. 
     */
    public String getNotice() {
        return PsConfig.getMessage(54391);
    }

	/**
	 * Get desired width and height
	 */
	public Dimension getDialogSize() {
		return new Dimension(400, 500);
	}
	/**
	 * Get desired dialog buttons, overrides super default.
	 */
	protected int getDialogButtons() {
		return 13;
	}
}
