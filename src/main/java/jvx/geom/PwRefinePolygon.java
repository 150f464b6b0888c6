/*
 * Smooths a polygon or a polygon set by Chaikin corner cutting or by the DLG four-point insertion
 * scheme, and undoes either one with the matching coarsening. setGeometry clones the input into an
 * editable control geometry and empties the list of applied steps. addSequenceEntry records each
 * refine or coarsen step. When an update arrives from the control geometry, update copies it into
 * m_geom and sequenceRefine replays the recorded steps in order. m_bSinglePolygon decides which
 * control field and which overload of each static operation is used, and those operations change
 * their argument in place.
 */
package jvx.geom;

import java.awt.Color;
import java.util.Vector;

import jv.geom.PgPolygon;
import jv.geom.PgPolygonSet;
import jv.number.PdColor;
import jv.object.PsConfig;
import jv.object.PsObject;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.project.PjWorkshop;

public class PwRefinePolygon extends PjWorkshop {

	/**
	 * Set true by setGeometry(PgPolygon) and false by setGeometry(PgPolygonSet); it selects
	 * whether m_controlPolygon or m_controlPolygonSet is used, and only that one is assigned by
	 * the matching setGeometry.
	 */
	protected boolean m_bSinglePolygon;
	protected PgPolygon m_controlPolygon;
	protected PgPolygonSet m_controlPolygonSet;
	/**
	 * Steps applied so far, as the codes below, in the order they were applied; reset and
	 * setGeometry empty it.
	 */
	protected PiVector m_refinementSequence= new PiVector();

	/**
	 * Step codes for m_refinementSequence; addSequenceEntry treats REFINE_DLG and COARSEN_DLG as
	 * inverses, and likewise REFINE_CHAIKIN and COARSEN_CHAIKIN.
	 */
	public static final int REFINE_DLG=0;
	public static final int COARSEN_DLG=1;
	public static final int REFINE_CHAIKIN=2;
	public static final int COARSEN_CHAIKIN=3;

	/** close correctly the tool */
	public void close() {
		// Remove the control geometry from the display and stop listening to it before the
		// workshop itself closes.
		showControlGrid(false);
		super.close();
	}

	/** redo all */
	public void reset() {
		super.reset();
		// Restore the control geometry from the saved input and rename it as setGeometry does.
		if (m_bSinglePolygon) {
			m_controlPolygon.copy(m_geomSave);
			m_controlPolygon.setName(PsConfig.getMessage(45043)+" "+m_geomSave.getName());
			m_controlPolygon.update(m_controlPolygon);
		} else {
			m_controlPolygonSet.copy(m_geomSave);
			m_controlPolygonSet.setName(PsConfig.getMessage(45044)+" "+m_geomSave.getName());
			m_controlPolygonSet.setGlobalPolygonColor(Color.red);
			m_controlPolygonSet.update(m_controlPolygonSet);
		}
		// The steps are cleared before m_geom is copied, so the result equals the unrefined input.
		m_refinementSequence = new PiVector();
		m_geom.copy(m_geomSave);
		update(this);
	}

