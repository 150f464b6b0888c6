/*
 * Builds and fills a sparse per-vertex stiffness matrix for a triangle surface, scaling each
 * interior edge's cotangent terms by a weight that falls as a per-edge feature value grows. The
 * constructor sizes the per-vertex rows (m_snoe, m_sindx, m_stiff) from element and neighbour
 * adjacency, and init then clears and accumulates their entries. setFeatureDetect and
 * useStepFunction change fields that init reads, so they only take effect on a later call to init.
 */
package jvx.numeric;

import jv.geom.PgElementSet;
import jv.object.PsDebug;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuVectorGeom;

/**
* PnStiffAniso is a sparse stiffness matrix for anisotropic stepfunction energy.
*/

public class PnStiffAniso extends PnStiffMatrix {
	/**
	 * Threshold on the edge feature value; edges whose squared feature value exceeds its square
	 * get a weight below one. At the default Double.MAX_VALUE the square overflows to infinity, so
	 * every interior edge keeps weight 1.
	 */
	protected double m_featureDetect = Double.MAX_VALUE;
	/**
	 * When true, edges above the threshold are left out entirely instead of getting the smooth
	 * falloff weight.
	 */
	protected boolean    m_bUseStepFunc = false;
	
	/** 
	* Constructor for PnStiffAniso.
	* @param set surface. At least neighbours and oppVertexLocInd need to be provided
	* by the surface.
	*/
	
	public PnStiffAniso(PgElementSet set) {
		super(set);
		
		// Just use the surface data structure in order to figure out the sparse structure
		// of the stiffness matrix.
		PiVector [] elems = set.getElements();
		PiVector [] nbrs = set.getNeighbours();
		
		m_nop = set.getNumVertices();
		m_noe = set.getNumElements();
		m_snoe = new PiVector(m_nop);
		m_sindx = new PiVector[m_nop];
		m_stiff = new PdVector[m_nop];
		
		m_snoe.setConstant(0);
		
		// Counts each edge once: boundary edges (negative neighbour) and interior edges only from
		// the element with the lower index. Each counted edge adds one slot to each of its two
		// endpoints, the corners after vertLoc.
		for(int elem = 0; elem < m_noe; ++elem) {
			int noe = elems[elem].getSize();
			for(int vertLoc = 0; vertLoc < noe; ++vertLoc)
				if( nbrs[elem].m_data[vertLoc] < 0 || nbrs[elem].m_data[vertLoc] > elem) {
					++m_snoe.m_data[ elems[elem].m_data[ (vertLoc + 1) % noe] ];
					++m_snoe.m_data[ elems[elem].m_data[ (vertLoc + 2) % noe] ];
				}
		}
		
		// Vertices touched by at least one edge get one more slot for the diagonal; untouched
		// vertices keep count 0 and get no row arrays below.
		for(int vert = 0; vert < m_nop; ++vert)
			if( m_snoe.m_data[vert] > 0)
				++m_snoe.m_data[ vert ]; // the diagonal
			
		for(int vert = 0; vert < m_nop; ++vert)
			if( m_snoe.m_data[ vert ] > 0) {
				m_sindx[vert] = new PiVector( m_snoe.m_data[vert]);
				m_stiff[vert] = new PdVector(m_snoe.m_data[vert]);	
		}
		
		// init runs from the constructor only for this exact class, so a subclass override is not
		// called before the subclass is constructed.
		if (getClass() == PnStiffAniso.class)
			init(set);
		
	}
	
	public void setFeatureDetect(double featureDetect) {
		// Zero goes to the warning branch and stays zero, which gives every edge with a nonzero
		// feature value weight 0.
		if(featureDetect > 0.0)
			m_featureDetect = featureDetect;
		else {
			m_featureDetect = Math.abs(featureDetect);
			PsDebug.warning("Given feature detection parameter is negative, " +
					"absolute of the given value is used.");
		}
	}
	
	public double getFeatureDetect() {
		return m_featureDetect;
	}
	
