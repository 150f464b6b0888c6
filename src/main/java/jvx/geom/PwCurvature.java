/*
 * Estimates per-vertex curvature on a polygonal element set: cotangent-weighted mean curvature
 * vectors, angle-defect Gauss curvature, and several tensor variants whose eigenvectors, scaled by
 * eigenvalues, serve as principal directions. Each tensor variant sums a 3×3 matrix per vertex
 * from face normals or edge bending. PnJacobi then writes the eigenvectors straight into
 * caller-supplied rows dst[0..2], one vector per vertex. The principal-curvature wrappers create
 * vector fields on the geometry, attach them and pass their vector arrays as those rows, so the
 * results land in the fields. Vertex tag 0 is shared state: the mean and Gauss routines reset and
 * set it and later loops read it, so the producing call must come first.
 */
package jvx.geom;

import java.awt.Color;

import jv.geom.PgElementSet;
import jv.geom.PgUtil;
import jv.geom.PgVectorField;
import jv.number.PdColor;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuMath;
import jv.vecmath.PuVectorGeom;

import jvx.numeric.PnJacobi;

/**
* Class to make some curvature calculation on geometries.
*/

public class PwCurvature extends PsObject {

/**
 * Uses the vectors of two new fields as rows 0 and 1 and a detached array of nv 3-vectors as row
 * 2, so only the first two rows after reordering end up in attached fields; update runs once the
 * rows are filled.
 */
public static boolean getPrincipalCurvatureFromEdgeCurvature( PgElementSet geo) {
	PgVectorField[] field=new PgVectorField[2];
	PdVector[][] vector=new PdVector[3][];
	for (int i=0; i<2; i++) {
		field[i]=new PgVectorField(3);
		field[i].setGeometry(geo);
		geo.addVectorField(field[i]);
		vector[i]=field[i].getVectors();
	}
	vector[2]=PdVector.realloc(null,geo.getNumVertices(),3);
	getPrincipalCurvatureFromEdgeCurvature( geo,vector);
	field[0].update(field[0]);
	field[1].update(field[1]);
	return true;
}

/**
 * Builds a per-vertex tensor from the bending across each interior edge and restricts it with the
 * vertex normal. It then stores eigenvectors scaled by absolute eigenvalues and reorders each
 * vertex's three vectors by length. dst needs three rows, each indexable for every vertex.
 */
public static PdVector[][] getPrincipalCurvatureFromEdgeCurvature( PgElementSet base, PdVector[][] dst) {
	int nv	=	base.getNumVertices();
	int ne	=	base.getNumElements();
	int vecDim = base.getDimOfVertices();
	PiVector[] faces	 = base.getElements();
	PiVector[] neighbours = base.getNeighbours();
	PdVector[] verts	= base.getVertices();
	int j;
	double len;

	PdVector		vF1f2Rot			= new PdVector(3);
	PdVector		vF2f1Rot			= new PdVector(3);
	PdVector		vEdge1			= new PdVector(3);
	PdVector		eF1f2 				= new PdVector(3);
	PdVector		xN					= new PdVector(3);

	base.makeElementNormals();
	PdVector normals[] = base.getElementNormals();
	PdMatrix matVert[] = PdMatrix.realloc(null, nv,vecDim,vecDim);
	PdMatrix matF = new PdMatrix(vecDim,vecDim);
	base.makeVertexNormals();
	PdVector vertexnormals[] = base.getVertexNormals();
	for (int i=0; i<ne; i++) {
		int size = faces[i].getSize();
		for (j=0; j<size; j++) {
			// Boundary edges have neighbour -1, which is below every i, so they are skipped; an
			// interior edge is handled only from the element whose index is not greater than its
			// neighbour's, so each shared edge contributes once.
			if (neighbours[i].m_data[j] < i) continue;
			// Local edge j joins corners j+1 and j+2, i.e. it is opposite corner j, and
			// neighbours[i].m_data[j] is the element across it.
			vEdge1.sub(	verts[faces[i].m_data[(j+2)%size]],
							verts[faces[i].m_data[(j+1)%size]]	);
			// edge rotated into both adjacent faces
			vF1f2Rot.cross(vEdge1,normals[i]);
			// When corner j+1 of face i is corner o+2 of the neighbour, the faces walk the shared
			// edge in opposite directions and the cross order is swapped, so eF1f2 comes out the
			// same whichever way the neighbour is oriented.
			int o = base.getOppVertexLocInd(i,j);
			int sizep = faces[neighbours[i].m_data[j]].getSize();
			if (faces[i].m_data[(j+1)%size] ==
					faces[neighbours[i].m_data[j]].m_data[(o+2)%sizep]) {
				vF2f1Rot.cross(normals[neighbours[i].m_data[j]],vEdge1);
			} else {
				vF2f1Rot.cross(vEdge1,normals[neighbours[i].m_data[j]]);
			}
			// In the consistent case the sum equals edge × (n_i − n_neighbour), so its length
			// grows with the bend across the edge and is zero for coplanar faces; the sign is
			// taken against the normal at the corner opposite the edge.
			eF1f2.add(vF1f2Rot,vF2f1Rot);
			len = eF1f2.length();
			xN.add(normals[i],normals[neighbours[i].m_data[j]]);
			if (PdVector.dot(eF1f2,vertexnormals[faces[i].m_data[j]])>0)
				len = -len;
			// The difference, edge × (n_i + n_neighbour) when consistent, is normalized to give
			// the bending direction, perpendicular to the edge.
			eF1f2.sub(vF1f2Rot,vF2f1Rot);
			eF1f2.normalize();

			matF.adjoint(eF1f2);
			xN.normalize();
			// Scale is the signed bend length divided by |cos| between the averaged face normal
			// and the opposite corner's vertex normal, e.g. len 0.2 and cos 0.5 give 0.4; the same
			// matrix goes to both edge endpoints.
			matF.multScalar(len * (1/Math.abs(PdVector.dot(xN,vertexnormals[faces[i].m_data[j]]))));
			matVert[faces[i].m_data[(j+1)%size]].add(matF);
			matVert[faces[i].m_data[(j+2)%size]].add(matF);
		}
	}
	// Subtracts 1 from the diagonal of the adjoint of the vertex normal and applies that matrix on
	// both sides; when adjoint gives n nᵀ this is minus the tangent projector, the two signs
	// cancel, and the tensor is restricted to the tangent plane.
	for (int i=0; i<nv; i++) {
		matF.adjoint(vertexnormals[i]);
		matF.m_data[0][0] -=1.0;
		matF.m_data[1][1] -=1.0;
		matF.m_data[2][2] -=1.0;
		matVert[i].leftMult(matF);
		matVert[i].rightMult(matF);
	}

	// compute eigenvalu
	PdVector  lamda   = new PdVector (vecDim);
	PdVector[]  u	= new PdVector [vecDim];
	// u aliases the dst rows, so PnJacobi writes vertex i's eigenvectors straight into
	// dst[0..2][i]; each is then rescaled to its eigenvalue's absolute value.
	for (int i=0; i<nv; i++) {
		for (j=0; j<vecDim; j++)
			u[j] = dst[j][i];
		PnJacobi.computeEigenvectors(matVert[i], vecDim,lamda, u);
		for (j=0; j<vecDim; j++) {
			u[j].setLength(Math.abs(lamda.m_data[j]));
		}
	}


	// sortVal first holds the three lengths and is then reused as scratch for the third vector.
	double[]  sortVal = new double[3];
	double[]  valDir  = new double[3];
	double[]  valDir2 = new double[3];
	int[] nc = new int[3];
	for (int i=0; i<nv; i++) {
		for (j=0; j<3; j++)
			sortVal[j] = dst[j][i].length();
		// nc receives heapsort's index order, and entries nc[2], nc[1], nc[0] go to rows 0, 1, 2.
		// Values are staged in buffers first because copying row to row in place could overwrite a
		// source still to be read, e.g. with nc = {2,0,1}, row 0 takes row 1 while row 1 takes row
		// 0.
		PuMath.heapsort(3, sortVal, nc);
		for (int k=0; k<3; k++) {
			valDir[k] = dst[nc[2]][i].m_data[k];
			valDir2[k]  = dst[nc[1]][i].m_data[k];
			sortVal[k]= dst[nc[0]][i].m_data[k];
		}

		for (int k=0; k<3; k++) {
			dst[0][i].m_data[k] = valDir[k];
			dst[1][i].m_data[k] = valDir2[k];
			dst[2][i].m_data[k] = sortVal[k];
		}
	}
	PwVectorField.vectorFieldFromEigenVectors(dst, base);
	base.markBoundary();
	for (int i=0; i<nv; i++)
		 if (verts[i].hasTag(13))
			 for (j=0; j<3; j++)
				 dst[j][i].multScalar(2.0);

	return dst;
}






/**
 * Sums cotangent-weighted edge vectors for every triangle corner into h[v] and sets tag 0 on each
 * vertex lying in a triangle; no area factor is applied. h is reallocated to nv vectors and zeroed
 * first, so untouched vertices stay zero. Non-triangle meshes get a warning and h back unchanged.
 */
public static PdVector[] getMeanCurvature(PgElementSet base, PdVector[] h) {
	if (base.getDimOfElements() != 3) {
		PsDebug.warning("elements must be triangular, no action");
		return h;
	}
	int vecDim = base.getDimOfVertices();
	int ne = base.getNumElements();
	int nv = base.getNumVertices();
	PiVector[] faces	 = base.getElements();
	PdVector[] verts	= base.getVertices();

	h = PdVector.realloc(h,nv,vecDim);
	PdVector.setConstant(h, 0.0);

	double[]  ctg	 = new double [3];
	double[]  areaN	 = new double [nv];
	PdVector[]  verts2  = new PdVector[3];
	for (int i=0; i<3; i++)
		 verts2[i] = new PdVector(vecDim);
	PdVector[]  e  = new PdVector [3];
	PdVector meanCurv  = new PdVector(vecDim);
	int j,h0,h1,v[];

	for (int i=0; i<nv; i++)
		 verts[i].clearTag(0);
	for (int i=0; i<ne; i++) {
		v = faces[i].m_data;
		PdVector vertsF[] = base.getElementVertices(i);
		double FArea = (PdVector.area(vertsF));
		// mean curvature
		PuVectorGeom.ctg(ctg, vertsF[0], vertsF[1], vertsF[2]);
		for (j=0; j<3; j++) {
			// verts2[j] is vertex j−1 minus vertex j+1, the edge vector opposite corner j.
			verts2[j].sub(vertsF[(j-1+3)%3],vertsF[(j+1+3)%3]);
		}

		for (j=0; j<3; j++){
			h0 = (j-1+3)%3;
			h1 = (j+1+3)%3;
			// For corner j this expands to ctg[j−1](x_j − x_{j+1}) + ctg[j+1](x_j − x_{j+2}),
			// weighting each incident edge by the cotangent of the angle facing it; e.g. with cot
			// 1 at corner 2 and 0 at corner 1, corner 0 gains x_0 − x_1.
			meanCurv.blend(-ctg[h0], verts2[h0], ctg[h1], verts2[h1]);
			h[v[j]].add(meanCurv);
			verts[v[j]].setTag(0);
			areaN[v[j]] += FArea;
		}
	}
	return h;
}



/** Compute the mean curvature vector for each vertex.
	*  The mean curvature will be stored in the vertex normals. */
public static boolean getMeanCurvature(PgElementSet base) {
	if (base.getDimOfElements() != 3) {
		PsDebug.warning("elements must be triangular, no action");
		return false;
	}
	int nv = base.getNumVertices();
	PdVector[] verts	= base.getVertices();
	base.assureVertexNormals();
	PdVector[] normals = getMeanCurvature(base,(PdVector[])null);
	PdVector[] vN = base.getVertexNormals();
	// Vertices left untagged by the call above, those in no triangle, get a zero vector; the rest
	// receive the raw cotangent sum.
	for (int i=0; i<nv; i++) {
		if (verts[i].hasTag(0)) {
			vN[i].copy(normals[i]);
		} else {
			vN[i].setConstant(0.0);
		}
	}
	return true;
}


/**
 * Turns the vector version into a signed scalar per vertex: its length, positive when it points
 * along the vertex normal and otherwise negative, so a vector orthogonal to the normal counts as
 * negative. h is created with nv entries when null or grown when shorter; extra entries of a
 * longer h are left as they are.
 */
public static PdVector getMeanCurvature(PgElementSet geo ,PdVector h) {
	if (geo.getDimOfElements() != 3) {
		PsDebug.warning("elements must be triangular, no action");
		return h;
	}
	int nv = geo.getNumVertices();
	PdVector[] verts	= geo.getVertices();
	if (!geo.hasVertexNormals()) geo.makeVertexNormals();
	PdVector[] normals = geo.getVertexNormals();
	if (h==null) h = new PdVector(nv);
	else if (h.getSize()<nv) h.setSize(nv);
	double dot;
	PdVector[] vct = getMeanCurvature(geo,(PdVector[])null);
	for (int i=0; i<nv; i++) {
		h.m_data[i] = 0.0;
		if (verts[i].hasTag(0)) {
			dot = PdVector.dot(vct[i],normals[i]);
			if (dot>0) h.m_data[i] = vct[i].length();
			else h.m_data[i] = -vct[i].length();
		}
	}
	return h;
}



/**
 * Fills three new fields, drawn black, red and green, from the face-normal tensor, then computes
 * scalar mean and Gauss curvature. The Gauss call resets tag 0, so the loop below skips boundary
 * vertices.
 */
public static boolean getPrincipalCurvature( PgElementSet geo) {
	if (geo.getDimOfElements() != 3) {
		PsDebug.warning("elements must be triangular, no action");
		return false;
	}
	PgVectorField[] field=new PgVectorField[3];
	PdVector[][] vector=new PdVector[3][];
	for (int i=0; i<3; i++) {
		field[i]=new PgVectorField(3);
		field[i].setGeometry(geo);
		geo.addVectorField(field[i]);
		vector[i]=field[i].getVectors();
	}
	field[0].setGlobalVectorColor(Color.black);
	field[1].setGlobalVectorColor(Color.red);
	field[2].setGlobalVectorColor(Color.green);
	getPrincipalCurvature( geo,vector);

	PdVector h = new PdVector();
	h = getMeanCurvature(geo,h);
	PdVector gG = new PdVector();
	getGaussCurvature(geo,gG);
	double d;
	int nv = geo.getNumVertices();
	PdVector[] verts	= geo.getVertices();
	for (int i=0; i<nv; i++) {
		if (!verts[i].hasTag(0)) continue;
		// H² − K is the discriminant of the principal curvatures H ± √(H² − K); a non-positive
		// value is only reported as a warning.
		d = h.m_data[i] * h.m_data[i] -gG.m_data[i];
		if (d<=0.0) {
			PsDebug.warning("H^2-K = "+d+" < 0.");
			d = Math.sqrt(gG.m_data[i]);
		} else {
			d = Math.sqrt(d);
			double h1  = h.m_data[i] + d;
			double h2 = h.m_data[i] - d;
		}
	}
	return true;
}



public static boolean getPrincipalCurvatureAngle( PgElementSet base) {
	PgVectorField[] field=new PgVectorField[3];
	PdVector[][] vector=new PdVector[3][];
	for (int i=0; i<3; i++) {
		field[i]=new PgVectorField(3);
		field[i].setGeometry(base);
		base.addVectorField(field[i]);
		vector[i]=field[i].getVectors();
	}
	getPrincipalCurvatureAngle( base,vector);
	return true;
}


/**
 * Adds the adjoint of each element's unit normal to every vertex of that element, so a vertex
 * tensor sums its incident face normals unweighted, then stores eigenvectors scaled to signed
 * eigenvalues. Requires 3D vertices; dst and its rows are replaced when null or mis-sized. A
 * vertex in no element keeps a zero tensor.
 */
public static PdVector[][] getPrincipalCurvature( PgElementSet base, PdVector[][] dst) {
	int vecDim = base.getDimOfVertices();
	if (vecDim != 3) {
		PsDebug.warning("invalid vertex dimension="+vecDim);
		return dst;
	}
	int ne	=	base.getNumElements();
	int np  =	base.getNumVertices();
	PiVector[] faces	 = base.getElements();

	if (dst==null || dst.length!=vecDim) dst=new PdVector[vecDim][];
	for (int i=0; i<vecDim; i++)
		if (dst[i]==null || dst[i].length!=np)
			dst[i]=PdVector.realloc(null, np, vecDim);

	base.makeElementNormals();
	PdVector normals[] = base.getElementNormals();
	PdMatrix matVert[] = PdMatrix.realloc(null, np,vecDim,vecDim);
	PdMatrix matF = new PdMatrix(vecDim,vecDim);
	for (int i=0; i<ne; i++) {
		matF.adjoint(normals[i]);
		for(int j = 0; j < faces[i].m_data.length; j++) {
			matVert[faces[i].m_data[j]].add(matF);
		}
	}

	// compute eigenvalu
	PdVector	lamda  = new PdVector  (vecDim);
	PdVector[]	u	   = new PdVector  [vecDim];
	for (int i=0; i<np; i++) {
		for (int j=0; j<vecDim; j++)
			u[j] = dst[j][i];
		PnJacobi.computeEigenvectors(matVert[i], vecDim,lamda, u);
		for (int j=0; j<vecDim; j++) {
			u[j].setLength(lamda.m_data[j]);
		}
	}
	return dst;
}

/**
 * Same scheme as getPrincipalCurvature, but each face normal is first scaled to the corner angle
 * at that vertex; dd has room for 100 corners, so larger elements are skipped with an error and
 * add nothing.
 */
public static PdVector[][] getPrincipalCurvatureAngle( PgElementSet base, PdVector[][] dst) {
	int vecDim = base.getDimOfVertices();
	if (vecDim != 3) {
		PsDebug.warning("invalid vertex dimension="+vecDim);
		return dst;
	}
	int ne	=	base.getNumElements();
	int np  =	base.getNumVertices();
	PiVector[] faces	 = base.getElements();

	if (dst==null || dst.length!=vecDim) dst=new PdVector[vecDim][];
	for (int i=0; i<vecDim; i++)
		if (dst[i]==null || dst[i].length!=np)
			dst[i]=PdVector.realloc(null, np, vecDim);

	base.makeElementNormals();
	PdVector normals[] = base.getElementNormals();
	PdMatrix matVert[] = PdMatrix.realloc(null, np,vecDim,vecDim);
	PdMatrix matF = new PdMatrix(vecDim,vecDim);
	double[] dd=new double[100];
	PdVector norm=new PdVector(vecDim);
	for (int i=0; i<ne; i++) {
		norm.copy(normals[i]);
		if (faces[i].m_data.length<=100) {
			PdVector.angle(dd,base.getElementVertices(i));
			for(int j = 0; j < faces[i].m_data.length; j++) {
				norm.setLength(dd[j]);
				matF.adjoint(norm);
				matVert[faces[i].m_data[j]].add(matF);
			}
		}
		else PsDebug.error("element with more than 100 vertices, skipped",base);
	}

	// compute eigen value
	PdVector	lamda  = new PdVector  (vecDim);
	PdVector[]	u	   = new PdVector  [vecDim];
	for (int i=0; i<np; i++) {
		for (int j=0; j<vecDim; j++)
			u[j] = dst[j][i];
		PnJacobi.computeEigenvectors(matVert[i], vecDim,lamda, u);
		for (int j=0; j<vecDim; j++) {
			u[j].setLength(lamda.m_data[j]);
		}
	}
	return dst;
}


public static boolean getPrincipalCurvatureArea( PgElementSet base) {
	PgVectorField[] field=new PgVectorField[3];
	PdVector[][] vector=new PdVector[3][];
	for (int i=0; i<3; i++) {
		field[i]=new PgVectorField(3);
		field[i].setGeometry(base);
		base.addVectorField(field[i]);
		vector[i]=field[i].getVectors();
	}
	getPrincipalCurvatureArea( base,vector);
	return true;
}


/**
 * Same scheme with each face normal scaled to the element's area, so larger faces weigh more in a
 * vertex's tensor.
 */
public static PdVector[][] getPrincipalCurvatureArea( PgElementSet base, PdVector[][] dst) {
	int vecDim = base.getDimOfVertices();
	if (vecDim != 3) {
		PsDebug.warning("invalid vertex dimension="+vecDim);
		return dst;
	}
	int ne	=	base.getNumElements();
	int np  =	base.getNumVertices();
	PiVector[] faces	 = base.getElements();

	if (dst==null || dst.length!=vecDim) dst=new PdVector[vecDim][];
	for (int i=0; i<vecDim; i++)
		if (dst[i]==null || dst[i].length!=np)
			dst[i]=PdVector.realloc(null, np, vecDim);

	base.makeElementNormals();
	PdVector normals[] = base.getElementNormals();
	PdMatrix matVert[] = PdMatrix.realloc(null, np,vecDim,vecDim);
	PdMatrix matF = new PdMatrix(vecDim,vecDim);
	PdVector norm=new PdVector(vecDim);
	for (int i=0; i<ne; i++) {
		norm.copy(normals[i]);
		norm.setLength(base.getAreaOfElement(i));
		matF.adjoint(norm);
		for(int j = 0; j < faces[i].m_data.length; j++) {
			matVert[faces[i].m_data[j]].add(matF);
		}
	}

	// compute eigenvalu
	PdVector	lamda  = new PdVector  (vecDim);
	PdVector[]	u	   = new PdVector  [vecDim];
	for (int i=0; i<np; i++) {
		for (int j=0; j<vecDim; j++)
			u[j] = dst[j][i];
		PnJacobi.computeEigenvectors(matVert[i], vecDim,lamda, u);
		for (int j=0; j<vecDim; j++) {
			u[j].setLength(lamda.m_data[j]);
		}
	}
	return dst;
}


/**
 * Maps Gauss curvature linearly onto hue 0..255 at full saturation and value: hue = (K −
 * min)·255/(max − min). For example, min −0.5, max 1.5 and K 0.5 give 127.5, cast to 127. If all
 * values are equal the scale is infinite, 0·∞ is NaN and the int cast yields hue 0. Element colors
 * are then derived from vertex colors.
 */
public static void makeColorFromGaussCurvature( PgElementSet geo) {
	geo.assureElementColors();
	geo.assureVertexColors();
	PdVector gC = null;
	gC = new PdVector(geo.getNumVertices());
	double minv,maxv,d;
	getGaussCurvature(geo,gC);
	minv = gC.min();
	d = gC.max()-minv;
	d = 255/d;
	double data[] = gC.m_data;
	// loop over vertices
	for(int i = geo.getNumVertices()-1; i >= 0; i--) {
		geo.setVertexColor(i,PdColor.hsv2rgb
				((int)((data[i]-minv)*d),255,255));
	}
	geo.makeElementFromVertexColors();
}


public static double getGaussCurvature( PgElementSet base, int k) {
	return 0.0;
}


/**
 * Computes the angle defect per vertex: it sums the corner angles around each vertex and stores 2π
 * minus the sum, splitting polygons with PgUtil.triangulate into size−2 triangles. Vertices on a
 * boundary edge or in no element get 0. Returns the total; e.g. a cube corner has three right
 * angles, defect π/2, and eight corners total 4π.
 */
public static double getGaussCurvature( PgElementSet base,PdVector H) {
	double FullAngle;
	int j;
	int ne = base.getNumElements();
	int nv = base.getNumVertices();
	PiVector[] faces	 = base.getElements();
	PiVector[] neighbour = base.getNeighbours();
	PdVector[] verts	= base.getVertices();
	PiVector[] verticesF = null;
	int[]  v;
	double[]  dhk = null;
	if (H==null) H = new PdVector(nv);
	else if (H.getSize()!=nv) H.setSize(nv);
	H.setConstant(0.);
	// dhk aliases H's array, so angle sums build up in H itself and become defects in place.
	dhk = H.m_data;
	// init tagging
	for (int i=0; i<nv; i++)
		 verts[i].clearTag(0);


	double[] ctg	 = new double [3];
	for (int i=0; i<ne; i++) {
		int size;
		v = faces[i].m_data;
		size=faces[i].getSize();

		for (j=0; j<size; j++)
			verts[v[j]].setTag(0);
		PdVector vertsF[] = base.getElementVertices(i);
		if (size>3){
			// Each triangle's m_data holds three local corner indices of the polygon, mapped to
			// global vertices through faces[i].
			verticesF=PgUtil.triangulate(vertsF,size);
			for (j=0; j<size-2; j++){
				PdVector.angle(ctg,vertsF[verticesF[j].m_data[0]],
					vertsF[verticesF[j].m_data[1]],vertsF[verticesF[j].m_data[2]]);
				for (int k=0; k<3; k++)
					dhk[faces[i].m_data[verticesF[j].m_data[k]]] += ctg[k];
			}
		} else if (size==3){
			PdVector.angle(ctg,vertsF[0],vertsF[1],vertsF[2]);
			for (j=0; j<3; j++)
				dhk[faces[i].m_data[j]] += ctg[j];
		}
	}

	// set boundary vertices
	for (int i=0; i<ne; i++) {
		int nsize;
		nsize = faces[i].m_data.length;
		for (j=0; j<nsize; j++) {
			if (neighbour[i].m_data[j]==-1) {
				verts[faces[i].m_data[(j+1)%nsize]].clearTag(0);
				verts[faces[i].m_data[(j+2)%nsize]].clearTag(0);
			}
		}
	}

	FullAngle = 0.0;

	for (int i=0; i<nv; i++)
		if (verts[i].hasTag(0)) {
			// A flat interior vertex with six 60° angles sums to 2π and gets defect 0.
			H.m_data[i] = (2*Math.PI) - dhk[i];
			FullAngle += H.m_data[i];
		} else
			H.m_data[i] = 0.0;
	return FullAngle;
}
}