	/**
	 * Inverts one Chaikin refinement of p in place. Consecutive vertex pairs (q0,q1) are read as
	 * the two cut points of one old edge, with q0=0.75*P0+0.25*P1 and q1=0.25*P0+0.75*P1. a=1.5
	 * and b=-0.5 recover P0=a*q0+b*q1, then c=-1/3 and d=4/3 recover P1=c*P0+d*q1. Example: q0=1
	 * and q1=3 on a line give P0=1.5-1.5=0 and P1=0+4=4.
	 */
	public static void coarsenChaikin(PgPolygon p) {
		double s=0.25;
		double t=1-s;

		double a=t/(t*t-s*s);
		double b=-s/(t*t-s*s);
		double c=-s/t;
		double d=1/t;

		int numold = p.getNumVertices();

		// Fewer than two vertices, or an open edge, are left unchanged.
		if (numold<2 || numold==2 && !p.isClosed()) return;

		int i;
		boolean odd_closed=false;
		PdVector[] old_coord1;
		// An odd count is made even by appending a copy of the last vertex, so every vertex
		// belongs to a pair; odd_closed records this for the colour and end handling below.
		if ((numold&1)==1) {
			odd_closed=true;
			old_coord1 = new PdVector [numold+1];
			for(i=0;i<numold;i++)
				old_coord1[i]=p.getVertex(i);
			old_coord1[numold]=PdVector.copyNew(old_coord1[numold-1]);
			numold++;
		} else {
			old_coord1 = p.getVertices();
		}

		boolean closed = p.isClosed();
		// A closed polygon ends with half as many vertices, e.g. 8 give 4; an open one keeps one
		// more for its end point.
		int numnew = numold/2;
		PdVector[] new_coord;
		if (closed)
			new_coord = new PdVector[numnew];
		else
			new_coord = new PdVector[numnew+1];

		boolean edge_col = p.hasEdgeColors();
		Color[] newedgecol;
		// Every second edge colour is kept; after padding, the last new edge takes the colour of
		// the edge just before index 2*i.
		if (edge_col) {
			Color[] incol=p.getEdgeColors();
			newedgecol = new Color [numnew];
			for(i=0;i<numnew;i++)
				if (i==numnew-1 && odd_closed)
					newedgecol[i]=incol[2*i-1];
				else
					newedgecol[i]=incol[2*i];
		} else
			newedgecol=new Color[0];

		if (closed) {
			// Order matters: the second line reads old_coord1[2*i] after the first line has
			// replaced it by the recovered P0.
			for (i=0;i<numnew;i++) {
				old_coord1[2*i] = PdVector.blendNew(a,old_coord1[2*i],b,old_coord1[2*i+1]);
				old_coord1[2*i+1] = PdVector.blendNew(c,old_coord1[2*i],d,old_coord1[2*i+1]);
			}
		} else {
			// Only interior pairs use the closed formula here; the first and last pair follow the
			// end rule of refineChaikin, which keeps the end point and puts a midpoint next to it.
			for (i=1;i<numnew-1;i++) {
				old_coord1[2*i] = PdVector.blendNew(a,old_coord1[2*i],b,old_coord1[2*i+1]);
				old_coord1[2*i+1] = PdVector.blendNew(c,old_coord1[2*i],d,old_coord1[2*i+1]);
			}

			// End points are kept, and the neighbour of each is recovered as 2*q-P from
			// q=0.5*P+0.5*Q, because 1/(t-s)=2 and 2*s/(s-t)=-1.
			old_coord1[0] = PdVector.copyNew(old_coord1[0]);
			old_coord1[1] = PdVector.blendNew(1/(t-s),old_coord1[1],2*s/(s-t),old_coord1[0]);
			old_coord1[2*numnew-2] = PdVector.blendNew(1/(t-s),old_coord1[2*numnew-2],2*s/(s-t),old_coord1[2*numnew-1]);
			old_coord1[2*numnew-1] = PdVector.copyNew(old_coord1[2*numnew-1]);
		}

		// old_coord1[2*i-1] and old_coord1[2*i] both estimate the same corner, one from the
		// previous pair and one from the current pair; their average becomes new vertex i.
		for (i=1;i<numnew;i++)
			new_coord[i] = PdVector.blendNew(0.5,old_coord1[2*i-1],0.5,old_coord1[2*i]);

		if (closed){
			// The closed polygon wraps, so new vertex 0 averages the first pair's estimate with
			// the last pair's.
			new_coord[0] = PdVector.blendNew(0.5,old_coord1[0],0.5,old_coord1[numold-1]);
			p.setNumVertices(numnew);
		} else {
			new_coord[0] = old_coord1[0];
			new_coord[numnew] = old_coord1[numold-1];
			p.setNumVertices(numnew+1);
		}

		p.setVertices(new_coord);
		if (edge_col)
			p.setEdgeColors(newedgecol);

		// Vertex colours are compacted by taking every second entry; for an open polygon the end
		// point takes the last colour, one index lower when a vertex was padded in.
		if (p.hasVertexColors()) {
			Color[] vertcol=p.getVertexColors();
			for	(i=0;i<numnew;i++)
				vertcol[i] = new Color(vertcol[2*i].getRGB());
			if (!closed) {
				if (odd_closed)
					vertcol[numnew]	= vertcol[numold-2];
				else
					vertcol[numnew]	= vertcol[numold-1];
			}
		}

		p.update(p);

	}

