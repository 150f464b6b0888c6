/*
 * Builds the dialog for a clipping workshop. It embeds the workshop's function and level
 * inspectors and offers checkboxes for clip mode, keeping the positive side and fractionizing,
 * plus buttons to split, extract the level polygon set and save. setParent stores the workshop in
 * m_clip and then calls init, which adds the controls, so m_clip must be set before init runs.
 * When the function or level changes in clip mode, this dialog listens to the geometry once; on
 * the geometry's next update it stops listening, clips and re-updates. intersect() is the shared
 * path for checkbox changes: it recomputes the intersection, enables controls by mode and clips.
 */
package jvx.geom;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import jv.geom.PgElementSet;
import jv.geom.PgPolygonSet;
import jv.object.PsConfig;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.project.PgGeometry;
import jv.viewer.PvDisplay;

import jvx.project.PjWorkshop_IP;

public class PwClip_IP extends PjWorkshop_IP
	implements ActionListener, ItemListener
{

	public PwClip_IP()
	{
		setTitle(PsConfig.getMessage(54060));
		if(getClass() == PwClip_IP.class)
			super.init();
	}

	protected int getDialogButtons()
	{
		return 5;
	}

	public void itemStateChanged(ItemEvent event)
	{
		Object source = event.getSource();
		// Fractionize only changes how the intersection is computed, so it recomputes it and then
		// updates the workshop.
		if(source == m_cFractionize)
		{
			intersect();
			m_clip.update(m_clip);
		} else
		if(source == m_cClip || source == m_cPositive)
		{
			// Fractionize can be toggled only while clip mode is off.
			m_cFractionize.setEnabled(!m_cClip.getState());
			intersect();
		}
	}

	public void setParent(PsUpdateIf parent)
	{
		super.setParent(parent);
		m_clip = (PwClip)parent;
		init();
	}

	public Dimension getDialogSize()
	{
		return new Dimension(350, 480);
	}

	public String getNotice()
	{
		return PsConfig.getMessage(58026);
	}

	public boolean update(Object object)
	{
		PgGeometry geometry = m_clip.getGeometry();
		// A change to the function or level enables extraction and, in clip mode, schedules a clip
		// on the geometry's next update.
		if(object == m_clip.m_level || object == m_clip.m_function)
		{
			m_bGetPolygonSet.setEnabled(true);
			if(m_cClip.getState())
			{
				// The check stops repeated level changes from registering this dialog more than
				// once.
				if(!geometry.hasUpdateListener(this))
					geometry.addUpdateListener(this);
				m_bSplit.setEnabled(false);
				m_cPositive.setEnabled(true);
			} else
			{
				m_bSplit.setEnabled(true);
				m_cPositive.setEnabled(false);
			}
			return true;
		}
		if(object == geometry)
		{
			// Removing the listener first keeps the geometry.update call below from calling back
			// into this branch.
			geometry.removeUpdateListener(this);
			clip();
			return geometry.update(geometry);
		} else
		{
			return super.update(object);
		}
	}

	public void actionPerformed(ActionEvent event)
	{
		PgGeometry geometry = m_clip.getGeometry();
		if(event.getSource() == m_bSave)
		{
			m_clip.getSavedGeometry().copy(geometry);
			m_clip.update(m_clip);
		} else
		if(event.getSource() == m_bSplit)
		{
			// Splits along the level set. The geometry keeps one part and the returned set, named
			// with " +", is added to every display showing the geometry.
			PgElementSet set = m_clip.splitFunctionIntersectedGeometry();
			// Nothing is added when either part has no vertices.
			if(set == null || set.getNumVertices() == 0 || ((PgElementSet)geometry).getNumVertices() == 0)
				return;
			Vector displayList = geometry.getDisplayList();
			int size = displayList.size();
			for(int i = 0; i < size; i++)
				((PvDisplay)displayList.elementAt(i)).addGeometry(set);

			String name = geometry.getName();
			geometry.setName(name + " -");
			set.setName(name + " +");
			geometry.update(geometry);
			// The split result becomes the saved state.
			m_clip.getSavedGeometry().copy(geometry);
		} else
		if(event.getSource() == m_bGetPolygonSet)
		{
			// A clone is taken, so removing unused vertices and renaming do not touch the
			// workshop's own polygon set.
			PgPolygonSet polygonSet = (PgPolygonSet)((PwIntersectElementSet)m_clip).m_polygonSet.clone();
			polygonSet.removeUnusedVertices();
			if(polygonSet.getNumVertices() <= 0)
				return;
			polygonSet.setName(PsConfig.getMessage(45006) + " " + Double.toString(m_clip.m_level.getValue()));
			Vector displayList = geometry.getDisplayList();
			int size = displayList.size();
			for(int i = 0; i < size; i++)
			{
				PvDisplay display = (PvDisplay)displayList.elementAt(i);
				display.addGeometry(polygonSet);
				display.update(display);
			}

			polygonSet.update(polygonSet);
		} else
		{
			super.actionPerformed(event);
		}
	}

	private void clip()
	{
		PgElementSet set = m_clip.splitFunctionIntersectedGeometry();
		// Only when keep-positive is checked is the geometry replaced by the split result. A null
		// result empties it to zero elements and vertices.
		if(m_cPositive.getState())
		{
			PgGeometry geometry = m_clip.getGeometry();
			if(set != null)
				geometry.copy(set);
			else
			{
				((PgElementSet)geometry).setNumElements(0);
				((PgElementSet)geometry).setNumVertices(0);
			}
		}
	}

	public void init()
	{
		super.init();
		PsPanel functionPanel = m_clip.m_function.newInspector("_IP");
		if(functionPanel.hasTitle())
			functionPanel.remove(functionPanel.getTitle());
		m_clip.m_function.addUpdateListener(this);
		add(functionPanel);
		add(m_clip.m_level.newInspector("_IP"));
		m_clip.m_level.addUpdateListener(this);
		Panel optionPanel = new Panel(new GridLayout(2, 2));
		m_cClip = new Checkbox(PsConfig.getMessage(54061), true);
		m_cClip.addItemListener(this);
		optionPanel.add(m_cClip);
		m_cPositive = new Checkbox(PsConfig.getMessage(54062), false);
		m_cPositive.setEnabled(false);
		m_cPositive.addItemListener(this);
		optionPanel.add(m_cPositive);
		m_bSplit = new Button(PsConfig.getMessage(54063));
		m_bSplit.addActionListener(this);
		m_bSplit.setEnabled(false);
		optionPanel.add(m_bSplit);
		m_bGetPolygonSet = new Button(PsConfig.getMessage(54064));
		m_bGetPolygonSet.setEnabled(false);
		m_bGetPolygonSet.addActionListener(this);
		optionPanel.add(m_bGetPolygonSet);
		add(optionPanel);
		Panel fractionizePanel = new Panel(new FlowLayout(FlowLayout.CENTER));
		m_cFractionize = new Checkbox(PsConfig.getMessage(54065), false);
		((PwIntersectElementSet)m_clip).m_bFractionize[0] = m_cFractionize.getState();
		m_cFractionize.addItemListener(this);
		m_cFractionize.setEnabled(false);
		fractionizePanel.add(m_cFractionize);
		add(fractionizePanel);
		Panel savePanel = new Panel(new FlowLayout(FlowLayout.CENTER));
		m_bSave = new Button(PsConfig.getMessage(54066));
		m_bSave.addActionListener(this);
		savePanel.add(m_bSave);
		add(savePanel);
	}

	private void intersect()
	{
		((PwIntersectElementSet)m_clip).m_bFractionize[0] = m_cFractionize.getState();
		m_clip.intersectWithFunction();
		if(m_cClip.getState())
		{
			m_bSplit.setEnabled(false);
			m_cPositive.setEnabled(true);
			clip();
		} else
		{
			m_bSplit.setEnabled(true);
			m_cPositive.setEnabled(false);
		}
		PgGeometry geometry = m_clip.getGeometry();
		// Boundaries are shown only for fractionized results; unchecking does not hide them here.
		if(((PwIntersectElementSet)m_clip).m_bFractionize[0])
			((PgElementSet)geometry).showBoundaries(true);
		geometry.update(geometry);
	}

	protected Checkbox m_cFractionize;
	protected Button m_bSave;
	protected PwClip m_clip;
	protected Button m_bSplit;
	protected Button m_bGetPolygonSet;
	protected Checkbox m_cClip;
	protected Checkbox m_cPositive;
}
