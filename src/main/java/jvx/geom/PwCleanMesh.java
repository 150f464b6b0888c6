package jvx.geom;

import java.awt.Color;
import java.util.Vector;

import jv.geom.PgBndPolygon;
import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.geom.PgPolygonSet;
import jv.geom.PgVectorField;
import jv.geom.PuCleanMesh;
import jv.number.PdColor;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuMath;

import jvx.project.PjWorkshop;

public class PwCleanMesh extends PjWorkshop {
	/**
	 * Elements with more than three vertices are tested against the plane through their vertex 0
	 * and their element normal. tolerance bounds the absolute cosine between that normal and the
	 * unit direction from vertex 0 to another vertex. For example, 0.01 allows directions tilted
	 * about 0.57 degrees out of the plane.
	 */
	public static boolean hasPlanarElements(PgElementSet geometry,
			double tolerance) {
		if (geometry.getDimOfElements() == 3)
			return true;// triangles are always planar
		if (geometry.getDimOfVertices() <= 2)
			return true;// vertices lie in a plane
		PdVector vertex[] = geometry.getVertices();
		PiVector element[] = geometry.getElements();
		PdVector dir = new PdVector(3);
		int numElems = geometry.getNumElements();
		// compute element normals if needed...
		if (!geometry.hasElementNormals()) {
			// This stores element normals on the geometry as a side effect of what is otherwise a
			// query.
			geometry.makeElementNormals();
		}
		PdVector normals[] = geometry.getElementNormals();
		for (int f = 0; f < numElems; f++) {
			int n = element[f].getSize();
			if (n > 3) {
				for (int i = 1; i < n; i++) {
					dir.sub(vertex[element[f].m_data[i]],
							vertex[element[f].m_data[0]]);
					dir.normalize();
					if (Math.abs(dir.dot(normals[f])) > tolerance)
						return false; // not planar
				}
			}
		}
		return true;
	}

	/**
	 * Compute parameter lines for a grid mesh (mesh generated as U*V quads).
	 */
	public static PgPolygonSet getParameterLines(PgElementSet geometry) {
		// determine parameter lines.
		Vector lineVect = extractParameterLines(geometry);
		PgPolygonSet ps = new PgPolygonSet(
				geometry.getDimOfVertices());
		ps.setNumVertices(geometry.getNumVertices());

		ps.setVertices(geometry.getVertices());
		int num = lineVect.size();
		ps.setNumPolygons(num);
		for (int i = 0; i < num; i++) {
			PiVector edges[] = (PiVector[]) lineVect.elementAt(i);
			int n = edges.length;
			PiVector polygon = new PiVector(n + 1);
			for (int j = 0; j < n; j++) {
				polygon.m_data[j] = edges[j].m_data[0];
			}
			polygon.m_data[n] = edges[n - 1].m_data[1];
			ps.setPolygon(i, polygon);
		}
		ps.setName(PsConfig.getMessage(45004) + " "
				+ geometry.getName());
		ps.removeUnusedVertices();
		return ps;
	}