	/**
	 * Inverts one Chaikin refinement for each polygon of the set, whose entries index a shared
	 * vertex array. Recovered corners are appended after the existing numold vertices, with numtot
	 * as the next free index, and the end points of open polygons keep their old indices. The last
	 * entry of a closed polygon is treated as a repeat of its first, as refineChaikin builds it,
	 * so num entries hold num-1 distinct vertices. Old vertices that no new polygon uses are
	 * removed at the end.
	 */
	public static void coarsenChaikin(PgPolygonSet p) {
		double s=0.25;
		double t=1-s;
		double a=t/(t*t-s*s);
		double b=-s/(t*t-s*s);

		int i,j;

		int numold = p.getNumVertices();

		int numpolys = p.getNumPolygons();
		PiVector[] new_polyhedra = new PiVector[numpolys];

		PdVector[] old_coord1 = p.getVertices();
		Vector new_vertices=new Vector();
		PiVector poly,new_poly;
		int numtot=numold;
		for (int pnr=0;pnr<numpolys;pnr++) {

			poly=p.getPolygon(pnr);
			int num=poly.getSize();
			boolean closed = p.isClosed(pnr);

			// elyptic replications
			if (num<2 || (closed && num<3)) {
				new_polyhedra[pnr] = PiVector.copyNew(poly);
				continue;
			}

			// Pads p's own polygon with a repeat of its last index, so that a closed polygon has
			// an even number of distinct vertices and an open one an even number of entries.
			if (num%2==0 && closed || num%2==1 && !closed) {
				// replicate vertex
				poly.setSize(num+1);
				poly.m_data[num]=poly.m_data[num-1];
				num++;
			}
			new_poly=new PiVector(num/2+1);
			new_polyhedra[pnr]=new_poly;

			if (closed) {
				// Three closed entries mean two distinct vertices, which are kept as they are.
				if (num==3) {
					new_poly=PiVector.copyNew(poly);
					new_polyhedra[pnr]=new_poly;
				} else {
					// v1 is the end point P1=b*q0+a*q1 of the last pair and v2 is the start point
					// P0=a*q0+b*q1 of the first pair; their average is the corner where the
					// polygon closes. Example: q0=1 and q1=3 give P1=-0.5+4.5=4.
					PdVector v1= PdVector.blendNew(b,old_coord1[poly.m_data[num-3]],a,old_coord1[poly.m_data[num-2]]);
					PdVector v2= PdVector.blendNew(a,old_coord1[poly.m_data[0]],b,old_coord1[poly.m_data[1]]);
					new_poly.m_data[0]=numtot;
					new_vertices.addElement(PdVector.blendNew(0.5,v1,0.5,v2));
					numtot++;
					new_poly.m_data[num/2]=new_poly.m_data[0];
					// Each further corner averages the end of pair j-1 with the start of pair j.
					for (j=1;j<num/2;j++) {
						v1= PdVector.blendNew(b,old_coord1[poly.m_data[2*j-2]],a,old_coord1[poly.m_data[2*j-1]]);
						v2= PdVector.blendNew(a,old_coord1[poly.m_data[2*j]],b,old_coord1[poly.m_data[2*j+1]]);
						new_poly.m_data[j]=numtot;
						new_vertices.addElement(PdVector.blendNew(0.5,v1,0.5,v2));
						numtot++;
					}
				}
			} else {
				// start winkel
				if (num==2) {
					new_poly=PiVector.copyNew(poly);
					new_polyhedra[pnr]=new_poly;
				} else {
					new_poly.m_data[0]=poly.m_data[0];
					// With more than four entries, each end corner averages the end rule 2*q-P on
					// its outer pair with the interior formula on the neighbouring pair.
					if (num>4) {
						PdVector v1= PdVector.blendNew(1/(t-s),old_coord1[poly.m_data[1]],2*s/(s-t),old_coord1[poly.m_data[0]]);
						PdVector v2= PdVector.blendNew(a,old_coord1[poly.m_data[2]],b,old_coord1[poly.m_data[3]]);
						new_poly.m_data[1]=numtot;
						new_vertices.addElement(PdVector.blendNew(0.5,v1,0.5,v2));
						numtot++;
						v1= PdVector.blendNew(b,old_coord1[poly.m_data[num-4]],a,old_coord1[poly.m_data[num-3]]);
						v2= PdVector.blendNew(1/(t-s),old_coord1[poly.m_data[num-2]],2*s/(s-t),old_coord1[poly.m_data[num-1]]);
						new_poly.m_data[num/2-1]=numtot;
						new_vertices.addElement(PdVector.blendNew(0.5,v1,0.5,v2));
						numtot++;
					} else {
						// With four entries, both end rules estimate the single inner corner, and
						// their average is used.
						PdVector v1= PdVector.blendNew(1/(t-s),old_coord1[poly.m_data[1]],2*s/(s-t),old_coord1[poly.m_data[0]]);
						PdVector v2= PdVector.blendNew(1/(t-s),old_coord1[poly.m_data[num-2]],2*s/(s-t),old_coord1[poly.m_data[num-1]]);
						new_poly.m_data[1]=numtot;
						new_vertices.addElement(PdVector.blendNew(0.5,v1,0.5,v2));
						numtot++;
					}
					new_poly.m_data[num/2]=poly.m_data[num-1];
					for (j=2;j<num/2-1;j++) {
						PdVector v1= PdVector.blendNew(b,old_coord1[poly.m_data[2*j-2]],a,old_coord1[poly.m_data[2*j-1]]);
						PdVector v2= PdVector.blendNew(a,old_coord1[poly.m_data[2*j]],b,old_coord1[poly.m_data[2*j+1]]);
						new_poly.m_data[j]=numtot;
						new_vertices.addElement(PdVector.blendNew(0.5,v1,0.5,v2));
						numtot++;
					}
				}
			}
			// The colour array is grown to numtot first so that the new indices are valid; new
			// entry j takes the colour of old entry 2*j, and the last new entry takes the colour
			// of the last old one.
			if (p.hasVertexColors()) {
				p.setNumVertices(numtot);
				Color[] vertcol=p.getVertexColors();
				for (j=0;j<num/2;j++)
					vertcol[new_poly.m_data[j]]=vertcol[poly.m_data[2*j]];
				vertcol[new_poly.m_data[num/2]]=vertcol[poly.m_data[num-1]];
			}

		}

		// The appended vertices are stored at indices numold and up, in the order they were
		// created.
		p.setNumVertices(numtot);
		for (i=numold;i<numtot;i++)
			p.setVertex(i,(PdVector)new_vertices.elementAt(i-numold));

		// Mark every vertex of the old polygons, install the new polygons, then unmark every
		// vertex that they use; removeMarkedVertices then acts only on vertices that the old
		// polygons used and the new ones do not.
		for (i=0;i<numpolys;i++) {
			poly=p.getPolygon(i);
			int num=poly.getSize();
			for (j=0;j<num;j++)
				p.setTagVertex(poly.m_data[j],2);
		}

		p.setPolygons(new_polyhedra);

		for (i=0;i<numpolys;i++) {
			poly=p.getPolygon(i);
			int num=poly.getSize();
			for (j=0;j<num;j++)
				p.clearTagVertex(poly.m_data[j],2);
		}

		p.removeMarkedVertices();
		p.update(p);

	}

	/**
	 * init is called here only when the object is exactly this class; a subclass has to call it
	 * itself.
	 */
	public PwRefinePolygon() {
		super(PsConfig.getMessage(48012));
		if (getClass() == PwRefinePolygon.class)
			init();
	}

