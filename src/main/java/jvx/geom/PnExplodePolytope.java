/*
 * Builds an exploding copy of an element set in which every face has its own vertices, so that
 * faces can move apart without dragging their neighbours along. The constructor copies the faces,
 * computes their normals once, saves the rest positions of all vertices and the centre of gravity,
 * shows the copy in the source's displays and registers with a new animation. Each time event then
 * calls setTime, which recomputes every vertex from its rest position, so the shape depends only
 * on the current time and not on earlier events. getDialog wires one such polytope into a dialog.
 */
package jvx.geom;

import java.util.Vector;

import jv.anim.PsAnimation;
import jv.anim.PsAnimation_IP;
import jv.anim.PsTimeEvent;
import jv.anim.PsTimeListenerIf;
import jv.geom.PgElementSet;
import jv.object.PsConfig;
import jv.object.PsObject;
import jv.project.PvDisplayIf;
import jv.vecmath.PdVector;

/**
 * Explosion of a polytope: a copy of an element set whose faces move outwards along their
 * normals with the time of an animation. At time t the plane of each face lies 1+t times as far
 * from the centre of the explosion as at time 0.
 */
public class PnExplodePolytope extends PsObject implements PsTimeListenerIf {
	/** Element set with its own vertices for each face. */
	protected PgElementSet	m_geom;
	/** Vertices at time 0. */
	protected PdVector[]	m_vertex;
	/**
	 * Centre of gravity of the source set, fixed at construction; every face distance is measured
	 * from it.
	 */
	protected PdVector		m_center;
	/**
	 * Animation whose time events reach setTime through the listener registered in the
	 * constructor.
	 */
	protected PsAnimation	m_anim;

	/** Make the exploding copy of an element set and show it in the displays of the set. */
	public PnExplodePolytope(PgElementSet set) {
		setName(PsConfig.getMessage(48003)+" "+set.getName());
		m_center = set.getCenterOfGravity();
		// Each corner of each face gets a new index into vert, so two triangles that share an edge
		// become six vertices, 0 to 5, with no sharing.
		Vector vert = new Vector(), elem = new Vector();
		for (int e=0; e<set.getNumElements(); e++) {
			int[] v = set.getElement(e).m_data, w = new int[v.length];
			for (int k=0; k<v.length; k++) {
				w[k] = vert.size();
				vert.addElement(set.getVertex(v[k]));
			}
			elem.addElement(w);
		}
		m_geom = new PgElementSet(set.getDimOfVertices());
		PwModel.setMesh(m_geom, vert, elem);
		m_geom.setName(getName());
		// setTime reads these normals; they are computed once because faces only translate and so
		// keep their normals.
		m_geom.makeElementNormals();
		// The rest positions are cloned because setTime overwrites the vertices of m_geom in
		// place.
		m_vertex = new PdVector[m_geom.getNumVertices()];
		for (int i=0; i<m_vertex.length; i++)
			m_vertex[i] = (PdVector)m_geom.getVertex(i).clone();
		// The copy appears in every display that shows the source set.
		Vector disp = set.getDisplayList();
		for (int i=0; i<disp.size(); i++) {
			((PvDisplayIf)disp.elementAt(i)).addGeometry(m_geom);
			((PvDisplayIf)disp.elementAt(i)).update(m_geom);
		}
		m_anim = new PsAnimation(PsConfig.getMessage(48003));
		// Without this listener the time slider would never move the faces.
		m_anim.addTimeListener(this);
	}
	/** Make the exploding copy of an element set and show the dialog with its animation and centre. */
	public static PnExplode_Dialog getDialog(PgElementSet set) {
		// The dialog gets the polytope, its centre, the diameter of the set and the animation
		// panel before init, and it is shown only once all of these are in place.
		PnExplodePolytope polytope = new PnExplodePolytope(set);
		PnExplode_Dialog dialog = new PnExplode_Dialog(PsConfig.getMessage(58115));
		dialog.setExpPolytope(polytope);
		dialog.explodePolytope(true);
		dialog.setCenter(polytope.m_center);
		dialog.m_diam = set.getDiameter();
		dialog.setAnimPanel((PsAnimation_IP)polytope.m_anim.getInfoPanel());
		dialog.init();
		dialog.setVisible(true);
		return dialog;
	}
	/** Get the animation. */
	public PsAnimation getAnimation() {
		return m_anim;
	}
	/** Move the faces to the time of the event. */
	public boolean setTime(PsTimeEvent event) {
		double t = event.getTime();
		PdVector[] nor = m_geom.getElementNormals();
		for (int e=0; e<m_geom.getNumElements(); e++) {
			int[] v = m_geom.getElement(e).m_data;
			// Signed distance of the face plane from the centre, taken at the rest position of the
			// first corner; for a planar face every corner gives the same value. With a unit
			// normal and dist 2 at t = 0.5, each corner moves 1 along the normal, so the plane
			// lies at 3 = 1.5 times 2.
			double dist = PdVector.dot(PdVector.subNew(m_vertex[v[0]], m_center), nor[e]);
			for (int k=0; k<v.length; k++)
				m_geom.getVertex(v[k]).blendBase(m_vertex[v[k]], t*dist, nor[e]);
		}
		// Notifies the displays once after all faces have moved.
		m_geom.update(m_geom);
		return true;
	}
}