	/**
	 * Cut element set along paths specified by the polygon set.
	 */
	public static void cutAlongPolygonSet(PgElementSet geometry,
			PgPolygonSet polygons) {
		// The cut duplicates every interior vertex of each cut polygon, and then splits the end
		// vertices. Null input only warns and an empty polygon set returns without change.
		// Consecutive polygon vertices must be joined by a mesh edge.
		if ((geometry == null) || (polygons == null)) {
			PsDebug.warning(PsConfig.getMessage(65000));
			return;
		}
		// calc number of polygons.
		int numPolygons = polygons.getNumPolygons();
		if (numPolygons == 0)
			return;
		// The caller's polygon set stays untouched. Each processed polygon, with its new indices,
		// is appended after the first numPolygons entries of this clone, so the end-vertex pass
		// sees both the original and the rewritten polygons.
		PgPolygonSet cutPolygons = (PgPolygonSet) polygons.clone();
		int vertexCount = 0;
		int numPolygonsSoFar = 0;
		Vector newVertices = new Vector();
		// handle vertex colors
		boolean vertexColorsFlag = geometry.hasVertexColors();
		Vector newColors = new Vector();

		// handle vertex textures
		boolean vertexTexturesFlag = geometry.hasVertexTextures();
		Vector newTextures = new Vector();

		// handle vector fields
		// which live on vertices.
		int numVectorFields = geometry.getNumVectorFields();
		// disjoint sets of new vectors (loop over fields).
		Vector newVectors[] = new Vector[numVectorFields];
		// keep track of vector fields on vertices.
		boolean useField[] = new boolean[numVectorFields];
		// loop over vector fields to select vertices
		for (int f = 0; f < numVectorFields; f++) {
			// vector field based on vertices
			if (geometry.getVectorField(f)
					.getBasedOn() == 0) {
				useField[f] = true;
				newVectors[f] = new Vector();
			} else {
				useField[f] = false;
			}
		}

		int numElements = geometry.getNumElements();
		int numVertices = geometry.getNumVertices();
		PiVector element[] = geometry.getElements();
		// count how often each vertex is used by the cut polygons
		PiVector usedVertices = new PiVector(numVertices);
		// Each polygon edge adds one to both of its end vertices. Interior polygon vertices
		// therefore count 2 per polygon and end vertices count 1. For example, the polygon 4-7-9
		// adds 1, 2 and 1.
		usedVertices.setConstant(0);
		for (int p = 0; p < numPolygons; p++) {
			PiVector polygon = cutPolygons.getPolygon(p);
			int n = polygon.getSize();
			for (int i = 1; i < n; i++) {
				usedVertices.m_data[polygon.m_data[i - 1]]++;
				usedVertices.m_data[polygon.m_data[i]]++;
			}
		}
		// make stars for each vertex on polygon.
		PgVertexStar vs = new PgVertexStar();
		// vertex stars for a vertex.
		PiVector vStarOfVertex[] = new PiVector[numVertices];
		boolean vStarClosed[] = new boolean[numVertices];
		// construct vertex stars only for vertices on polygons.
		boolean vertexUsed[] = new boolean[numVertices];
		for (int v = 0; v < numVertices; v++) {
			vertexUsed[v] = false;
		}
		// Stars are built once, from the uncut mesh, and only for vertices on some cut polygon.
		// Each star starts at the first element found that uses the vertex.
		for (int e = 0; e < numElements; e++) {
			int n = element[e].getSize();
			for (int i = 0; i < n; i++) {
				if (vertexUsed[element[e].m_data[i]] == false) {
					vertexUsed[element[e].m_data[i]] = true;
					if (usedVertices.m_data[element[e].m_data[i]] > 0) {
						vs.makeVertexStar(geometry, element[e].m_data[i], e);
						// The star is copied because vs is reused for the next vertex.
						vStarOfVertex[element[e].m_data[i]] = PiVector
								.copyNew(vs.getElement());
						vStarClosed[element[e].m_data[i]] = vs.isClosed();
					}
				}
			}
		}
		// neighbour relation of faces
		PiVector neighbour[] = geometry.getNeighbours();
		for (int p = 0; p < numPolygons; p++) {
			PiVector polyVertices = cutPolygons.getPolygon(p);
			// clone to keep polyVertices unchanged.
			PiVector polygon = PiVector.copyNew(polyVertices);
			int n = polyVertices.getSize();
			// Polygons with at most two vertices have no interior vertex to split. They only reach
			// the tagged-edge test below.
			if (n > 2) {
				// previous vertex, seen from the right and the left side of the cut.
				int rightVertex = polyVertices.m_data[0];
				// Both sides start at the polygon's first vertex. After each split the right side
				// follows the old index and the left side follows the new one.
				int leftVertex = polyVertices.m_data[0];
				// current vertex to be split.
				int indexCurrent = polyVertices.m_data[1];
				// next neighbouring point.
				int next = polyVertices.m_data[2];
				// Do not cut first and last point.
				for (int ip = 1; ip < n - 1; ip++) {
					PiVector vStarOfCenterVertex = vStarOfVertex[indexCurrent];
					int numStarElements = vStarOfCenterVertex.getSize();
					// elements of the star on the left side of the cut.
					boolean vertexSide[] = new boolean[numStarElements];
					int actualLeftElement = -1;
					int vertexIndex = -1;

					// If several star elements contain leftVertex, the last one wins. If none
					// does, actualLeftElement stays -1 and the lookup below fails.
					for (int iv = 0; iv < numStarElements; iv++) {
						PiVector tempElement = element[vStarOfCenterVertex.m_data[iv]];
						int nVE = tempElement.getSize();
						for (int is = 0; is < nVE; is++) {
							if (tempElement.m_data[is] == leftVertex) {
								actualLeftElement = iv;
								vertexIndex = is;
							}
						}
					}
					// previous element decides which side we have to use.
					PiVector previousElement = element[vStarOfCenterVertex.m_data[actualLeftElement]];
					int nEl = previousElement.getSize();
					PiVector neighboursPreviousElement = neighbour[vStarOfCenterVertex.m_data[actualLeftElement]];
					int actualRightElement;
					// Neighbour k of an element lies across its edge (k+1, k+2). The element
					// across the edge between the center and leftVertex is therefore neighbour
					// vertexIndex-2 when the center precedes leftVertex, and neighbour
					// vertexIndex-1 when it follows. The right walk starts on whichever adjacent
					// star slot holds that element. If neither slot does, it takes the previous
					// slot.
					if (previousElement.m_data[(vertexIndex - 1 + nEl) % nEl] == indexCurrent) {
						if (vStarOfCenterVertex.m_data[(actualLeftElement + 1)
								% numStarElements] == neighboursPreviousElement.m_data[(vertexIndex - 2 + nEl)
								% nEl]) {
							actualRightElement = (actualLeftElement + 1) % numStarElements;
						} else {
							actualRightElement = (actualLeftElement - 1 + numStarElements)
									% numStarElements;
						}
					} else if (vStarOfCenterVertex.m_data[(actualLeftElement + 1)
							% numStarElements] == neighboursPreviousElement.m_data[(vertexIndex - 1 + nEl)
							% nEl]) {
						actualRightElement = (actualLeftElement + 1) % numStarElements;
					} else {
						actualRightElement = (actualLeftElement - 1 + numStarElements)
								% numStarElements;
					}
					// Each walk step rotates about the center across the element's other edge at
					// the center, using neighbour vertexIndex-3 or vertexIndex for the two
					// orientations. The walked vertex becomes the far end of that edge. A walk
					// stops at next, or sets its boundary flag when the element across that edge
					// is not adjacent in the star.
					boolean topLeftIsThere = false;
					boolean topRightIsThere = false;

					// walk on the left side until the next vertex is reached.
					while (!topLeftIsThere && leftVertex != next) {
						vertexSide[actualLeftElement] = true;
						PiVector el = element[vStarOfCenterVertex.m_data[actualLeftElement]];
						PiVector nei = neighbour[vStarOfCenterVertex.m_data[actualLeftElement]];
						int nV = el.getSize();
						for (int m = 0; m < nV; m++) {
							if (el.m_data[m] == leftVertex)
								vertexIndex = m;
						}
						if (el.m_data[(vertexIndex - 1 + nV) % nV] == indexCurrent) {
							if (vStarOfCenterVertex.m_data[(actualLeftElement + 1)
									% numStarElements] == nei.m_data[(vertexIndex - 3 + nV) % nV]) {
								actualLeftElement = (actualLeftElement + 1) % numStarElements;
							} else if (vStarOfCenterVertex.m_data[(actualLeftElement - 1 + numStarElements)
									% numStarElements] == nei.m_data[(vertexIndex - 3 + nV) % nV]) {
								actualLeftElement = (actualLeftElement - 1 + numStarElements)
										% numStarElements;
							} else {
								topLeftIsThere = true;
							}
							leftVertex = el.m_data[(vertexIndex - 2 + nV) % nV];
						} else {
							if (vStarOfCenterVertex.m_data[(actualLeftElement + 1)
									% numStarElements] == nei.m_data[vertexIndex]) {
								actualLeftElement = (actualLeftElement + 1) % numStarElements;
							} else if (vStarOfCenterVertex.m_data[(actualLeftElement - 1 + numStarElements)
									% numStarElements] == nei.m_data[vertexIndex]) {
								actualLeftElement = (actualLeftElement - 1 + numStarElements)
										% numStarElements;
							} else {
								topLeftIsThere = true;
							}
							leftVertex = el.m_data[(vertexIndex + 2) % nV];
						}
					}
					// walk on the right side until the next vertex is reached.
					while (!topRightIsThere && rightVertex != next) {
						// Right-side elements keep the old index. vertexSide defaults to false, so
						// star elements no walk reaches also stay on the right.
						vertexSide[actualRightElement] = false;
						PiVector el = element[vStarOfCenterVertex.m_data[actualRightElement]];
						PiVector nei = neighbour[vStarOfCenterVertex.m_data[actualRightElement]];
						int nV = el.getSize();
						for (int m = 0; m < nV; m++) {
							if (el.m_data[m] == rightVertex)
								vertexIndex = m;
						}
						if (el.m_data[(vertexIndex - 1 + nV) % nV] == indexCurrent) {
							if (vStarOfCenterVertex.m_data[(actualRightElement + 1)
									% numStarElements] == nei.m_data[(vertexIndex - 3 + nV) % nV]) {
								actualRightElement = (actualRightElement + 1) % numStarElements;
							} else if (vStarOfCenterVertex.m_data[(actualRightElement - 1 + numStarElements)
									% numStarElements] == nei.m_data[(vertexIndex - 3 + nV) % nV]) {
								actualRightElement = (actualRightElement - 1 + numStarElements)
										% numStarElements;
							} else {
								topRightIsThere = true;
							}
							rightVertex = el.m_data[(vertexIndex - 2 + nV) % nV];
						} else {
							if (vStarOfCenterVertex.m_data[(actualRightElement + 1)
									% numStarElements] == nei.m_data[vertexIndex]) {
								actualRightElement = (actualRightElement + 1) % numStarElements;
							} else if (vStarOfCenterVertex.m_data[(actualRightElement - 1 + numStarElements)
									% numStarElements] == nei.m_data[vertexIndex]) {
								actualRightElement = (actualRightElement - 1 + numStarElements)
										% numStarElements;
							} else {
								topRightIsThere = true;
							}
							rightVertex = el.m_data[(vertexIndex + 2) % nV];
						}
					}
					// if one side hit a boundary, continue walking on the other side.
					if (topRightIsThere) {
						// At a boundary vertex the star is open, so one walk can stop at the
						// boundary before meeting next. The other walk then continues past next to
						// the opposite boundary end. Elements met there belong to the other side
						// of the cut, hence the inverted flag.
						while (!topLeftIsThere) {
							vertexSide[actualLeftElement] = false;
							PiVector el = element[vStarOfCenterVertex.m_data[actualLeftElement]];
							PiVector nei = neighbour[vStarOfCenterVertex.m_data[actualLeftElement]];
							int nV = el.getSize();
							for (int m = 0; m < nV; m++) {
								if (el.m_data[m] == leftVertex)
									vertexIndex = m;
							}
							if (el.m_data[(vertexIndex - 1 + nV) % nV] == indexCurrent) {
								if (vStarOfCenterVertex.m_data[(actualLeftElement + 1)
										% numStarElements] == nei.m_data[(vertexIndex - 3 + nV) % nV]) {
									actualLeftElement = (actualLeftElement + 1) % numStarElements;
								} else if (vStarOfCenterVertex.m_data[(actualLeftElement - 1 + numStarElements)
										% numStarElements] == nei.m_data[(vertexIndex - 3 + nV) % nV]) {
									actualLeftElement = (actualLeftElement - 1 + numStarElements)
											% numStarElements;
								} else {
									topLeftIsThere = true;
								}
								leftVertex = el.m_data[(vertexIndex - 2 + nV) % nV];
							} else {
								if (vStarOfCenterVertex.m_data[(actualLeftElement + 1)
										% numStarElements] == nei.m_data[vertexIndex]) {
									actualLeftElement = (actualLeftElement + 1) % numStarElements;
								} else if (vStarOfCenterVertex.m_data[(actualLeftElement - 1 + numStarElements)
										% numStarElements] == nei.m_data[vertexIndex]) {
									actualLeftElement = (actualLeftElement - 1 + numStarElements)
											% numStarElements;
								} else {
									topLeftIsThere = true;
								}
								leftVertex = el.m_data[(vertexIndex + 2) % nV];
							}
						}
					} else if (topLeftIsThere) {
						// This is the mirror case of the branch above: past next, the right walk
						// marks elements as left.
						while (!topRightIsThere) {
							vertexSide[actualRightElement] = true;
							PiVector el = element[vStarOfCenterVertex.m_data[actualRightElement]];
							PiVector nei = neighbour[vStarOfCenterVertex.m_data[actualRightElement]];
							int nV = el.getSize();
							for (int m = 0; m < nV; m++) {
								if (el.m_data[m] == rightVertex)
									vertexIndex = m;
							}
							if (el.m_data[(vertexIndex - 1 + nV) % nV] == indexCurrent) {
								if (vStarOfCenterVertex.m_data[(actualRightElement + 1)
										% numStarElements] == nei.m_data[(vertexIndex - 3 + nV) % nV]) {
									actualRightElement = (actualRightElement + 1) % numStarElements;
								} else if (vStarOfCenterVertex.m_data[(actualRightElement - 1 + numStarElements)
										% numStarElements] == nei.m_data[(vertexIndex - 3 + nV) % nV]) {
									actualRightElement = (actualRightElement - 1 + numStarElements)
											% numStarElements;
								} else {
									topRightIsThere = true;
								}
								rightVertex = el.m_data[(vertexIndex - 2 + nV) % nV];
							} else {
								if (vStarOfCenterVertex.m_data[(actualRightElement + 1)
										% numStarElements] == nei.m_data[vertexIndex]) {
									actualRightElement = (actualRightElement + 1) % numStarElements;
								} else if (vStarOfCenterVertex.m_data[(actualRightElement - 1 + numStarElements)
										% numStarElements] == nei.m_data[vertexIndex]) {
									actualRightElement = (actualRightElement - 1 + numStarElements)
											% numStarElements;
								} else {
									topRightIsThere = true;
								}
								rightVertex = el.m_data[(vertexIndex + 2) % nV];
							}
						}
					}
					// make new point entry into polygon.
					int oldIndex = polyVertices.m_data[ip];
					// New vertices are numbered after the original ones in creation order. For
					// example, with 100 vertices the third split vertex gets index 102.
					int newVertexIndex = numVertices + vertexCount;
					vertexCount++;
					// add new vertex to list of vertices.
					newVertices.addElement(PdVector
							.copyNew(geometry.getVertex(oldIndex)));

					// newColors, newTextures and newVectors must stay index-aligned with the
					// created vertices; the copy-back loops at the end read them by that position.
					if (vertexColorsFlag) {
						newColors.addElement(geometry.getVertexColor(oldIndex));
					}

					if (vertexTexturesFlag) {
						newTextures.addElement(PdVector
								.copyNew(geometry.getVertexTexture(oldIndex)));
					}

					for (int f = 0; f < numVectorFields; f++) {
						if (useField[f]) {
							newVectors[f].addElement(PdVector
									.copyNew(geometry.getVectorField(f)
											.getVector(oldIndex)));
						}
					}

					// replace old index by new index.
					polygon.m_data[ip] = newVertexIndex;
					// Zeroing the count keeps the end-vertex pass from splitting this vertex
					// again.
					usedVertices.m_data[indexCurrent] = 0;
					// replace indexCurrent by the new index in all elements on the left side.
					for (int s = 0; s < numStarElements; s++) {
						// Elements are rewritten in place. Later stars along the polygon therefore
						// see the new index, which is why leftVertex is set to it below.
						if (vertexSide[s] == true) {
							PiVector tempElement = element[vStarOfCenterVertex.m_data[s]];
							int nVE = tempElement.getSize();
							for (int is = 0; is < nVE; is++) {
								if (tempElement.m_data[is] == indexCurrent) {
									tempElement.m_data[is] = newVertexIndex;
								}
							}
						}
					}

					indexCurrent = next;
					// In the last iteration no further polygon vertex exists, so next keeps its
					// value.
					if (ip < n - 2) {
						next = polyVertices.m_data[ip + 2];
					}
					rightVertex = oldIndex;
					leftVertex = newVertexIndex;
				}
			}
			// a single edge between two tagged vertices is only cut if it is
			// shared by two elements of the star.
			if (polygon.getSize() == 2
					&& geometry.hasTagVertex(polygon.m_data[0], 13)
					&& geometry.hasTagVertex(polygon.m_data[1], 13)) {
				PiVector star = vStarOfVertex[polygon.m_data[0]];
				int nVE = star.getSize();
				int vertCount = 0;

				for (int is = 0; is < nVE; is++) {
					PiVector starElem = element[star.m_data[is]];
					int nEL = starElem.getSize();
					for (int is2 = 0; is2 < nEL; is2++) {
						if (starElem.m_data[is2] == polygon.m_data[1]) {
							vertCount++;
						}
					}
				}
				// Only this case appends the edge. A two-vertex polygon that fails the test is
				// left out of the end-vertex pass.
				if (vertCount == 2) {
					cutPolygons.setNumPolygons(numPolygons
							+ numPolygonsSoFar + 1);
					cutPolygons.setPolygon(numPolygons
							+ numPolygonsSoFar, polygon);
					numPolygonsSoFar++;
				}
			} else {
				cutPolygons.setNumPolygons(numPolygons
						+ numPolygonsSoFar + 1);
				cutPolygons.setPolygon(numPolygons + numPolygonsSoFar,
						polygon);
				numPolygonsSoFar++;
			}
		}
		int numCutPolygons = cutPolygons.getNumPolygons();
		PiVector cutLines[] = cutPolygons.getPolygons();

		// mark end points of boundaries.
		if (geometry.hasBoundary()) {
			PgBndPolygon bnds[] = geometry.getBoundaries();
			for (int i = 0; i < bnds.length; i++) {
				PiVector inds = bnds[i].getVertexInd();
				int n = inds.getSize();
				geometry.setTagVertex(inds.m_data[0], 1);
				geometry.setTagVertex(inds.m_data[n - 1], 1);
			}
		}

		geometry.setNumVertices(numVertices + vertexCount);
		// The vertex array is grown for the interior splits first. The end-vertex pass below then
		// appends its copies after these with addVertex.
		for (int v = 0; v < vertexCount; v++) {
			geometry.setVertex(numVertices + v,
					(PdVector) newVertices.elementAt(v));
		}

		// split the remaining vertices touched by cut lines.
		for (int v = 0; v < numVertices; v++) {
			// Vertices still counted here are polygon ends, or vertices of polygons that were too
			// short to split. Each one gets one copy per sector of its star bounded by cut lines.
			if (usedVertices.m_data[v] > 0) {
				PiVector starElements = vStarOfVertex[v];
				int size = starElements.getSize();
				// position of vertex v in each star element.
				PiVector vertexPos = new PiVector(size);
				// cut line ends at the previous and next edge of each star element.
				PiVector polygonEnds = new PiVector(2 * size);
				// Slot 2k holds the cut line leaving v along star element k's previous edge, and
				// slot 2k+1 holds the one along its next edge. A value of 2p means polygon p
				// starts at v, 2p+1 means it ends at v, and -1 means no cut. For example, 7 means
				// polygon 3 ends at v.
				polygonEnds.setConstant(-1);
				boolean startUsed[] = new boolean[numCutPolygons];
				boolean endUsed[] = new boolean[numCutPolygons];
				for (int p = 0; p > numCutPolygons; p++) {
					startUsed[p] = false;
					endUsed[p] = false;
				}
				for (int k = 0; k < size; k++) {
					PiVector el = element[starElements.m_data[k]];
					int nV = el.getSize();
					for (int l = 0; l < nV; l++) {
						if (el.m_data[l] == v) {
							boolean prevFound = false;
							boolean nextFound = false;
							vertexPos.m_data[k] = l;
							for (int p = 0; p < numCutPolygons; p++) {
								// A cut edge borders two star elements. startUsed and endUsed give
								// each polygon end to only the first element that matches. New
								// boolean arrays start false in Java.
								if (!startUsed[p] && cutLines[p].m_data[0] == v) {
									if (!prevFound
											&& el.m_data[(l - 1 + nV) % nV] == cutLines[p].m_data[1]) {
										startUsed[p] = true;
										polygonEnds.m_data[2 * k] = 2 * p;
										prevFound = true;
									} else if (!nextFound && el.m_data[(l + 1) % nV] == cutLines[p].m_data[1]) {
										startUsed[p] = true;
										polygonEnds.m_data[2 * k + 1] = 2 * p;
										nextFound = true;
									}
								}
								if (!endUsed[p]) {
									int last = cutLines[p].getSize() - 2;
									if (cutLines[p].m_data[last + 1] == v) {
										if (!prevFound
												&& el.m_data[(l - 1 + nV) % nV] == cutLines[p].m_data[last]) {
											endUsed[p] = true;
											polygonEnds.m_data[2 * k] = 2 * p + 1;
											prevFound = true;
										} else if (!nextFound
												&& el.m_data[(l + 1) % nV] == cutLines[p].m_data[last]) {
											endUsed[p] = true;
											polygonEnds.m_data[2 * k + 1] = 2 * p + 1;
											nextFound = true;
										}
									}
								}
							}
						}
					}
				}
				int start = 0;
				boolean inside;
				// For a closed star, start is moved to the first element with cut lines on both
				// edges, or with a cut on one edge while its other edge is shared with the
				// following star element. The sector walk begins there.
				if (vStarClosed[v]) {
					for (; polygonEnds.m_data[2 * start] == -1
							|| polygonEnds.m_data[2 * start + 1] == -1; start++) {
						if (polygonEnds.m_data[2 * start] != -1) {
							PiVector el = element[starElements.m_data[start]];
							int nV = el.getSize();
							PiVector nextEl = element[starElements.m_data[(start + 1) % size]];
							int nNext = nextEl.getSize();
							if (el.m_data[(vertexPos.m_data[start] + 1) % nV]
									== nextEl.m_data[(vertexPos.m_data[(start + 1) % size] + 1) % nNext]
									|| el.m_data[(vertexPos.m_data[start] + 1) % nV]
									== nextEl.m_data[(vertexPos.m_data[(start + 1) % size] - 1 + nNext) % nNext]) {
								break;
							}
						}
						if (polygonEnds.m_data[2 * start + 1] != -1) {
							PiVector el = element[starElements.m_data[start]];
							int nV = el.getSize();
							PiVector nextEl = element[starElements.m_data[(start + 1) % size]];
							int nNext = nextEl.getSize();
							if (el.m_data[(vertexPos.m_data[start] - 1 + nV) % nV]
									== nextEl.m_data[(vertexPos.m_data[(start + 1) % size] + 1) % nNext]
									|| el.m_data[(vertexPos.m_data[start] - 1 + nV) % nV]
									== nextEl.m_data[(vertexPos.m_data[(start + 1) % size] - 1 + nNext) % nNext]) {
								break;
							}
						}
					}
					inside = true;
				} else {
					PiVector nei = neighbour[starElements.m_data[0]];
					int nN = nei.getSize();
					if (nei.m_data[(vertexPos.m_data[0] - 1 + nN) % nN] == -1) {
						inside = polygonEnds.m_data[1] != -1;
					} else {
						inside = polygonEnds.m_data[0] != -1;
					}
					start = 0;
				}
				// assign each star element to a copy of vertex v.
				int numCopies = 0;
				PiVector component = new PiVector(size);
				// component[k] is the copy of v that star element k receives. numCopies grows each
				// time the walk crosses into a new sector.
				for (int k = 0; k < size; k++) {
					int idx = (k + start) % size;
					component.m_data[idx] = numCopies;
					if (inside) {
						if (polygonEnds.m_data[2 * idx] != -1 && polygonEnds.m_data[2 * idx + 1] != -1) {
							inside = true;
							numCopies++;
						} else {
							inside = false;
						}
					} else if (polygonEnds.m_data[2 * idx] == -1 && polygonEnds.m_data[2 * idx + 1] == -1) {
						inside = false;
					} else {
						inside = true;
						numCopies++;
					}
				}
				// An open star may need one extra copy, depending on which of its end elements
				// touch the boundary and carry cut lines. It always keeps at least one copy.
				if (!vStarClosed[v]) {
					PiVector nei = neighbour[starElements.m_data[size - 1]];
					int nN = nei.getSize();
					if (nei.m_data[(vertexPos.m_data[size - 1] - 1 + nN) % nN] == -1) {
						if (polygonEnds.m_data[2 * size - 1] == -1
								&& nei.m_data[(vertexPos.m_data[size - 1] - 2 + nN) % nN] != -1) {
							numCopies++;
						}
					} else if (polygonEnds.m_data[2 * size - 2] == -1) {
						numCopies++;
					}
					if (numCopies == 0) {
						numCopies = 1;
					}
				}
				// Copy 0 is v itself. Further copies are appended, and their attributes are queued
				// in the same lists as the interior splits so that they stay aligned with
				// vertexCount.
				PiVector copies = new PiVector(numCopies);
				copies.m_data[0] = v;
				for (int c = 1; c < numCopies; c++) {
					copies.m_data[c] = geometry.addVertex(PdVector.copyNew(geometry.getVertex(v)));
					vertexCount++;
					if (vertexColorsFlag) {
						newColors.addElement(geometry.getVertexColor(v));
					}
					if (vertexTexturesFlag) {
						newTextures.addElement(PdVector.copyNew(geometry.getVertexTexture(v)));
					}
					for (int f = 0; f < numVectorFields; f++) {
						if (useField[f]) {
							newVectors[f].addElement(PdVector
									.copyNew(geometry.getVectorField(f).getVector(v)));
						}
					}
				}
				// All copies get tag 1 unless v carries tag 13 and stayed a single vertex.
				if (!geometry.hasTagVertex(v, 13) || numCopies != 1) {
					for (int c = 0; c < numCopies; c++) {
						geometry.setTagVertex(copies.m_data[c], 1);
					}
				}
				// replace vertex v in star elements and in cut line ends.
				for (int k = 0; k < size; k++) {
					// Cut line ends recorded for element k are moved to the copy that element k
					// received, so every rewritten polygon ends on its own side's copy.
					int newIndex = copies.m_data[component.m_data[k]];
					element[starElements.m_data[k]].m_data[vertexPos.m_data[k]] = newIndex;
					if (polygonEnds.m_data[2 * k] != -1) {
						int code = polygonEnds.m_data[2 * k];
						int polyIndex = code / 2;
						int atEnd = code % 2;
						PiVector cutLine = cutPolygons.getPolygon(polyIndex);
						int nc = cutLine.getSize();
						if (atEnd == 0) {
							cutLine.m_data[0] = newIndex;
						} else {
							cutLine.m_data[nc - 1] = newIndex;
						}
					}
					if (polygonEnds.m_data[2 * k + 1] != -1) {
						int code = polygonEnds.m_data[2 * k + 1];
						int polyIndex = code / 2;
						int atEnd = code % 2;
						PiVector cutLine = cutPolygons.getPolygon(polyIndex);
						int nc = cutLine.getSize();
						if (atEnd == 0) {
							cutLine.m_data[0] = newIndex;
						} else {
							cutLine.m_data[nc - 1] = newIndex;
						}
					}
				}
			}
		}
		// Index v covers both the interior splits and the end-vertex copies, in the order they
		// were created.
		for (int v = 0; v < vertexCount; v++) {
			if (vertexColorsFlag) {
				geometry.setVertexColor(numVertices + v, (Color) newColors.elementAt(v));
			}
			if (vertexTexturesFlag) {
				geometry.setVertexTexture(numVertices + v, (PdVector) newTextures.elementAt(v));
			}
		}
		// Only vertex-based fields are resized; fields based on other entities keep their length.
		for (int f = 0; f < numVectorFields; f++) {
			if (useField[f]) {
				geometry.getVectorField(f).setNumVectors(vertexCount + numVertices);
				for (int v = 0; v < vertexCount; v++) {
					geometry.getVectorField(f)
							.setVector(numVertices + v, (PdVector) newVectors[f].elementAt(v));
				}
			}
		}
		// Element indices have changed, so neighbours and boundaries are rebuilt from scratch, and
		// the old boundaries are dropped first.
		geometry.setElements(element);
		geometry.makeNeighbour();
		if (geometry.hasBoundary()) {
			geometry.removeBoundaries();
		}
		PwBoundary.makeBoundary(geometry);
		// Tag 1 is cleared on every vertex, including marks set by the caller before this call.
		int numNewVertices = geometry.getNumVertices();
		for (int v = 0; v < numNewVertices; v++) {
			geometry.clearTagVertex(v, 1);
		}
	}