	/** display control grid */
	public void showControlGrid(boolean b) {
		// Showing the grid adds the control geometry to the display, selects it for editing and
		// registers this workshop as its listener, so that edits reach update.
		if (b) {
			if (m_bSinglePolygon) {
				m_display.addGeometry( m_controlPolygon);
				m_display.selectGeometry(m_controlPolygon);
				m_controlPolygon.addUpdateListener(this);
				update(this);
			} else {
				m_display.addGeometry( m_controlPolygonSet);
				m_display.selectGeometry(m_controlPolygonSet);
				m_controlPolygonSet.addUpdateListener(this);
				update(this);
			}
		} else {
			// The containment and listener checks let hiding run even when the grid is already
			// hidden, as happens when close calls it.
			if (m_bSinglePolygon) {
				if (m_display.containsGeometry( m_controlPolygon)) {
					m_display.removeGeometry( m_controlPolygon);
					m_display.selectGeometry( m_geom);
				}
				if (m_controlPolygon.hasUpdateListener(this))
					m_controlPolygon.removeUpdateListener(this);
				update(this);
			} else {
				if (m_display.containsGeometry( m_controlPolygonSet)) {
					m_display.removeGeometry( m_controlPolygonSet);
					m_display.selectGeometry( m_geom);
				}
				if (m_controlPolygonSet.hasUpdateListener(this))
					m_controlPolygonSet.removeUpdateListener(this);
				update(this);
			}
		}
	}

	/**
	 * Records one step, but a step that is the inverse of the last recorded entry removes that
	 * entry instead. Example: [REFINE_CHAIKIN, REFINE_DLG] followed by COARSEN_DLG gives
	 * [REFINE_CHAIKIN], and a further COARSEN_CHAIKIN empties the list. Only the last entry is
	 * compared.
	 */
	public void addSequenceEntry(int entry) {
		int cursize = m_refinementSequence.getSize();
		if (cursize > 0) {
			int lastentry = m_refinementSequence.m_data[cursize-1];
			if (entry==REFINE_CHAIKIN && lastentry==COARSEN_CHAIKIN	||
				entry==COARSEN_CHAIKIN && lastentry==REFINE_CHAIKIN	||
				entry==REFINE_DLG && lastentry==COARSEN_DLG	||
				entry==COARSEN_DLG && lastentry==REFINE_DLG)
			{
				m_refinementSequence.setSize(cursize-1);
				return;
			}
		}
		m_refinementSequence.setSize(cursize+1);
		m_refinementSequence.m_data[cursize]=entry;
	}

	/**
	 * Replaces each edge P0P1 of p in place by the two points 0.75*P0+0.25*P1 and 0.25*P0+0.75*P1.
	 * A closed polygon of n vertices becomes 2*n. An open one keeps its end points and uses
	 * midpoints on its first and last edge, giving 2*n-2. Example: open 0,4,8 on a line becomes
	 * 0,2,6,8.
	 */
	public static void refineChaikin(PgPolygon p) {
		double s=0.25;
		double t=1-s;
		int numold = p.getNumVertices();

		if (numold<2) return;

		int i;

		int numnew ;
		boolean closed = p.isClosed();
		PdVector[] new_coord;
		if (closed) {
			numnew = numold*2;
			new_coord = new PdVector[numnew];
		} else {
			numnew = numold*2-2;
			new_coord = new PdVector[numnew];
		}

		boolean edge_col = p.hasEdgeColors();
		Color[] newedgecol;
		// For a closed polygon, edge 2*i keeps the colour of old edge i, and edge 2*i+1, which
		// cuts the corner after it, averages that colour with the next edge's. An open polygon has
		// one edge fewer, so the last index of each kind is skipped.
		if (edge_col) {
			Color[] incol=p.getEdgeColors();
			newedgecol = new Color [numnew-1];
			if (closed)
				newedgecol = new Color [numnew];
			for (i=0;i<numold;i++) {
				if (closed || i<numold-1)
					newedgecol[2*i] = incol[i];
				if (closed || i<numold-2)
					newedgecol[2*i+1] = PdColor.blend(0.5,incol[i],0.5,incol[(i+1)%numold]);
			}
		} else
			newedgecol = new Color[0];

		PdVector[] old_coord=p.getVertices();

		if (closed) {
			for (i=0;i<numold;i++) {
				new_coord[2*i] = PdVector.blendNew(t,old_coord[i],s,old_coord[(i+1)%numold]);
				new_coord[2*i+1] = PdVector.blendNew(s,old_coord[i],t,old_coord[(i+1)%numold]);
			}
			p.setNumVertices(numnew);
		} else {
			// Interior edges are cut as in the closed case; the first and last edge are set below.
			for (i=1;i<numold-2;i++) {
				new_coord[2*i] = PdVector.blendNew(t,old_coord[i],s,old_coord[i+1]);
				new_coord[2*i+1] = PdVector.blendNew(s,old_coord[i],t,old_coord[i+1]);
			}

			new_coord[0] = PdVector.copyNew(old_coord[0]);
			// With two vertices the single edge stays as it is: numnew is 2 and only the end
			// points are written.
			if (numold>2) {
				new_coord[1] = PdVector.blendNew(2*s,old_coord[0],t-s,old_coord[1]);
				new_coord[numnew-2] = PdVector.blendNew(t-s,old_coord[numold-2],2*s,old_coord[numold-1]);
			}
			new_coord[numnew-1] = PdVector.copyNew(old_coord[numold-1]);
			p.setNumVertices(numnew);
		}
		p.setVertices(new_coord);
		if (edge_col)
			p.setEdgeColors(newedgecol);

		if (p.hasVertexColors()) {
			Color[] vertcol=p.getVertexColors();
			// The loop runs downwards so that vertcol[i] and vertcol[i-1] are read before a lower
			// index overwrites them; the two points from edge i-1 take the colours of its two
			// ends.
			for (i=numold-1;i>0;i--) {
				vertcol[2*i-1] = vertcol[i];
				vertcol[2*i-2] = vertcol[i-1];
			}
			// For a closed polygon, the two points of the wrap-around edge are set here, and the
			// second takes the colour of vertex 0.
			if (closed) {
				vertcol[numnew-2]	= vertcol[numnew-3];
				vertcol[numnew-1]	= vertcol[0];
			}
		}
		p.update(p);
	}