	/**
	* Initialize the stiffness matrix.	
	* @param set: the surface to base computations from.  
	*/
	public void init(PgElementSet set) {
		
		// Returns without changes if the surface no longer matches the counts the rows were sized
		// for.
		if( set.getNumVertices() != m_nop || set.getNumElements() != m_noe)
			return;
		
		PdVector [] vert = set.getVertices();
		PiVector [] elems = set.getElements();
		PiVector [] nbrs = set.getNeighbours();
		
		// start from scratch:
		for(int vert_i = 0; vert_i < m_nop; ++vert_i)
			if( m_snoe.m_data[vert_i] > 0) {
				// Slots reset to -1 and values to 0, so each call recomputes from scratch instead
				// of adding to earlier results.
				m_sindx[vert_i].setConstant(-1);
				m_stiff[vert_i].setConstant(0.0);
		}
		
		PdVector ctgVec = new PdVector(3);
		double [] ctg = ctgVec.m_data;
		PdVector ctgNbrVec = new PdVector(3);
		double [] ctgNbr = ctgNbrVec.m_data;
		
		int vertDeg;
		
		boolean bWarning = false;
		
		for(int elem = 0; elem < m_noe; ++elem) {
			
			int [] elem_i = elems[elem].m_data;
			
			// Reads only the first three vertex indices, so elements are treated as triangles;
			// ctg[k] belongs to local corner k.
			PuVectorGeom.ctg(ctg, vert[elem_i[0]], vert[elem_i[1]], vert[elem_i[2]]);
			
			// Warns only for the first element with a value above 10000 in magnitude.
			if(bWarning == false && ctgVec.maxAbs() > 10000.0) { // Something gone wrong
				bWarning = true;
				PsDebug.warning("ctg out of range, first in elem = " + elem + 
						"\n\tctg = [" + ctg[0] + ", " + ctg[1] + ", " + ctg[2] + "]");
			}
			
			for(int edge_i = 0; edge_i < 3; ++edge_i) {
				
				// For a lower neighbour index, only -1 adds boundary terms; other lower neighbours
				// are skipped because that edge is handled from the lower-indexed element.
				// Otherwise the edge is interior and visited from its lower-indexed side, matching
				// the constructor's count.
				if(nbrs[elem].m_data[edge_i] < elem) {
				
					if( nbrs[elem].m_data[edge_i] == -1) { // boundary condition is dirichlet
							
						int vertLoc_i = (edge_i + 1)%3, vertLoc_j = (edge_i + 2)%3;
						
						// vertLoc_i:
						vertDeg = getIndex(elem_i[vertLoc_i], elem_i[vertLoc_j]);
						m_stiff[elem_i[vertLoc_i]].m_data[vertDeg] += ctg[vertLoc_i];
							
						vertDeg = getIndex(elem_i[vertLoc_i], elem_i[vertLoc_i]);
						m_stiff[elem_i[vertLoc_i]].m_data[vertDeg] += ctg[vertLoc_j];
							
						vertDeg = getIndex( elem_i[vertLoc_i], elem_i[edge_i]);
						m_stiff[elem_i[vertLoc_i]].m_data[vertDeg] -= (ctg[vertLoc_j] + ctg[vertLoc_i] );
							
						// vertLoc_j:
						vertDeg = getIndex(elem_i[vertLoc_j], elem_i[vertLoc_j]);
						m_stiff[elem_i[vertLoc_j]].m_data[vertDeg] += ctg[vertLoc_i];
							
						vertDeg = getIndex(elem_i[vertLoc_j], elem_i[vertLoc_i]);
						m_stiff[elem_i[vertLoc_j]].m_data[vertDeg] += ctg[vertLoc_j];
							
						vertDeg = getIndex(elem_i[vertLoc_j], elem_i[edge_i]);
						m_stiff[elem_i[vertLoc_j]].m_data[vertDeg] -= (ctg[vertLoc_j] + ctg[vertLoc_i]);
						
						}	// otherwise leave the boundary condition to be free boundary.

					} else { // the only edge to be treated


						int [] nbrElem_i = elems[nbrs[elem].m_data[edge_i]].m_data;
						PuVectorGeom.ctg(ctgNbr, vert[nbrElem_i[0]], vert[nbrElem_i[1]], vert[nbrElem_i[2]]);

						int vertLoc_i = (edge_i + 1) % 3, vertLoc_j = (edge_i + 2) % 3;
						// opp_i is the neighbour's local corner off the shared edge; opp_i_plus
						// and opp_i_minus are its other two corners.
						int opp_i = set.getOppVertexLocInd(elem, edge_i);
						int opp_i_plus = (opp_i + 1) % 3, opp_i_minus = (opp_i + 2) % 3;


						// Compute the feature value, d_e
						double d_e = 0.0;
						// d_e is the squared length of half the sum of four cotangent-weighted
						// edge vectors, two from each triangle, taken component by component.
						for( int comp_i = 0; comp_i < 3; ++comp_i) {
							double d_e_i = (0.5)*(
									ctg[vertLoc_i]* (vert[elem_i[vertLoc_j]].m_data[comp_i] - vert[elem_i[edge_i]].m_data[comp_i]) +  
									ctg[vertLoc_j]* (vert[elem_i[vertLoc_i]].m_data[comp_i] - vert[elem_i[edge_i]].m_data[comp_i]) + 
									ctgNbr[opp_i_plus]*(vert[nbrElem_i[opp_i_minus]].m_data[comp_i] - vert[nbrElem_i[opp_i]].m_data[comp_i])+
									ctgNbr[opp_i_minus]*(vert[nbrElem_i[opp_i_plus]].m_data[comp_i] - vert[nbrElem_i[opp_i]].m_data[comp_i]) );
							d_e += d_e_i * d_e_i;
						}
						// Calculate the weight, omega_e
						double omega_e = 1.0;
						// Example with m_featureDetect = 1 and d_e = 4: de_c = 2, so omega_e = 1 /
						// (1 + 10 * 1) = 1/11, about 0.09. With d_e just above 1, omega_e is near
						// 1.
						if( d_e > m_featureDetect*m_featureDetect) {
							if(m_bUseStepFunc) 
								continue; // no addition to the stiffness, omega_e = 0
							else {
								double d_epsilon = m_featureDetect;
								double kappa = 10.0;
								double de_c = Math.sqrt(d_e);
								
								omega_e = (d_epsilon*d_epsilon)/(d_epsilon*d_epsilon + 
										kappa*(de_c - d_epsilon)*(de_c - d_epsilon));
							}
						}
						
						// Compute the proper local stiffness factors:
						vertDeg = getIndex(elem_i[vertLoc_i], elem_i[vertLoc_j]);
						m_stiff[elem_i[vertLoc_i]].m_data[vertDeg]+= omega_e*(ctg[vertLoc_i] + ctgNbr[opp_i_minus]);
						vertDeg = getIndex(elem_i[vertLoc_i], elem_i[vertLoc_i]);
						m_stiff[elem_i[vertLoc_i]].m_data[vertDeg]+= omega_e*(ctg[vertLoc_j] + ctgNbr[opp_i_plus]);
						vertDeg = getIndex(elem_i[vertLoc_i], nbrElem_i[opp_i]);
						m_stiff[elem_i[vertLoc_i]].m_data[vertDeg]-= omega_e*(ctgNbr[opp_i_plus] + ctgNbr[opp_i_minus]);
						vertDeg = getIndex( elem_i[vertLoc_i], elem_i[edge_i]);
						m_stiff[elem_i[vertLoc_i]].m_data[vertDeg] -= omega_e*(ctg[vertLoc_j] + ctg[vertLoc_i] );
							

						vertDeg = getIndex(elem_i[vertLoc_j], elem_i[vertLoc_j]);
						m_stiff[elem_i[vertLoc_j]].m_data[vertDeg] += omega_e*(ctg[vertLoc_i] + ctgNbr[opp_i_minus]);
						vertDeg = getIndex(elem_i[vertLoc_j], elem_i[vertLoc_i]);
						m_stiff[elem_i[vertLoc_j]].m_data[vertDeg] += omega_e*(ctg[vertLoc_j] + ctgNbr[opp_i_plus]);
						vertDeg = getIndex(elem_i[vertLoc_j], nbrElem_i[opp_i]);
						m_stiff[elem_i[vertLoc_j]].m_data[vertDeg] -= omega_e*(ctgNbr[opp_i_plus] + ctgNbr[opp_i_minus]);
						vertDeg = getIndex(elem_i[vertLoc_j], elem_i[edge_i]);
						m_stiff[elem_i[vertLoc_j]].m_data[vertDeg] -= omega_e*(ctg[vertLoc_j] + ctg[vertLoc_i]);
					}
				}
		}
	}
	
	/**
	 * Affects only later init calls; the constructor's init always runs with the step function
	 * off.
	 */
	public void useStepFunction(boolean useStepFunc) {
		m_bUseStepFunc = useStepFunc;
	}
}