	/**
	 * Make a geometry manifold by duplicating vertices which belong to more than one patch.
	 */
	public static void makeManifold(PgElementSet geometry) {
		// A vertex is duplicated when one fan of elements around it covers fewer elements than use
		// it. Each extra fan gets its own copy.
		int numElements = geometry.getNumElements();
		int numVertices = geometry.getNumVertices();
		PgVertexStar vs = new PgVertexStar();
		PiVector vertexUsed = new PiVector(numVertices);
		// calculate how often a vertex is used.
		PiVector element[] = geometry.getElements();
		for (int e = 0; e < numElements; e++) {
			int n = element[e].getSize();
			for (int i = 0; i < n; i++) {
				vertexUsed.m_data[element[e].m_data[i]]++;
			}
		}

		boolean visited[] = new boolean[numVertices];
		for (int v = 0; v < numVertices; v++) {
			visited[v] = false;
		}
		// v is the index addVertex is expected to give the next copy. The attribute copies below
		// write to v.
		int v = numVertices;
		// make stars for each vertex of the polygons.
		for (int e = 0; e < numElements; e++) {
			int n = element[e].getSize();
			for (int i = 0; i < n; i++) {
				int j = element[e].m_data[i];
				// Copies (index >= numVertices) and vertices whose last fan was already found are
				// skipped.
				if (j < numVertices && !visited[j]) {
					vs.makeVertexStar(geometry, j, e);
					PiVector star = vs.getElement();
					int nv = star.getSize();
					// For example, a vertex used by two fans of 3 elements: the first fan reached
					// has 3 < 6 and moves to a copy, leaving a count of 3. The second fan then has
					// 3 == 3 and keeps the original index.
					if (nv < vertexUsed.m_data[j]) {
						for (int k = 0; k < nv; k++) {
							PiVector elem = element[star.m_data[k]];
							int nk = elem.getSize();
							for (int l = 0; l < nk; l++) {
								if (elem.m_data[l] == j) {
									elem.m_data[l] = v;
								}
							}
						}
						vertexUsed.m_data[j] -= nv;
						// add a new vertex to the geometry.
						geometry.addVertex(PdVector
								.copyNew(geometry.getVertex(j)));
						if (geometry.hasVertexNormals()) {
							geometry.setVertexNormal(v,
									PdVector.copyNew(geometry.getVertexNormal(j)));
						}
						if (geometry.hasVertexColors()) {
							geometry.setVertexColor(v,
									geometry.getVertexColor(j));
						}
						if (geometry.hasVertexTextures()) {
							geometry.getVertexTextures()[v] = PdVector
									.copyNew(geometry.getVertexTextures()[j]);
						}
						if (geometry.getNumVectorFields() > 0) {
							int nf = geometry.getNumVectorFields();
							for (int f = 0; f < nf; f++) {
								PgVectorField vectorField = geometry.getVectorField(f);
								if (vectorField.getBasedOn() == 0) {
									// The vertex-based field is grown to cover the new vertex.
									vectorField.setNumVectors(v + 1);
									vectorField.setVector(v, PdVector
											.copyNew(vectorField.getVector(j)));
								}
							}
						}
						// adjust boundary of all boundaries.
						if (vs.isClosed() == false
								&& geometry.hasBoundary()) {
							PgBndPolygon bnds[] = geometry.getBoundaries();
							int nb = geometry.getNumBoundaries();
							// Only boundary edges owned by the first or last element of the open
							// fan are moved to the copy.
							int startElem = star.m_data[0];
							int endElem = star.m_data[nv - 1];
							for (int b = 0; b < nb; b++) {
								int nibv = bnds[b].getNumVertices();
								PiVector ein = bnds[b].getElementInd();
								PiVector vin = bnds[b].getVertexInd();
								for (int i1 = 0; i1 < nibv - 1; i1++) {
									// check if boundary edge belongs to first or last star element
									if (ein.m_data[i1] == startElem
											|| ein.m_data[i1] == endElem) {
										if (vin.m_data[i1] == j) {
											vin.m_data[i1] = v;
										}
										if (vin.m_data[i1 + 1] == j) {
											vin.m_data[i1 + 1] = v;
										}
									}
								}
							}
						} // end of boundary updating
						v++;
						i--;
					} else {
						if (j < numVertices) {
							visited[j] = true;
						}
					}
				}
			}
		}
	}