	/**
	 * Cuts the corners of each polygon in the set. Every new point is appended after the old
	 * vertices, with numtot as the next free index, while open polygons keep the indices of their
	 * end points. Old interior vertices are then dropped with the same mark, replace and unmark
	 * steps as in coarsenChaikin.
	 */
	public static void refineChaikin(PgPolygonSet p) {
		double s=0.25;
		double t=1-s;

		int i,j;

		int numold = p.getNumVertices();

		int numpolys = p.getNumPolygons();
		PiVector[] new_polyhedra = new PiVector[numpolys];

		PdVector[] old_coord=p.getVertices();
		Vector new_vertices=new Vector();
		PiVector poly,new_poly;
		int numtot=numold;
		for (int pnr=0;pnr<numpolys;pnr++) {
			boolean closed = p.isClosed(pnr);

			poly=p.getPolygon(pnr);
			int num=poly.getSize();

			// elyptic replications
			if (num<2 || (closed && num<3)) {
				new_polyhedra[pnr]=PiVector.copyNew(poly);
				continue;
			}

			// Each of the num-1 edges gives two new points, and the last entry repeats the first
			// to close the polygon; e.g. entries a,b,a give four new points and five entries.
			if (closed) {
				new_poly=new PiVector(2*num-1);
				for (j=0;j<num-1;j++) {
					new_poly.m_data[2*j]=numtot;
					new_vertices.addElement(PdVector.blendNew(t,old_coord[poly.m_data[j]],s,old_coord[poly.m_data[(j+1)%num]]));
					numtot++;
					new_poly.m_data[2*j+1]=numtot;
					new_vertices.addElement(PdVector.blendNew(s,old_coord[poly.m_data[j]],t,old_coord[poly.m_data[(j+1)%num]]));
					numtot++;
				}
				new_poly.m_data[2*num-2]=new_poly.m_data[0];
			} else {
				// start winkel
				if (num==2) {
					new_poly=PiVector.copyNew(poly);
				} else {
					// The 2*num-2 entries are the end point, the midpoint of the first edge, two
					// cut points per interior edge, the midpoint of the last edge and the other
					// end point.
					new_poly=new PiVector(2*num-2);
					for (j=1;j<num-2;j++) {
						new_poly.m_data[2*j]=numtot;
						new_vertices.addElement(PdVector.blendNew(t,old_coord[poly.m_data[j]],s,old_coord[poly.m_data[j+1]]));
						numtot++;
						new_poly.m_data[2*j+1]=numtot;
						new_vertices.addElement(PdVector.blendNew(s,old_coord[poly.m_data[j]],t,old_coord[poly.m_data[j+1]]));
						numtot++;
					}
					new_poly.m_data[0]=poly.m_data[0];
					new_poly.m_data[1]=numtot;
					new_vertices.addElement(PdVector.blendNew(2*s,old_coord[poly.m_data[0]],t-s,old_coord[poly.m_data[1]]));
					numtot++;
					new_poly.m_data[2*num-4]=numtot;
					new_vertices.addElement(PdVector.blendNew(t-s,old_coord[poly.m_data[num-2]],2*s,old_coord[poly.m_data[num-1]]));
					numtot++;
					new_poly.m_data[2*num-3]=poly.m_data[num-1];
				}
			}
			new_polyhedra[pnr]=new_poly;

			// The colour array is grown to numtot before any new index is written; the two points
			// from edge j take the colours of its two ends, in order.
			if (p.hasVertexColors()) {
				p.setNumVertices(numtot);
				Color[] vertcol=p.getVertexColors();
				for (j=0;j<num-1;j++) {
					vertcol[new_poly.m_data[2*j]]=vertcol[poly.m_data[j]];
					vertcol[new_poly.m_data[2*j+1]]=vertcol[poly.m_data[j+1]];
				}
				if (closed)
					vertcol[new_poly.m_data[2*num-2]]=vertcol[new_poly.m_data[0]];
			}

		}

		p.setNumVertices(numtot);
		for (i=numold;i<numtot;i++)
			p.setVertex(i,(PdVector)new_vertices.elementAt(i-numold));

		for (i=0;i<numpolys;i++) {
			poly=p.getPolygon(i);
			int num=poly.getSize();
			for (j=0;j<num;j++)
				p.setTagVertex(poly.m_data[j],2);
		}

		p.setPolygons(new_polyhedra);

		for (i=0;i<numpolys;i++) {
			poly=p.getPolygon(i);
			int num=poly.getSize();
			for (j=0;j<num;j++)
				p.clearTagVertex(poly.m_data[j],2);
		}
		p.removeMarkedVertices();
		p.update(p);

	}

