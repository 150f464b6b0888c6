package jvx.numeric;

import jv.geom.PgElementSet;
import jv.object.PsDebug;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuVectorGeom;

/**
* PnStiffDiriConforming is a sparse stiffness matrix class.
*/

public class PnStiffDiriConforming extends PnStiffMatrix {
	/** 
	* Constructor for PnStiffDiriConforming.
	* @param set surface. At least the neighbours need to be provided by the surface.
	*/
	public PnStiffDiriConforming(PgElementSet set) {
		super(set);
		// Just use the surface data structure in order to figure out the sparse structure
		// of the stiffness matrix.
		
		PiVector elems[] = set.getElements();
		PiVector nbrs[] = set.getNeighbours();
		
		m_nop = set.getNumVertices();
		m_noe = set.getNumElements();
		
		m_snoe = new PiVector(m_nop);
		m_sindx = new PiVector[m_nop];
		m_stiff = new PdVector[m_nop];
		
		m_snoe.setConstant(0);
		// Each edge is counted once, by the lower-indexed of its two elements or by its only
		// element on the boundary. This gives a row one slot per neighbouring vertex.
		for(int elem = 0; elem < m_noe; ++elem) {
			int no_i = elems[elem].getSize(); 
			for(int i = 0; i < no_i; ++i ) 
				if( nbrs[elem].m_data[i] < 0 || nbrs[elem].m_data[i] > elem) {
					++m_snoe.m_data[elems[elem].m_data[ (i + 1)%no_i ] ]; // vertex of edge i
					++m_snoe.m_data[elems[elem].m_data[ (i + 2)%no_i ] ]; // vertex of edge i
				} 
		}
		
		for(int i = 0; i < m_nop; ++i)
			if( m_snoe.m_data[i] > 0)
				++m_snoe.m_data[i]; // the diagonal
		
		for(int i = 0; i < m_nop; ++i) 
			if( m_snoe.m_data[i] > 0) {
				m_sindx[i] = new PiVector( m_snoe.m_data[i]);
				m_stiff[i] = new PdVector( m_snoe.m_data[i]);
			}
		
		// init runs from the constructor only when the object is exactly this class, so a subclass
		// override is never called before the subclass's fields are initialized.
		if (getClass() == PnStiffDiriConforming.class)
			init(set);	}
	
	// the basic initialize method for Dirichlet boundary condition. 
	public void init(PgElementSet set) {
		super.init();

		// A surface whose sizes differ from those the pattern was built for is ignored silently.
		if(	set.getNumVertices()!= m_nop || set.getNumElements() != m_noe)
			return;
		
		PdVector vert[] = set.getVertices();
		PiVector elems[] = set.getElements();
	
		// start from scratch:
		for(int vert_i = 0; vert_i < m_nop; ++vert_i) 
			if(m_snoe.m_data[vert_i] > 0){
				m_sindx[vert_i].setConstant(-1);
				m_stiff[vert_i].setConstant(0.0);
			}
		
		PdVector ctgVec = new PdVector(3);
		// ctg shares ctgVec's array, so the maxAbs check and the scaling below act on these
		// values.
		double [] ctg = ctgVec.m_data;
		boolean bWarning = false;
		for(int elem = 0; elem < m_noe; ++elem) {
			int [] elem_i = elems[elem].m_data;

			PuVectorGeom.ctg(ctg, vert[elem_i[0]], vert[elem_i[1]], vert[elem_i[2]]);
			
			if(bWarning == false && ctgVec.maxAbs() > 10000.0) { // Something gone wrong
				bWarning = true;
				PsDebug.warning("ctg out of range, first in elem = " + elem + 
						"\n\tctg = [" + ctg[0] + ", " + ctg[1] + ", " + ctg[2] + "]");
			}	
			
			// Each triangle adds a quarter of its cotangents, so an interior edge collects
			// contributions from both triangles, for example (cot a + cot b)/4.
			ctgVec.multScalar(0.25);
			
			// addition to stiffness related to connection with elem_i[0]
			m_stiff[elem_i[0]].m_data[getIndex(elem_i[0], elem_i[0])] += (ctg[1] +     ctg[2]);
			// addition to stiffness related to connection with elem_i[1]
			m_stiff[elem_i[1]].m_data[getIndex(elem_i[1], elem_i[1])] += (ctg[0] +     ctg[2]);
			// addition to stiffness related to connection with elem_i[2]
			
			m_stiff[elem_i[2]].m_data[getIndex(elem_i[2], elem_i[2])] += (ctg[1] +     ctg[0]);
			// addition to the connection between vertex elem_i[0] and elem_i[1]
			m_stiff[elem_i[0]].m_data[getIndex(elem_i[0], elem_i[1])] -=  ctg[2];
			// Both directions get the same amount, which keeps the matrix symmetric. Each
			// triangle's additions to a row sum to zero (ctg1 + ctg2 - ctg2 - ctg1).
			m_stiff[elem_i[1]].m_data[getIndex(elem_i[1], elem_i[0])] -=  ctg[2];
			// addition to the connection between vertex elem_i[1] and elem_i[2]
			m_stiff[elem_i[1]].m_data[getIndex(elem_i[1], elem_i[2])] -=  ctg[0];
			m_stiff[elem_i[2]].m_data[getIndex(elem_i[2], elem_i[1])] -=  ctg[0];
			// addition to the connection between vertex elem_i[2] and elem_i[0]
			m_stiff[elem_i[2]].m_data[getIndex(elem_i[2], elem_i[0])] -=  ctg[1];
			m_stiff[elem_i[0]].m_data[getIndex(elem_i[0], elem_i[2])] -=  ctg[1];
		}
	}
}