	/**
	 * Identify flat regions in a triangle mesh. 
	 * Flat regions can be retriangulated in order to get a better triangle distribution.
	 * 
	 * @param tol Parameters defines what a flat region is.
	 * @return  Number of flat elements detected.
	 */
	protected int markFlatRegions(double tol) {
		if (!(m_geom instanceof PgElementSet)) {
			PsDebug.warning("geometry must be an element set");
			return -1;
		}
		return markFlatRegions((PgElementSet) m_geom, tol);
	}

	/**
	 * Identify flat regions in a triangle mesh. 
	 * Flat regions can be retriangulated in order to get a better triangle distribution.
	 * 
	 * @param geom input element set
	 * @param tol Paramter defines what a flat region is.
	 * @return  Number of flat elements detected.
	 */
	public static int markFlatRegions(PgElementSet geom, double tol) {
		// Each seed is the first vertex of an untagged element whose two edges are interior, whose
		// star is closed and whose absolute Gaussian curvature is at most tol. NaN curvature
		// passes this test. Link and center vertices become active, so centers of two regions are
		// never adjacent.
		if (geom == null)
			return 0;

		int numVert = geom.getNumVertices();
		int numElem = geom.getNumElements();
		PiVector elem[] = geom.getElements();
		PiVector neigh[] = geom.getNeighbours();
		PiVector link[] = new PiVector[numElem];

		int activeDomain = 1;
		int nonActiveDomain = 0;
		int entityMark;
		PiVector vertMark = new PiVector(numVert);
		vertMark.setConstant(nonActiveDomain);

		PdVector curvature = new PdVector(numVert);
		PwCurvature.getGaussCurvature(geom, curvature);

		PgVertexStar vertStar = new PgVertexStar();

		// loop on elements.
		for (int i = 0; i < numElem; i++) {

			// Elements already inside a region never seed another one.
			if (geom.hasTagElement(i, 2)) {
				continue;

			} else {
				int k = elem[i].getSize();
				for (int j = 0; j < k; j++) {

					// Neighbours j-2 and j-1 lie across the two edges that meet at vertex j.
					if (neigh[i].getEntry((j - 2 + k) % k) == -1
							|| neigh[i].getEntry((j - 1 + k) % k) == -1) {
						continue;
					}
					int v = elem[i].getEntry(j);
					if (vertMark.getEntry(v) == activeDomain) {
						continue;
					}
					vertStar.makeVertexStar(geom, v, i);
					if (!vertStar.isClosed()
							|| Math.abs(curvature.getEntry(v)) > tol) {
						continue;
					} else {
						geom.setTagVertex(v, 1);
						link[i] = vertStar.getLink();
						// mark vertices.
						int nlk = link[i].getSize();
						for (int l = 0; l < nlk; l++) {
							vertMark.setEntry(link[i].getEntry(l),
									activeDomain);
						}
						vertMark.setEntry(v, activeDomain);
						// mark elements.
						PiVector elemStar = vertStar.getElement();
						nlk = elemStar.getSize();
						for (int l = 0; l < nlk; l++) {
							entityMark = elemStar.getEntry(l);
							geom.setTagElement(entityMark, 2);
							geom.setTagElement(entityMark, 1);
						}
						// The seed element keeps no tags, so the count excludes it. For example, a
						// closed star of 6 triangles counts 5.
						geom.clearTagElement(i, 2);
						geom.clearTagElement(i, 1);
						break;
					}
				}
				continue;
			}
		}

		// determine number of marked flat elements
		int numFlat = 0;
		for (int i = 0; i < numElem; i++)
			if (geom.hasTagElement(i, 2))
				numFlat++;

		return numFlat;
	}

	protected void markCornerVertices(double tol) {
		markCornerVertices((PgElementSet) m_geom, tol);
	}

	/**
	 * Angles are summed at each vertex over its elements. Vertices of boundary edges, those where
	 * the neighbour is -1, are candidates. They get tag 1 when the sum, or 360 minus the sum, is
	 * below tol.
	 */
	protected static void markCornerVertices(PgElementSet geom, double tol) {
		PdVector angle = new PdVector(geom.getNumVertices());
		boolean asCorner[] = new boolean[geom.getNumVertices()];
		int numVertex = geom.getNumVertices();
		for (int i = 0; i < numVertex; i++) {
			asCorner[i] = false;
		}
		int numElements = geom.getNumElements();
		for (int i = 0; i < numElements; i++) {
			PiVector elem = geom.getElement(i);
			PiVector neigh = geom.getNeighbour(i);
			int nv = elem.getSize();
			for (int j = 0; j < nv; j++) {
				PdVector vec1 = geom.getVertex(elem.m_data[j]);
				PdVector vec2 = geom.getVertex(elem.m_data[(j + 1)
						% nv]);
				PdVector vec3 = geom.getVertex(elem.m_data[(j + 2)
						% nv]);
				// sum up angles.
				angle.m_data[elem.m_data[(j + 1) % nv]] += PdVector.angle(
						PdVector.subNew(vec1, vec2), PdVector.subNew(vec3, vec2));
				// vertices of boundary edges are corner candidates
				if (neigh.m_data[j] == -1) {
					asCorner[elem.m_data[(j + 1) % nv]] = true;
					asCorner[elem.m_data[(j + 2) % nv]] = true;
				}
			}
		}
		int vnum = geom.getNumVertices();
		for (int i = 0; i < vnum; i++) {
			if (asCorner[i]
					&& (angle.m_data[i] < tol || 360 - angle.m_data[i] < tol)) {
				geom.setTagVertex(i, 1);
			}
		}
	}