	/**
	 * Inverts refineDLG by tagging the odd indices below the last vertex with 2 and removing them
	 * with removeMarkedVertices. Example: an open polygon with 5 vertices keeps 0, 2 and 4, and an
	 * open one with 4 keeps 0, 2 and 3. Only the colours of even-numbered edges are kept.
	 */
	public static void coarsenDLG(PgPolygon p) {
		int i;

		int numold = p.getNumVertices();

		for (i=0;i<numold-1;i++)
			if (i%2==1)
				p.setTagVertex(i,2);
		// When the count is even, the last vertex has an odd index; in a closed polygon it lies
		// between the last even vertex and vertex 0, so it is dropped as well, while an open
		// polygon keeps it as its end point.
		if (p.isClosed() && numold%2==0)
			p.setTagVertex(numold-1,2);

		boolean edge_col = p.hasEdgeColors();
		Color[] newedgecol;
		if (edge_col) {
			Color[] incol=p.getEdgeColors();
			// One colour per remaining edge: numold/2 for an open polygon and (numold+1)/2 for a
			// closed one, e.g. 5 open vertices give 2 edges and 6 closed ones give 3.
			newedgecol = new Color [numold/2];
			if (p.isClosed())
				newedgecol = new Color [(numold+1)/2];
			for (i=0;i<newedgecol.length;i++) {
				newedgecol[i]=incol[2*i];
			}
		} else
			newedgecol = new Color[0];

		// The colours are read before the removal and set after it, once the edge count matches.
		p.removeMarkedVertices();

		if (edge_col)
			p.setEdgeColors(newedgecol);

		p.update(p);

	}

	/**
	 * For each polygon of three or more entries, keeps the even entries and the last one, and tags
	 * the odd entries for removal. The tags are then cleared on every index that a new polygon
	 * uses, so a vertex another polygon still needs is not removed.
	 */
	public static void coarsenDLG(PgPolygonSet p) {
		int i,j;

		int numpolys = p.getNumPolygons();
		PiVector[] new_polyhedra = new PiVector[numpolys];

		PiVector poly,new_poly;
		for (int pnr=0;pnr<numpolys;pnr++) {

			poly=p.getPolygon(pnr);
			int num=poly.getSize();

			// elyptic replications
			if (num<3) {
				new_polyhedra[pnr]=PiVector.copyNew(poly);
				continue;
			}

			// num/2 kept entries plus the last one; e.g. 5 entries give 3, which are entries 0, 2
			// and 4.
			new_poly=new PiVector(num/2+1);
			new_poly.m_data[num/2]=poly.m_data[num-1];
			for (j=0;j<num/2;j++) {
				new_poly.m_data[j]=poly.m_data[2*j];
				p.setTagVertex(poly.m_data[2*j+1],2);
			}
			new_polyhedra[pnr]=new_poly;
		}

		for (i=0;i<numpolys;i++) {
			int num=new_polyhedra[i].getSize();
			for (j=0;j<num;j++)
				p.clearTagVertex(new_polyhedra[i].m_data[j],2);
		}

		p.setPolygons(new_polyhedra);
		p.removeMarkedVertices();
		p.update(p);

	}

	/**
	 * Four-point refinement in place: old vertices move to even positions, and each edge gets a
	 * new point -1/16*P(i-2)+9/16*P(i-1)+9/16*P(i)-1/16*P(i+1) at the odd position between them.
	 * blendNew forms the first two terms and each blendBase adds one more. The weights sum to 1,
	 * so for 0,1,2,3 on a line the new point between 1 and 2 is 1.5.
	 */
	public static void refineDLG(PgPolygon p) {
		int i;

		int numold = p.getNumVertices();
		if (numold<2)
			return;

		int numnew ;
		boolean closed = p.isClosed();
		PdVector[] new_coord;
		// A closed polygon of n vertices gives 2*n points, with a new point after vertex n-1; an
		// open one gives 2*n-1.
		if (closed) {
			numnew = numold*2;
			new_coord = new PdVector[numnew];
		} else {
			numnew = numold*2-1;
			new_coord = new PdVector[numnew];
		}

		boolean edge_col = p.hasEdgeColors();
		Color[] newedgecol;
		// Each old edge colour goes to both halves of that edge, so new edge i takes old edge i/2.
		if (edge_col) {
			Color[] incol=p.getEdgeColors();
			int numcol=numold*2-2;
			if (closed)
				numcol = numold*2;
			newedgecol = new Color [numcol];
			for (i=0;i<newedgecol.length;i++) {
				newedgecol[i] = incol[i/2];
			}
		} else
			newedgecol = new Color[0];

		PdVector[] old_coord=p.getVertices();

		for (i=0;i<numold;i++)
			new_coord[2*i] = PdVector.copyNew(old_coord[i]);

		if (closed) {

			// With two closed vertices, both new points are the midpoint.
			if (numold==2){
				new_coord[1]=PdVector.blendNew(0.5,old_coord[0],0.5,old_coord[1]);
				new_coord[3]=PdVector.blendNew(0.5,old_coord[0],0.5,old_coord[1]);
			} else {
				// Points next to vertex 0 take their four neighbours across the wrap: new_coord[1]
				// uses P(n-1), P0, P1 and P2, while new_coord[2n-3] and new_coord[2n-1] lie on the
				// edges into and out of P(n-1).
				new_coord[1]=PdVector.blendNew(-0.0625,old_coord[numold-1],0.5625,old_coord[0]);
				new_coord[1].blendBase(new_coord[1],0.5625,old_coord[1]);
				new_coord[1].blendBase(new_coord[1],-0.0625,old_coord[2]);

				new_coord[2*numold-3]=PdVector.blendNew(-0.0625,old_coord[0],0.5625,old_coord[numold-1]);
				new_coord[2*numold-3].blendBase(new_coord[2*numold-3],0.5625,old_coord[numold-2]);
				new_coord[2*numold-3].blendBase(new_coord[2*numold-3],-0.0625,old_coord[numold-3]);

				// for i==0
				new_coord[2*numold-1]=PdVector.blendNew(-0.0625,old_coord[1],0.5625,old_coord[0]);
				new_coord[2*numold-1].blendBase(new_coord[2*numold-1],0.5625,old_coord[numold-1]);
				new_coord[2*numold-1].blendBase(new_coord[2*numold-1],-0.0625,old_coord[numold-2]);
			}
		} else {
			if (numold==2)
				new_coord[1]=PdVector.blendNew(0.5,old_coord[0],0.5,old_coord[1]);
			else {
				// An open end has no outer neighbour, so the point next to it uses the weights
				// 0.5, 0.5625 and -0.0625, which still sum to 1.
				new_coord[1]=PdVector.blendNew(0.5,old_coord[0],0.5625,old_coord[1]);
				new_coord[1].blendBase(new_coord[1],-0.0625,old_coord[2]);

				new_coord[2*numold-3]=PdVector.blendNew(0.5,old_coord[numold-1],0.5625,old_coord[numold-2]);
				new_coord[2*numold-3].blendBase(new_coord[2*numold-3],-0.0625,old_coord[numold-3]);
			}
		}

		// Interior edges; with three or fewer vertices this loop does not run.
		for (i=2;i<numold-1;i++) {
			new_coord[2*i-1] = PdVector.blendNew(-0.0625,old_coord[i-2],0.5625,old_coord[i-1]);
			new_coord[2*i-1].blendBase(new_coord[2*i-1],0.5625,old_coord[i]);
			new_coord[2*i-1].blendBase(new_coord[2*i-1],-0.0625,old_coord[i+1]);
		}

		if (closed)
			p.setNumVertices(numnew);
		else
			p.setNumVertices(numnew);
		p.setVertices(new_coord);
		if (edge_col)
			p.setEdgeColors(newedgecol);

		if (p.hasVertexColors()) {
			Color[] vertcol=p.getVertexColors();
			// The loop runs downwards so that vertcol[i] is read before index i is overwritten;
			// each inserted point then takes the average colour of its two neighbours, and for a
			// closed polygon the point after the last vertex averages that vertex with vertex 0.
			for (i=numold-1;i>0;i--) {
				vertcol[2*i] = vertcol[i];
			}
			for (i=0;i<numold-1;i++)
				vertcol[2*i+1] = PdColor.blend(0.5,vertcol[2*i],0.5,vertcol[2*i+2]);
			if (closed)
				vertcol[2*numold-1] = PdColor.blend(0.5,vertcol[2*numold-2],0.5,vertcol[0]);
		}
		p.update(p);
	}

	/**
	 * Four-point refinement of each polygon in the shared vertex array: old indices stay at the
	 * even entries, and each new point is appended at index numtot. No vertex is removed, since
	 * every old vertex is still used. The last entry of a closed polygon equals its first, so
	 * poly[num-2] is the vertex before poly[0].
	 */
	public static void refineDLG(PgPolygonSet p) {
		int i,j;

		int numold = p.getNumVertices();

		int numpolys = p.getNumPolygons();
		PiVector[] new_polyhedra = new PiVector[numpolys];

		PdVector[] old_coord=p.getVertices();
		Vector new_vertices=new Vector();
		PiVector poly,new_poly;
		int numtot=numold;
		for (int pnr=0;pnr<numpolys;pnr++) {
			boolean closed = p.isClosed(pnr);

			poly=p.getPolygon(pnr);
			int num=poly.getSize();

			// elyptic replications
			if (num<2 || (closed && num<3)) {
				new_polyhedra[pnr]=PiVector.copyNew(poly);
				continue;
			}

			new_poly=new PiVector(2*num-1);
			for (j=0;j<num;j++) {
				new_poly.m_data[2*j]=poly.m_data[j];
			}
			if (closed) {
				// Three closed entries mean two distinct vertices, and both new points are their
				// midpoint.
				if (num==3) {
					new_poly.m_data[1]=numtot;
					new_vertices.addElement(PdVector.blendNew(0.5,old_coord[poly.m_data[0]],0.5,old_coord[poly.m_data[1]]));
					numtot++;
					new_poly.m_data[3]=numtot;
					new_vertices.addElement(PdVector.blendNew(0.5,old_coord[poly.m_data[0]],0.5,old_coord[poly.m_data[1]]));
					numtot++;
				} else {
					// The new point after poly[0] takes poly[num-2] as its outer neighbour, and
					// the one before the closing entry takes poly[1].
					PdVector v1=PdVector.blendNew(-0.0625,old_coord[poly.m_data[num-2]],0.5625,old_coord[poly.m_data[0]]);
					v1.blendBase(v1,0.5625,old_coord[poly.m_data[1]]);
					v1.blendBase(v1,-0.0625,old_coord[poly.m_data[2]]);
					new_poly.m_data[1]=numtot;
					new_vertices.addElement(PdVector.copyNew(v1));
					numtot++;

					v1=PdVector.blendNew(-0.0625,old_coord[poly.m_data[1]],0.5625,old_coord[poly.m_data[num-1]]);
					v1.blendBase(v1,0.5625,old_coord[poly.m_data[num-2]]);
					v1.blendBase(v1,-0.0625,old_coord[poly.m_data[num-3]]);
					new_poly.m_data[2*num-3]=numtot;
					new_vertices.addElement(PdVector.copyNew(v1));
					numtot++;
				}
			} else {
				// start winkel
				if (num==2) {
					new_poly.m_data[1]=numtot;
					new_vertices.addElement(PdVector.blendNew(0.5,old_coord[poly.m_data[0]],0.5,old_coord[poly.m_data[1]]));
					numtot++;
				} else {
					// Open ends use the same three-point end weights as refineDLG(PgPolygon).
					PdVector v1=PdVector.blendNew(0.5,old_coord[poly.m_data[0]],0.5625,old_coord[poly.m_data[1]]);
					v1.blendBase(v1,-0.0625,old_coord[poly.m_data[2]]);
					new_poly.m_data[1]=numtot;
					new_vertices.addElement(PdVector.copyNew(v1));
					numtot++;

					v1=PdVector.blendNew(0.5,old_coord[poly.m_data[num-1]],0.5625,old_coord[poly.m_data[num-2]]);
					v1.blendBase(v1,-0.0625,old_coord[poly.m_data[num-3]]);
					new_poly.m_data[2*num-3]=numtot;
					new_vertices.addElement(v1);
					numtot++;
				}
			}
			// Interior edges, with the four-point weights.
			for (j=2;j<num-1;j++) {
				PdVector v1=PdVector.blendNew(-0.0625,old_coord[poly.m_data[j-2]],0.5625,old_coord[poly.m_data[j-1]]);
				v1.blendBase(v1,0.5625,old_coord[poly.m_data[j]]);
				v1.blendBase(v1,-0.0625,old_coord[poly.m_data[j+1]]);
				new_poly.m_data[2*j-1]=numtot;
				new_vertices.addElement(v1);
				numtot++;
			}
			new_polyhedra[pnr]=new_poly;

			// Each new point takes the average colour of its edge's two ends; the colour array is
			// grown to numtot first.
			if (p.hasVertexColors()) {
				p.setNumVertices(numtot);
				Color[] vertcol=p.getVertexColors();
				for (j=0;j<num-1;j++) {
					vertcol[new_poly.m_data[2*j+1]]=PdColor.blend(0.5,vertcol[poly.m_data[j]],0.5,vertcol[poly.m_data[j+1]]);
				}
			}

		}

		p.setNumVertices(numtot);
		for (i=numold;i<numtot;i++)
			p.setVertex(i,(PdVector)new_vertices.elementAt(i-numold));


		p.setPolygons(new_polyhedra);

		p.update(p);

	}