	/**
	 * Orientate elements of element set.
	 */
	public static void orientate(PgElementSet geom) {
		// The mesh must have at least one element. A breadth-first walk over neighbours flips each
		// newly reached neighbour that runs the shared edge in the same direction. Each component
		// keeps the orientation of its first element. Each element is flipped at most once, when
		// first reached, so a non-orientable mesh still terminates.
		int numElements = geom.getNumElements();
		PiVector elem[] = geom.getElements();
		PiVector neigh[] = geom.getNeighbours();

		int tail = 1;
		int head = 0;
		boolean visited[] = new boolean[numElements];
		for (int i = 1; i < numElements; i++) {
			visited[i] = false;
		}
		// queue of elements in breadth first order
		PiVector queue = new PiVector(numElements);
		visited[0] = true;
		while (head < numElements) {
			for (; head != tail; head++) {
				// Edge k of the current element is (k+1, k+2), the one shared with neighbour k.
				int l = neigh[queue.m_data[head]].getSize();
				for (int k = 0; k < l; k++) {
					PiVector curNeigh = neigh[queue.m_data[head]];
					if (curNeigh.m_data[k] > -1 && !visited[curNeigh.m_data[k]]) {
						PiVector curElem = elem[queue.m_data[head]];
						int p = curElem.getSize();
						int n = curElem.m_data[(k + 1) % p];
						int m = curElem.m_data[(k + 2) % p];
						int s = curNeigh.m_data[k];
						PiVector nbElem = elem[s];
						int ns = nbElem.getSize();
						int pos = -1;
						for (int q = 0; q < ns; q++) {
							if (nbElem.m_data[q] == n) {
								pos = q;
							}
						}
						// shared edge has the same direction, so reverse neighbour element.
						if (nbElem.m_data[(pos + 1) % ns] == m) {
							PiVector reversedElem = (PiVector) nbElem.clone();
							PiVector reversedNeigh = new PiVector(ns);
							PiVector nbNeigh = neigh[s];
							for (int q = 0; q < ns; q++) {
								// Reversing keeps vertex 0 fixed: (a,b,c,d) becomes (a,d,c,b).
								// Neighbours follow the edges. For a triangle, index (3-q)%3 turns
								// (n0,n1,n2) into (n0,n2,n1).
								reversedElem.m_data[q] = nbElem.m_data[(ns - q) % ns];
								reversedNeigh.m_data[q] = nbNeigh.m_data[(2 * ns - 3 - q) % ns];
							}
							nbElem.copy(reversedElem);
							nbNeigh.copy(reversedNeigh);
						}
						visited[s] = true;
						queue.m_data[tail] = s;
						tail++;
					}
				}
			}
			// start a new connected component.
			if (head < numElements) {
				int t;
				// The first unvisited element seeds the next component.
				for (t = 0; visited[t]; t++) {}
				queue.m_data[head] = t;
				visited[t] = true;
				tail++;
			}
		}

		geom.makeElementNormals();
		geom.makeVertexNormals();
	}

	/**
	 * Remove all temporary vertex marks specific to this workshop.
	 */
	protected void removeMarks() {
		removeMarks((PgPointSet) m_geom);
	}

	/**
	 * Remove all temporary vertex marks specific to this workshop.
	 */
	public static void removeMarks(PgPointSet ps) {
		if (ps == null)
			return;
		int numVert = ps.getNumVertices();
		for (int i = 0; i < numVert; i++) {
			ps.clearTagVertex(i, 1);
		}
	}

	/**
	 * Boundaries are joined into polylines, triangulated, and appended as new elements. Meshes
	 * that are not all triangles become mixed-size.
	 */
	public static void closeHoles(PgElementSet geom) {
		// determine actual boundaries's.
		PwBoundary.makeBoundary(geom);
		PgBndPolygon bnd[] = geom.getBoundaries();

		// Store every boundary in a polygon set.
		PgPolygonSet bndset = new PgPolygonSet();
		bndset.setNumVertices(geom.getNumVertices());
		bndset.setVertices(geom.getVertices());
		int nb = bnd.length;
		bndset.setNumPolygons(nb);
		for (int j = 0; j < nb; j++) {
			bndset.setPolygon(j, bnd[j].getVertexInd());
		}
		// join boundary edges into polygons.
		joinPolygons(bndset);
		PiVector tri[] = bndset.triangulate();
		int nt = tri.length;

		int ne = geom.getNumElements();
		geom.setNumElements(ne + nt);
		if (geom.getDimOfElements() != 3) {
			geom.setDimOfElements(-1);
		}

		for (int i = 0; i < nt; i++) {
			geom.setElement(ne + i, tri[i]);
		}
		geom.removeBoundaries();
		geom.makeNeighbour();
	}

	/** 
	* This operator joins vertices which lie closer together than a certain distance.
	*/
	protected int identifyVertices(double epsilon) {
		return PuCleanMesh.identifyVertices((PgPointSet) m_geom,
				epsilon);
	}

	public static int identifyVertices(PgPointSet vertexSet,
			double epsilon) {
		return PuCleanMesh.identifyVertices(vertexSet, epsilon);
	}

	public static void removeDegenerateElements(PgElementSet geom) {
		PuCleanMesh.removeDegenerateElements(geom);
	}

	public static void identifyNeighbouredVertices(PgElementSet geom) {
		if (geom == null)
			return;

		PiVector elements[] = geom.getElements();
		PdVector vertices[] = geom.getVertices();
		PgVertexStar vs = new PgVertexStar();
		int numElements = geom.getNumElements();
		boolean changed = false;

		for (int i = 0; i < numElements; i++) {
			int nv = elements[i].getSize();
			for (int k = 0; k < nv; k++) {
				// Edge endpoints closer than the absolute distance 1e-10 are merged: vertex k+1 is
				// replaced by vertex k throughout its star and tagged 2 for removal.
				if ((elements[i].m_data[k] != elements[i].m_data[(k + 1) % nv])
						&& (PdVector.dist(vertices[elements[i].m_data[k]],
								vertices[elements[i].m_data[(k + 1) % nv]]) < 1.0e-10)) {
					changed = true;
					// get the vertex's star...
					geom.setTagVertex(elements[i].m_data[(k + 1)
							% nv], 2);
					vs.makeVertexStar(geom, elements[i].m_data[(k + 1) % nv],
							i);
					PiVector velems = vs.getElement();
					int nve = velems.getSize();
					// ...and replace every reference
					int from = elements[i].m_data[(k + 1) % nv], to = elements[i].m_data[k];
					for (int j = 0; j < nve; j++) {
						int evc = elements[velems.m_data[j]].getSize();

						for (int l = 0; l < evc; l++) {
							if (elements[velems.m_data[j]].m_data[l] == from) {
								elements[velems.m_data[j]].m_data[l] = to;
							}
						}
					}
				}
			}
		}

		// Removal runs only after all merges. Degenerate elements are cleaned up afterwards.
		if (changed) {
			geom.removeMarkedVertices();
			removeDegenerateElements(geom);
		}

	}

	public static PgElementSet[] splitIntoComponents(
			PgElementSet geom) {
		// The mesh must have at least one element. Each component becomes a clone with the other
		// components removed. A single component returns the input object itself, not a copy.
		int numElements = geom.getNumElements();
		PiVector neigh[] = geom.getNeighbours();
		// component index of each element.
		PiVector comp = new PiVector(numElements);
		int tail = 1;
		int head = 0;
		boolean visited[] = new boolean[numElements];
		for (int i = 1; i < numElements; i++) {
			visited[i] = false;
		}
		// queue of elements in breadth first order
		PiVector queue = new PiVector(numElements);
		visited[0] = true;
		comp.m_data[0] = 0;
		int t = 0;

		// Find connected components.
		while (head < numElements) {
			for (; head != tail; head++) {
				int l = neigh[queue.m_data[head]].getSize();
				for (int k = 0; k < l; k++) {
					PiVector curNeigh = neigh[queue.m_data[head]];
					if (curNeigh.m_data[k] > -1 && !visited[curNeigh.m_data[k]]) {
						comp.m_data[curNeigh.m_data[k]] = t;
						visited[curNeigh.m_data[k]] = true;
						queue.m_data[tail] = curNeigh.m_data[k];
						tail++;
					}
				}
			}
			if (head < numElements) {
				int s;
				for (s = 0; visited[s]; s++) {}
				queue.m_data[head] = s;
				t++;
				comp.m_data[s] = t;
				visited[s] = true;
				tail++;
			}
		}

		// t held the last component index; it now becomes the count.
		t++;
		PgElementSet[] compGeom = new PgElementSet[t];

		if (t > 1) {
			for (int i = 0; i < t; i++) {
				compGeom[i] = new PgElementSet(geom.getDimOfVertices());
				PgElementSet sg = (PgElementSet)geom.clone();
				
				// mark all elements of other components.
				for (int j = 0; j < numElements; j++) {
					if (comp.m_data[j] != i)
						sg.setTagElement(j, 2);
				}
				
				markBoundaryEndPoints(sg);
				sg.setName(geom.getName() + " "
						+ PsConfig.getMessage(45003) + " " + (i));
				sg.removeMarkedElements(); // remove marked elements.
				sg.removeUnusedVertices(); // remove unused vertex

				sg.makeNeighbour();
				sg.makeVertexNormals();
				sg.makeElementNormals();
				// update Boundaries in geometry
				PwBoundary.makeBoundary(sg);
				removeMarks(sg);
				// Add new geometry to set.
				compGeom[i] = sg;
			}
			return compGeom;
		}
		compGeom[0] = geom;
		return compGeom;
	}

	/**
	 * Mark all vertices which are at a begin or end of a boundary curve.
	 */
	protected void markBoundaryEndPoints() {
		markBoundaryEndPoints((PgElementSet) m_geom);
	}

	/**
	 * Mark all vertices which are at a begin or end of a boundary curve.
	 */
	public static void markBoundaryEndPoints(PgElementSet geom) {

		// Tag 1 is cleared on every vertex first, so afterwards only boundary end points carry it;
		// with no boundary, none do.
		int numV = geom.getNumVertices();
		int l;
		for (l = 0; l < numV; l++) {
			geom.clearTagVertex(l, 1);
		}

		// check if geometry has boundary.
		if (!geom.hasBoundary())
			return;

		PgBndPolygon bnds[] = geom.getBoundaries();
		int nb = bnds.length;
		// loop on boundary curves.
		for (l = 0; l < nb; l++) {
			// id's of all vertices of boundary curve l.
			PiVector ib = bnds[l].getVertexInd();
			// number of vertices of boundary l
			int numb = bnds[l].getNumVertices();
			if (numb > 0) {

				// mark first and last vertex of current boundary
				geom.setTagVertex(ib.m_data[0], 1);
				geom.setTagVertex(ib.m_data[numb - 1], 1);
			}
		}
	}