	/**
	 * update geometry
	 */
	public boolean update(Object event) {
		// An event from the control geometry rebuilds m_geom; any other event goes to the base
		// class.
		if (event == m_controlPolygon ||
			event == m_controlPolygonSet) {
			// An edit of the control geometry rebuilds m_geom from it and then replays the
			// recorded steps. m_geom keeps its own name and colour.
			String name = m_geom.getName();
			if (m_bSinglePolygon) {
				m_geom.copy( m_controlPolygon);
				sequenceRefine();
			} else {
				Color color = ((PgPolygonSet)m_geom).getGlobalPolygonColor();
				m_geom.copy( m_controlPolygonSet);
				((PgPolygonSet)m_geom).setGlobalPolygonColor(color);
				sequenceRefine();
			}
			m_geom.setName(name);
		} else {
			return super.update(event);
		}
		// The recursive call takes the else branch, because this is neither control geometry, and
		// so passes the change on to the base class.
		return update(this);
	}

	/**
	 * apply the sequence of refinements to the initial
	 * geometry.
	 */
	public void sequenceRefine() {
		// Runs on whatever m_geom holds, so m_geom must first hold a copy of the control geometry,
		// as update arranges; unknown codes are skipped.
		int size = m_refinementSequence.getSize();
		if (m_bSinglePolygon)
			for (int i=0; i<size; i++) {
				if (m_refinementSequence.m_data[i]==REFINE_CHAIKIN)
					refineChaikin((PgPolygon)m_geom);
				else if (m_refinementSequence.m_data[i]==COARSEN_CHAIKIN)
					coarsenChaikin((PgPolygon)m_geom);
				else if (m_refinementSequence.m_data[i]==REFINE_DLG)
					refineDLG((PgPolygon)m_geom);
				else if (m_refinementSequence.m_data[i]==COARSEN_DLG)
					coarsenDLG((PgPolygon)m_geom);
			}
		else
			for (int i=0; i<size; i++) {
				if (m_refinementSequence.m_data[i]==REFINE_CHAIKIN)
					refineChaikin((PgPolygonSet)m_geom);
				else if (m_refinementSequence.m_data[i]==COARSEN_CHAIKIN)
					coarsenChaikin((PgPolygonSet)m_geom);
				else if (m_refinementSequence.m_data[i]==REFINE_DLG)
					refineDLG((PgPolygonSet)m_geom);
				else if (m_refinementSequence.m_data[i]==COARSEN_DLG)
					coarsenDLG((PgPolygonSet)m_geom);
			}
	}

	/**
	 * The control polygon is a clone coloured blue, and the step list starts empty;
	 * m_bSinglePolygon has to be set here because every later call chooses its branch by it.
	 */
	public void setGeometry(PgPolygon poly) {
		super.setGeometry(poly);
		m_bSinglePolygon = true;
		m_controlPolygon = (PgPolygon)poly.clone();
		m_controlPolygon.setName(PsConfig.getMessage(45043)+" "+poly.getName());
		m_controlPolygon.setGlobalEdgeColor(Color.blue);
		m_refinementSequence = new PiVector();
	}

	/**
	 * Same as the polygon case, but the control set is coloured red and m_bSinglePolygon is
	 * cleared.
	 */
	public void setGeometry(PgPolygonSet polyset) {
		super.setGeometry(polyset);
		m_bSinglePolygon = false;
		m_controlPolygonSet = (PgPolygonSet)polyset.clone();
		m_controlPolygonSet.setName(PsConfig.getMessage(45044)+" "+polyset.getName());
		m_controlPolygonSet.setGlobalPolygonColor(Color.red);
		m_refinementSequence = new PiVector();
	}
}