	/**
	 * Performs a refinement on parameter lines.
	 */
	public static void refineParameterLines(PgElementSet geom,
			int numSteps) {
		// determine parameter lines.
		Vector lineVect = extractParameterLines(geom);
		// Every refinement step doubles each line segment. An original edge ends up with n =
		// 2^numSteps - 1 inserted vertices; for numSteps 2, that is 3. refineDLG must keep the
		// original vertices at every (n+1)-th polygon position and keep their indices, because the
		// geometry adopts its vertex array.
		PgPolygonSet ps = new PgPolygonSet(
				geom.getDimOfVertices());
		ps.setNumVertices(geom.getNumVertices());
		ps.setVertices(geom.getVertices());
		int num = lineVect.size();
		ps.setNumPolygons(num);
		PiVector polyEdges[][] = new PiVector[num][];
		for (int i = 0; i < num; i++) {
			PiVector edges[] = (PiVector[]) lineVect
					.elementAt(i);
			polyEdges[i] = edges;
			int n = edges.length;
			PiVector polygon = new PiVector(n + 1);
			for (int j = 0; j < n; j++) {
				polygon.m_data[j] = edges[j].m_data[0];
			}
			polygon.m_data[n] = edges[n - 1].m_data[1];
			ps.setPolygon(i, polygon);
		}
		PiVector elems[] = geom.getElements();
		PiVector neigh[] = geom.getNeighbours();
		int n = 1;
		for (int j = 0; j < numSteps; j++) {
			PwRefinePolygon.refineDLG(ps);
			n *= 2;
		}
		geom.setNumVertices(ps.getNumVertices());
		geom.setVertices(ps.getVertices());
		n--;
		for (int i = 0; i < num; i++) {
			int nedge = polyEdges[i].length;
			PiVector polygon = ps.getPolygon(i);
			for (int j = 0; j < nedge; j++) {
				int u = polyEdges[i][j].m_data[0];
				int v = polyEdges[i][j].m_data[1];
				for (int k = 2; k < 4; k++) {
					// Entries 2 and 3 are the elements on both sides of the edge; -1 marks a
					// boundary side.
					int elem = polyEdges[i][j].m_data[k];
				if (elem != -1) {
						int m = elems[elem].getSize();
						elems[elem].setSize(m + n);
						neigh[elem].setSize(m + n);
						// Entries are shifted right by n from the back until edge (u,v) is found.
						// The new vertices are then inserted after it in the element's own
						// direction.
						for (int l = m - 1; l >= 0; l--) {
							if (elems[elem].m_data[(l + 1) % m] == v
									&& elems[elem].m_data[l] == u) { // correct orientation
							for (int q = m - 1; q >= l; q--) {
									neigh[elem].m_data[q + n] = neigh[elem].m_data[q];
								}
								for (int q = 0; q < n; q++) {
									// Edge j of the line occupies polygon positions j*(n+1) to
									// j*(n+1)+n; for example, with n 3 and j 1, the inner vertices
									// are at 5 to 7.
									elems[elem].m_data[l + q + 1] = polygon.m_data[j
											* (n + 1) + q + 1];
									if (l > 0) {
								neigh[elem].m_data[l + q] = neigh[elem].m_data[l - 1];
									} else {
										neigh[elem].m_data[l + q] = neigh[elem].m_data[m
												+ n - 1];
									}
								}
								break;
							} else if (elems[elem].m_data[(l + 1) % m] == u
									&& elems[elem].m_data[l] == v) {
								for (int q = m - 1; q >= l; q--) {
									neigh[elem].m_data[q + n] = neigh[elem].m_data[q];
								}
								for (int q = 0; q < n; q++) {
									elems[elem].m_data[l + q + 1] = polygon.m_data[j
											* (n + 1) + n - q];
									if (l > 0) {
								neigh[elem].m_data[l + q] = neigh[elem].m_data[l - 1];
									} else {
										neigh[elem].m_data[l + q] = neigh[elem].m_data[m
												+ n - 1];
									}
								}

								break;
							} else {
								elems[elem].m_data[l + n] = elems[elem].m_data[l];
							}
						}
					}
				}
			}
		}
		// interpolate element texture coordinates on refined edges.
		if (geom.hasElementTextures()) {
			int ne = geom.getNumElements();
			PdVector etex[][] = geom.getElementTextures();
			// Here n is 2^numSteps, the number of segments per edge, and every element edge is
			// blended linearly. For n 2 between t0 and t1 the entries are t0 and their midpoint.
			n = 1;
			for (int j = 0; j < numSteps; j++) {
				n *= 2;
			}
			for (int i = 0; i < ne; i++) {
				int nt = etex[i].length;
				PdVector texcoord[] = new PdVector[nt * n];
				for (int j = 0; j < nt; j++) {
					for (int l = 0; l < n; l++) {
						texcoord[n * j + l] = PdVector
								.blendNew(l / (1. * n), etex[i][(j + 1) % nt],
										((n - l) / (1. * n)), etex[i][j]);
					}
				}
				etex[i] = texcoord;
			}
		}
		// update boundaries with refined parameter lines
		if (geom.hasBoundary()) {
			// Boundary l takes line l. This relies on the boundary lines being listed first, in
			// boundary order.
			PgBndPolygon bnds[] = geom.getBoundaries();
			int nb = bnds.length;
			for (int l = 0; l < nb; l++) {
				bnds[l].setNumVertices(ps.getPolygon(l)
						.getSize());
				bnds[l].getVertexInd().copy(ps.getPolygon(l));
				bnds[l].makeElementInd();
				
			}
		}
		geom.assureDimOfElements();

	}

	/**
	 * Identify flat regions in a triangle mesh. 
	 * Flat regions can be retriangulated in order to get a better triangle distribution.
	 * 
	 * @param tol Parameters defines what a flat region is.
	 * @return  Number of flat elements detected.
	 */
	protected int identifyFlatRegions(double tol) {
		if (!(m_geom instanceof PgElementSet)) {
			PsDebug.warning("geometry must be an element set");
			return -1;
		}
		return identifyFlatRegions((PgElementSet) m_geom, tol);
	}

	/**
	 * Close the workshop.
	 */
	public void close() {
		// The marks of vertices and of flat regions are cleared and the display updated before the workshop closes.
		removeMarks((PgPointSet) m_geom);
		if (m_geom instanceof PgElementSet)
			for (int i = 0; i < ((PgElementSet) m_geom).getNumElements(); i++) {
				((PgElementSet) m_geom).clearTagElement(i, 1);
				((PgElementSet) m_geom).clearTagElement(i, 2);
			}
		update(this);
		super.close();
	}

	/**
	 * Identify flat regions in a triangle mesh. 
	 * Flat regions can be retriangulated in order to get a better triangle distribution.
	 * 
	 * @param geom input element set
	 * @param tol Paramter defines what a flat region is.
	 * @return  Number of flat elements detected.
	 */
	public static int identifyFlatRegions(PgElementSet geom, double tol) {
		// This works on triangles only. Each flat star is merged into its seed element, which
		// becomes the link polygon, and the other star elements are removed. The return value is
		// the number removed; for example, a closed star of 6 triangles becomes one hexagon and 5
		// is returned.
		if (geom == null)
			return 0;
		if (geom.getDimOfElements() != 3) {
			PsDebug.error("Geometry must be triangulated");
			return 0;
		}
		int numVert = geom.getNumVertices();
		int numElem = geom.getNumElements();
		PiVector elem[] = geom.getElements();
		PiVector neigh[] = geom.getNeighbours();
		PiVector link[] = new PiVector[numElem];
		int activeDomain = 1;
		int nonActiveDomain = 0;
		int entityMark;
		PiVector vertMark = new PiVector(numVert);
		vertMark.setConstant(nonActiveDomain);
		// This maps every element to the element that survives for its region; untouched elements
		// map to themselves.
		PiVector elemRegionID = new PiVector(numElem);
		for (int i = 0; i < numElem; i++) {
			elemRegionID.setEntry(i, i);
		}
		PdVector curvature = new PdVector(numVert);
		PwCurvature.getGaussCurvature(geom, curvature);

		PgVertexStar vertStar = new PgVertexStar();
		// loop on elements.
		for (int i = 0; i < numElem; i++) {
			if (!geom.hasTagElement(i, 2)) {
				int k = elem[i].getSize();
				for (int j = 0; j < k; j++) {
					if (neigh[i].getEntry((j - 2 + k) % k) != -1
							&& neigh[i].getEntry((j - 1 + k) % k) != -1) {
						int v = elem[i].getEntry(j);
						if (vertMark.getEntry(v) != activeDomain) {
							vertStar.makeVertexStar(geom, v, i);
							// The test is written as !(... > tol), so a NaN curvature counts as
							// flat.
							if (vertStar.isClosed()
									&& !(Math.abs(curvature.getEntry(v)) > tol)) {
								// The link is cloned because vertStar is reused for the next seed.
								link[i] = (PiVector) vertStar.getLink()
										.clone();
								// mark vertices.
								int nlk = link[i].getSize();
								for (int l = 0; l < nlk; l++) {
									vertMark.setEntry(link[i]
											.getEntry(l), activeDomain);
								}
								vertMark.setEntry(v, activeDomain);
								// mark elements.
								PiVector elemStar = vertStar
										.getElement();
								nlk = elemStar.getSize();
								for (int l = 0; l < nlk; l++) {
									entityMark = elemStar.getEntry(l);
									geom.setTagElement(entityMark, 2);
									elemRegionID.setEntry(entityMark, i);
								}
								geom.clearTagElement(i, 2);
								// break out of loop.
								break;
							}

						}
					}
				}
			}
		}
		// Elements are mixed-size from here on, until assureDimOfElements below.
		geom.setDimOfElements(-1);

		// replace star elements by their link polygon and count flat elements
		int numFlat = 0;
		for (int i = 0; i < numElem; i++) {
			if (!geom.hasTagElement(i, 2)) {
				int k = elem[i].getSize();
				for (int j = 0; j < k; j++) {
					// Neighbours pointing into a region are redirected to its surviving element.
					// makeNeighbour below recomputes them anyway.
					int n = neigh[i].getEntry(j);
					if (n != -1) {
						neigh[i].setEntry(j, elemRegionID.getEntry(n));
					}
				}
				if (link[i] != null) {
					geom.setElement(i, link[i]);
				}
			} else {
				numFlat++;
			}
		}
		geom.removeMarkedElements();
		geom.assureDimOfElements();
		geom.makeNeighbour();
		return numFlat;
	}

	protected void markVertices(double tol) {
		markVertices((PgPointSet) m_geom, tol);
	}

	/**
	 * Mark all vertices which have another vertex within distance tol in each coordinate.
	 */
	public static void markVertices(PgPointSet ps, double tol) {
		// Vertices are sorted by their projection onto the bounding-box diagonal. Vertex j joins
		// the first earlier representative whose coordinates each differ by at most tol. Both
		// vertices get tag 1; vertices left alone are cleared. For example, with tol 0.01, (0,0,0)
		// and (0.005,0,0.008) are both tagged.
		if (ps == null)
			return;
		int dim = ps.getDimOfVertices();
		int numVert = ps.getNumVertices();
		PdVector vertices[] = ps.getVertices();
		// representative vertex of each vertex
		int rep[] = new int[numVert];
		// vertex indices sorted by projection
		int order[] = new int[numVert];
		PdVector bounds[] = ps.getAmbientBounds();
		PdVector dir = PdVector.subNew(bounds[1], bounds[0]);
		dir.setLength(1.0);
		double proj[] = new double[numVert];
		for (int i = 0; i < numVert; i++) {
			rep[i] = i;
			ps.clearTagVertex(i, 1);
			proj[i] = PdVector.dot(dir, vertices[i]);
		}
		PuMath.heapsort(numVert, proj, order);
		for (int i = 0; i < numVert; i++) {
			if (rep[order[i]] == order[i]) {
				// Only candidates within tol along the sorted projection are compared.
				for (int j = i + 1; j < numVert && !(proj[order[j]] > proj[order[i]] + tol); j++) {
					int numClose = 0;
					for (int k = 0; k < dim
							&& !(Math.abs(vertices[order[i]].m_data[k] - vertices[order[j]].m_data[k]) > tol); k++) {
						numClose++;
					}
					if (numClose == dim) {
						rep[order[j]] = order[i];
					}
				}
			}
		}
		for (int i = 0; i < numVert; i++) {
			if (rep[i] != i) {
				ps.setTagVertex(i, 1);
				ps.setTagVertex(rep[i], 1);
			}
		}
	}

	/*
	 * Reset original geometry.
	 */
	public void reset() {
		super.reset();
		m_geom.copy(m_geomSave);
		update(this);
	}

	public PwCleanMesh() {
		super(PsConfig.getMessage(51066));
		// init runs only when the runtime class is exactly PwCleanMesh.
		if (getClass() == PwCleanMesh.class) {
			init();
		}
	}

	/**
	 * Test if patch is degenerated.
	 */
	public static boolean isDegenerated(PgElementSet geom) {
		if (geom == null)
			return true;
		PiVector elems[] = geom.getElements();
		PiVector neigh[] = geom.getNeighbours();
		PdVector vert[] = geom.getVertices();
		int ne = geom.getNumElements();
		for (int i = 0; i < ne; i++) {
			int nv = elems[i].getSize();
			if (nv < 3) {
				return true;
			}
			int vertInd[] = elems[i].m_data;
			for (int j = 0; j < nv; j++) {
				// Neighbour j-1 lies across edge (j, j+1). An interior edge is tested only from
				// the element with the higher index; boundary edges (-1) are always tested.
				if ((neigh[i].m_data[(j + nv - 1) % nv] < i)
						&& (PdVector.dist(vert[vertInd[j]], vert[vertInd[(j + 1)
								% nv]]) < 1.0e-10)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Removes duplicate elements which have the same vertices
	 * up to a cyclic shift or reversal of their order.
	 */
	public static void identifyEqualElements(PgElementSet geom) {
		// Elements are bucketed by their smallest vertex and compared only within a bucket, from
		// that vertex. For example, (3,7,5) equals (5,3,7) by rotation and (3,5,7) by reversal.
		// The earlier element is kept.
		if (geom == null)
			return;
		PiVector elem[] = geom.getElements();
		int numV = geom.getNumVertices();
		int numEl = geom.getNumElements();
		PiVector lookup[] = new PiVector[numV];
		// loop on elements.
		for (int i = 0; i < numEl; i++) {
			// V = min. vertex id in element i.
			int nv = elem[i].getSize();
			int V = elem[i].m_data[0];
			for (int j = 1; j < nv; j++) {
				if (elem[i].m_data[j] < V)
					V = elem[i].m_data[j];
			}
			// add element i to lookup[V].
			if (lookup[V] == null)
				lookup[V] = new PiVector(0);
			int nl = lookup[V].getSize();
			lookup[V].setSize(nl + 1);
			lookup[V].m_data[nl] = i;
		}

		int nV, nk, index1, index2, delta1, delta2;
		boolean same;
		// loop on vertices v (in lookup array).
		for (int v = 0; v < numV; v++) {
			if (lookup[v] == null)
				continue;
			nV = lookup[v].getSize();
			for (int i = 0; i < nV - 1; i++) {
				index1 = lookup[v].m_data[i];
				// Elements already tagged 2 on entry are skipped and are also removed below.
				if (geom.hasTagElement(index1, 2))
					continue;
				for (int j = i + 1; j < nV; j++) {
					index2 = lookup[v].m_data[j];
					if (geom.hasTagElement(index2, 2))
						continue;

					PiVector elem1 = elem[index1];
					PiVector elem2 = elem[index2];
					nk = elem1.getSize();
					if (nk != elem2.getSize())
						continue;
					// find position of v in both elements.
					delta1 = -1;
					delta2 = -1;
					for (int k = 0; k < nk; k++) {
						if (elem1.m_data[k] == v)
							delta1 = k;
						if (elem2.m_data[k] == v)
							delta2 = k;
					}
					same = true;
					for (int k = 1; k < nk; k++) {
						if (elem1.m_data[(k + delta1) % nk] != elem2
								.m_data[(k + delta2) % nk]) {
							same = false;
							break;
						}
					}
					if (!same) {
						// check for reversed direction.
						same = true;
						for (int k = 1; k < nk; k++) {
							if (elem1.m_data[(k + delta1) % nk] != elem2
									.m_data[(delta2 + nk - k) % nk]) {
								same = false;
								break;
							}
						}
					}
					if (same) {
						// mark element index2 for removal.
						geom.setTagElement(index2, 2);
					}
				}
			}
		}
		// remove all marked elements.
		geom.removeMarkedElements();
		geom.makeNeighbour();

	}

	/**
	 * Extract the parameter lines of a grid of uv quads.
	 */
	private static Vector extractParameterLines(PgElementSet geometry) {
		// This returns parameter lines as arrays of edges. Each edge is (from, to, element,
		// element or -1), oriented head to tail along its line. Boundary lines come first, in
		// boundary order.
		int numberVertices = geometry.getNumVertices();
		int numberQuads = geometry.getNumElements();
		PiVector element[] = geometry.getElements();

		// make stars for each vertex of the geometry.
		PgVertexStar vs = new PgVertexStar();

		// boolean array to mark vertices if param lines cross the vertex.
		boolean thruVertex[] = new boolean[numberVertices];
		for (int i = 0; i < numberVertices; i++) {
			thruVertex[i] = false;
		}

		// vector to hold the edges of the uv quads.
		Vector edges = new Vector();

		// edge indices adjacent to each vertex.
		PiVector neighbour[] = new PiVector[numberVertices];
		for (int e = 0; e < numberQuads; e++) {
			int n = element[e].getSize();
			for (int i = 0; i < n; i++) {
				int vertex = element[e].m_data[i];

				// make neighbour only once
				if (neighbour[vertex] == null) {

					// make vertex star for actual vertex.
					vs.makeVertexStar(geometry, vertex, e);
					int vsSize = vs.getSize();
					PiVector link = vs.getLink();
					PiVector starElement = vs.getElement();
					// The entry count equals the number of edges at the vertex. The fill loops
					// below rely on this and scan for the first -1.
					neighbour[vertex] = new PiVector(link.getSize());
					neighbour[vertex].setConstant(-1);

					// handle closed vertex stars.
					if (vs.isClosed()) {

						// if star has even neighbours
						if (vsSize % 2 == 0) {

							// mark vertex as fixed point (passed through by
							// parameter lines)
							thruVertex[vertex] = true;
						}

						// add each edge only once, from the vertex with lower index
						for (int k = 0; k < vsSize; k++) {
							// Each edge is added only once, from its lower-indexed end.
							if (link.m_data[k] > vertex) {
								edges.addElement(new PiVector(vertex,
										link.m_data[k],
										starElement.m_data[k],
										starElement.m_data[(k - 1 + vsSize)
												% vsSize]));
							}
						}

					} // handle open vertex stars
					else {

						// if star has odd neighbours...
						if (vsSize % 2 == 1) {

							// ...mark vertex as fixed point (passed through by
							// parameter lines)
							thruVertex[vertex] = true;
						}

						// add all internal star edges to set
						for (int k = 1; k < vsSize; k++) {
							if (link.m_data[k] > vertex) {
								edges.addElement(new PiVector(vertex,
										link.m_data[k], starElement.m_data[k],
										starElement.m_data[(k - 1 + vsSize)
												% vsSize]));
							}
						}

						// add both boundary edges of star to set
						if (link.m_data[0] > vertex) {
							// Boundary edges carry -1 as their second element.
							edges.addElement(new PiVector(vertex,
									link.m_data[0],
									starElement.m_data[0],
									-1));
						}
						if (link.m_data[vsSize] > vertex) {
							edges.addElement(new PiVector(vertex,
									link.m_data[vsSize],
									starElement.m_data[vsSize - 1],
									-1));
						}
					}
				}
			}
		}

		// fill all not yet assigned neighbours with empty value
		for (int k = 0; k < numberVertices; k++) {
			if (neighbour[k] == null) {
				neighbour[k] = new PiVector(0);
			}
		}
		int numberEdges = edges.size();
		PiVector edge[] = new PiVector[numberEdges];
		// opposite edges through a fixed point.
		PiVector link[] = new PiVector[numberEdges];
		for (int i = 0; i < numberEdges; i++) {
			edge[i] = (PiVector) edges.elementAt(i);
			link[i] = new PiVector(2);
			link[i].setConstant(-1);

			// link edges via neighbours.
			int index1 = edge[i].m_data[0];

			// get actual length of neighbours
			int index2;
			for (index2 = 0; neighbour[index1].m_data[index2] != -1; index2++);
			// fill free neighbour entry with edge index.
			neighbour[index1].m_data[index2] = i;
			index1 = edge[i].m_data[1];
			for (index2 = 0; neighbour[index1].m_data[index2] != -1; index2++);
			neighbour[index1].m_data[index2] = i;
		}

		// connect opposite edges at each fixed point with closed star
		PiVector set = new PiVector();
		for (int i = 0; i < numberVertices; i++) {
			if (thruVertex[i]) {

				// The star is restarted from an element of the first incident edge.
				vs.makeVertexStar(geometry, i, edge[neighbour[i].m_data[0]].m_data[2]);
				if (vs.isClosed()) {
					PiVector vecStar = vs.getLink();
					int size = vs.getSize();

					set.setSize(size);
					// set is Star in terms of edges
					for (int i1 = 0; i1 < size; i1++) {
						for (int i2 = 0; i2 < size; i2++) {
							if ((edge[neighbour[i].m_data[i2]].m_data[0] == i && edge[neighbour[i].m_data[i2]].m_data[1] == vecStar.m_data[i1])
									|| (edge[neighbour[i].m_data[i2]].m_data[1] == i && (edge[neighbour[i].m_data[i2]].m_data[0] == vecStar.m_data[i1]))) {
								set.m_data[i1] = neighbour[i].m_data[i2];
								break;
							}
						}
					}
					
					// In a closed star of even size, edge i3 is opposite edge i3+size/2; for
					// example, with valence 4, edges 0 and 2, and edges 1 and 3. An edge gets at
					// most two links, one at each end.
					int startNum = size / 2;
					for (int i3 = 0; i3 < startNum; i3++) {
						int eIndex = set.m_data[i3];
						int eIndexOp = set.m_data[i3 + startNum];
						
						if (link[eIndex].m_data[0] == -1)
							link[eIndex].m_data[0] = eIndexOp;
						else
							link[eIndex].m_data[1] = eIndexOp;
						if (link[eIndexOp].m_data[0] == -1)
							link[eIndexOp].m_data[0] = eIndex;
						else
							link[eIndexOp].m_data[1] = eIndex;
					}
				}
			}
		}
		boolean edgeOnLine[] = new boolean[numberEdges];// to avoid double handling of edges
		Vector parameterLines = new Vector();		   // edges in a parameterline
		// to handle boundary parameterlines
		if(geometry.hasBoundary()){
			PgBndPolygon bnds[] = geometry.getBoundaries();
			int nb = bnds.length;
			
			for(int l=0;l<nb;l++){
				
			PiVector vi = bnds[l].getVertexInd();
			int nv = bnds[l].getNumVertices();

			PiVector clink[] = new PiVector[nv-1];
			
			for(int i=0;i<nv-1;i++){
				int i1 = vi.m_data[i];
				int i2 = vi.m_data[i+1];
				
				// find the edge from i1 to i2 and orient it along the boundary
				int ns = neighbour[i1].getSize();
				int found = -1;
				for(int j=0;j<ns;j++){
						// Matched edges are reoriented along the boundary in place, which changes
						// them for every later use.
						if((edge[neighbour[i1].m_data[j]].m_data[0]==i1&&edge[neighbour[i1].m_data[j]].m_data[1]==i2)){
						found = j;
						break;
						}	
						else if ((edge[neighbour[i1].m_data[j]].m_data[0]==i2&&edge[neighbour[i1].m_data[j]].m_data[1]==i1)){
						found = j;
						edge[neighbour[i1].m_data[j]].m_data[0] = i1;
						edge[neighbour[i1].m_data[j]].m_data[1] = i2;	
						break; // matching edge found!
					} 
				}
				
				// Consecutive boundary vertices must share an edge; otherwise found stays -1 and
				// this index fails.
				clink[i] = edge[neighbour[i1].m_data[found]];
				edgeOnLine[neighbour[i1].m_data[found]] = true; //mark it once visited

			}
			
			parameterLines.addElement(clink);// our boundary line to be added
			
			
			}
			
		}

		// edges of the parameter line currently built
		Vector lineEdges = new Vector();
		// lines starting at edges without continuation on one side
		for (int i = 0; i < numberVertices; i++) {
			int ls = neighbour[i].getSize();	
			for (int k = 0; k < ls; k++) {
				if (!edgeOnLine[neighbour[i].m_data[k]]) {
					int ni = neighbour[i].m_data[k];
					// An edge with at most one link ends a line on one side, so the walk starts
					// there.
					if (link[ni].m_data[1] == -1) {
						lineEdges.removeAllElements();
						// If the single link touches vertex i, the line passes on through i. The
						// walk then starts at the edge's far end and heads toward i.
						int ei = i;
						// walk away from the linked edge if it touches vertex i
						if (link[ni].m_data[0] != -1 && (edge[link[ni].m_data[0]].m_data[0] == i || edge[link[ni].m_data[0]].m_data[1] == i)) {
							if (edge[ni].m_data[0] == i)
								ei = edge[ni].m_data[1];
							else
								ei = edge[ni].m_data[0];
						}
						int ilen=0;
						while (ni != -1) {
							// Edges are flipped in place to point along the walk, which
							// getParameterLines relies on.
							if (edge[ni].m_data[1] == ei) {
								edge[ni].m_data[1] = edge[ni].m_data[0];
								edge[ni].m_data[0] = ei;
							}
							lineEdges.addElement(edge[ni]);
							ilen++;
							edgeOnLine[ni] = true;	
							ei = edge[ni].m_data[1];
							// Lines continue only through fixed points, using the link that has
							// not been consumed yet.
							if (thruVertex[ei]) {
								if (link[ni].m_data[0] == -1)
									ni = -1;
								else if (!edgeOnLine[link[ni].m_data[0]])
									ni = link[ni].m_data[0];
								else
									ni = link[ni].m_data[1];
							} else
								ni = -1;
						}
						
						PiVector tlink[] = new PiVector[ilen];
						for (int i4 = 0; i4 < ilen; i4++){  
							tlink[i4] = (PiVector)lineEdges.elementAt(i4);
						}
						parameterLines.addElement(tlink);
					}
				}
			} // end of handling all segments of one vertex
		} // end of handling all vertices

		// remaining closed lines through fixed points
		for (int i = 0; i < numberVertices; i++) {
			if (thruVertex[i]) {
				int ls = neighbour[i].getSize();

				for (int k = 0; k < ls; k++) {
					if (!edgeOnLine[neighbour[i].m_data[k]]) {
						int ni = neighbour[i].m_data[k];
						lineEdges.removeAllElements();

						int ei = i;
						if (link[ni].m_data[0] != -1 && (edge[link[ni].m_data[0]].m_data[0] == i || edge[link[ni].m_data[0]].m_data[1] == i)) {
								if (edge[ni].m_data[0] == i)
									ei = edge[ni].m_data[1];
								else
									ei = edge[ni].m_data[0];
						}
						// What remains are closed loops through fixed points. Both links must
						// exist here, since link entries are read without a -1 check.
						int start = ei;
						int ilen=0;
						while (ni != -1) {
							if (edge[ni].m_data[1] == ei) {
								edge[ni].m_data[1] = edge[ni].m_data[0];
								edge[ni].m_data[0] = ei;
							}
							lineEdges.addElement(edge[ni]);
							ilen++;
							edgeOnLine[ni]=true;	
							
							ei = edge[ni].m_data[1];
							if (ei != start) {
								if (!edgeOnLine[link[ni].m_data[0]])
									ni = link[ni].m_data[0];
								else
									ni = link[ni].m_data[1];
							} else
								ni = -1;
						}
						PiVector tlink[] = new PiVector[ilen];
						for (int i5 = 0; i5 < ilen; i5++){
							tlink[i5] = (PiVector)lineEdges.elementAt(i5);
						} 
						parameterLines.addElement(tlink);
					}
				} // end of handling all segments of one vertex
			}
		}// end loop over all vertices
		return parameterLines;
	}

	/** 
	* This operator joins edges to polylines.
	* Polylines end at vertices whose valence differs from two
	* or which are tagged; remaining cycles of 2-valent vertices
	* become closed polylines.
	*/
	public static void joinPolygons(PgPolygonSet pg) {
		// Adjacency is stored without duplicates, with an optional color per adjacent edge. Edges
		// with equal ends are ignored. The polygons of pg are replaced by the result.
		int numVertices = pg.getNumVertices();
		int numPolygons = pg.getNumPolygons();
		PiVector neighbour[] = new PiVector[numVertices];
		for (int i = 0; i < numVertices; i++) {
			neighbour[i] = new PiVector(0);
		}
		Color colors[][] = new Color[numVertices][];
		if (pg.hasPolygonColors()) {
			for (int i = 0; i < numVertices; i++) {
				colors[i] = new Color[0];
			}
		}

		// Get neighbours.
		for (int polygon = 0; polygon < numPolygons; polygon++) {
			PiVector poly = pg.getPolygon(polygon);
			int nv = poly.getSize();
			for (int i = 1; i < nv; i++) {
				int i1 = poly.m_data[i - 1];
				int i2 = poly.m_data[i];

				if (i1 != i2) {
					PiVector vi1 = neighbour[i1];
					PiVector vi2 = neighbour[i2];

					// check neighbours for duplicates
					int duplicate = 0;

					int c1 = vi1.getSize();
					int c2 = vi2.getSize();
					for (int j = 0; j < c1; j++) {
						if (vi1.m_data[j] == i2) {
							duplicate = 1;
						}
					}
					if (duplicate == 0) {
						vi1.setSize(c1 + 1);
						vi1.m_data[c1] = i2;
						vi2.setSize(c2 + 1);
						vi2.m_data[c2] = i1;
						if (pg.hasPolygonColors()) {
							colors[i1] = PdColor.realloc(colors[i1],
									c1 + 1); // set to one more entry
							colors[i2] = PdColor.realloc(colors[i2],
									c2 + 1);
							colors[i1][c1] = pg.getPolygonColor(polygon);
							colors[i2][c2] = pg.getPolygonColor(polygon);
						}
					}
				}
			}
		}
		Vector polygons = new Vector();
		Vector polyColors = new Vector();
		// first, make all polylines starting at vertices with valence other than two
		for (int i = 0; i < numVertices; i++) {
			PiVector vi1 = neighbour[i];
			int n1 = vi1.getSize();
			// Polylines start at vertices whose valence is neither 0 nor 2, or that carry tag 1.
			// For example, a T-junction yields three polylines.
			if (n1 != 2 && n1 != 0 || pg.hasTagVertex(i, 1)) {
				for (int v = 0; v < n1; v++) {
					if (vi1.m_data[v] != -1) {
						int i2 = vi1.m_data[v];
						PiVector poly = new PiVector(i, i2);	// create polygon!
						if (pg.hasPolygonColors()) {
							polyColors.addElement(colors[i][v]);
						}
						int nv = 2;
						PiVector vi2 = neighbour[i2];
						// Walked edges are set to -1 in both adjacency lists, so each edge ends up
						// in exactly one polyline.
						vi1.m_data[v] = -1; // now we marked this (one dir) as done
						int size2 = vi2.getSize();
						for (int z = 0; z < size2; z++) {
							if (vi2.m_data[z] == i) {
								vi2.m_data[z] = -1; // now we marked this (other dir) as done
							}
						}
						// The walk passes only through untagged vertices of valence 2.
						while (size2 == 2
								&& !pg.hasTagVertex(i2, 1)) {

							int i1 = i2;
							poly.setSize(nv + 1);
							//get other neighbour (valency 2!)
							if (vi2.m_data[0] == -1) {
								i2 = vi2.m_data[1];
								vi2.m_data[1] = -1;
							} else {
								i2 = vi2.m_data[0];
								vi2.m_data[0] = -1;
							}
							poly.m_data[nv] = i2;
							nv++;
							vi2 = neighbour[i2];
							size2 = vi2.getSize();
							for (int z = 0; z < size2; z++) {
								if (vi2.m_data[z] == i1) {
									vi2.m_data[z] = -1; // now we marked the back direction as done
								}
							}
						}
						polygons.addElement(poly);
					}
				}
			}
		}

		// then handle closed cycles of 2-valent vertices
		for (int i = 0; i < numVertices; i++) {
			PiVector vi1 = neighbour[i];
			int n1 = vi1.getSize();
			// All untagged valence-2 vertices left now lie on closed cycles, which end back at
			// their start vertex.
			if (n1 == 2) {
				for (int v = 0; v < n1; v++) {
					if (vi1.m_data[v] != -1) { // -1 if visited
						int i2 = vi1.m_data[v];
						PiVector poly = new PiVector(i, i2);
						if (pg.hasPolygonColors()) {
							polyColors.addElement(colors[i][v]);
						}
						int nv = 2;
						PiVector vi2 = neighbour[i2];
						vi1.m_data[v] = -1;
						int size1 = vi2.getSize();
						for (int z = 0; z < size1; z++) {
							if (vi2.m_data[z] == i) {
								vi2.m_data[z] = -1;
							}
						}
						while (i2 != i) {
							int i1 = i2;
							poly.setSize(nv + 1);
							if (vi2.m_data[0] == -1) {
								i2 = vi2.m_data[1];
								vi2.m_data[1] = -1;
							} else {
								i2 = vi2.m_data[0];
								vi2.m_data[0] = -1;
							}
							poly.m_data[nv] = i2;
							nv++;
							vi2 = neighbour[i2];
							int size2 = vi2.getSize();
							for (int z = 0; z < size2; z++) {
								if (vi2.m_data[z] == i1) {
									vi2.m_data[z] = -1;
								}
							}
						}
						polygons.addElement(poly);
					}
				}
			}
		}

		int np = polygons.size();
		pg.setNumPolygons(np);
		for (int i = 0; i < np; i++) {
			pg.setPolygon(i, (PiVector) polygons.elementAt(i));
		}
		if (pg.hasPolygonColors()) {
			for (int i = 0; i < np; i++) {
				pg.setPolygonColor(i, (Color) polyColors.elementAt(i));
			}
		}
	}

	/**
	 * Close the workshop.
	 */
	public void ok() {
		close();
	}

}
