/*
 * Builds a Reeb graph of a per-vertex scalar function on a triangle mesh and draws level curves of
 * it, as a workshop panel. A function is set as a height, an expression in vertex coordinates, a
 * Dijkstra distance or a raw vector, and update(m_func) then resets the slider bounds and runs
 * makeReebGraph. makeReebGraph finds irregular vertices from sign changes of f around each vertex
 * link, splits the value range into levels at their distinct values, flood-fills triangles into
 * components per level, and links components of adjacent levels. showReebGraph places each
 * component at a centroid and draws the links, while slider events rebuild isocurves through the
 * static makeIsocurves. setGeometry must run first, since the other methods read m_geom and the
 * curve sets it creates.
 */
package jvx.geom;

import java.awt.Color;

import jv.function.PuFunction;
import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.geom.PgPolygonSet;
import jv.number.PuDouble;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuMath;

import jvx.project.PjWorkshop;

public class PwReeb extends PjWorkshop {

	/**
	 * Mesh being analysed; setGeometry triangulates it, so every element has three vertices.
	 */
	protected PgElementSet	m_geom;

	/**
	 * One function value per vertex, indexed like the vertices of m_geom.
	 */
	protected PdVector		m_func;

	/**
	 * Expression in the vertex coordinates; setPuFunction evaluates it at every vertex.
	 */
	protected PuFunction		m_function;

	protected String			m_defFunc	= "u";

	protected PuDouble		m_val;

	protected PuDouble		m_discr;

	/**
	 * Isocurve mode read in update: 1 draws curves from the minimum up to m_val, 2 from m_val
	 * upward, 3 across the whole range, any other value a single curve at m_val.
	 */
	protected int				m_showCurves	= 0;

	protected PgPointSet		m_irrVert;

	protected PgPointSet		m_vertWithValue;


	/**
	 * Distinct values of the irregular vertices in ascending order; value k is Reeb level 2k, and
	 * the open interval between values k and k+1 is level 2k+1.
	 */
	protected double[]				intervalPartition;

	/**
	 * Per element: entry 0 is the lowest and entry 1 the highest level its value range touches;
	 * entries from 2 on hold the component slot at each of those levels in turn.
	 */
	protected PiVector[]				elemToReeb;

	/**
	 * Number of components found so far at each level; during the flood fill it is also the next
	 * free slot at that level.
	 */
	protected PiVector				reebPoints;

	/**
	 * Indexed by level and slot: the slots one level up that share an element with this component.
	 */
	protected PiVector[][]		reebParents;

	/**
	 * Indexed by level and slot: the slots one level down that share an element with this
	 * component.
	 */
	protected PiVector[][]		reebChildren;

	protected PgPolygonSet		m_graph;

	protected PgPolygonSet		m_isocurves;

	/**
	 * Cut value of each polygon of m_isocurves, indexed by polygon number.
	 */
	protected PdVector			m_isocurveValue;

	protected PgPolygonSet		m_irrIsocurves;
	
	protected PdVector			m_irrIsocurveValue;
	


	
	
	/**
	 * Stores per vertex 1 minus half the number of sign changes of f around its link and returns
	 * how many vertices get a nonzero value. On a closed link a regular vertex shows 2 changes
	 * (index 0), a minimum or maximum none (index 1), a simple saddle 4 (index -1). Vertices that
	 * belong to no element are left untouched in indices.
	 */
	public static int getVertexIndicesOfMorseFunction(PgElementSet elementSet, PdVector func, PiVector indices) {
		PiVector[] fac = elementSet.getElements();
		PdVector[] ve = elementSet.getVertices();
		int crossCount;
		boolean orientationsUp, currentUp;

		PgVertexStar star = new PgVertexStar();

		int numIrregular = 0;

		int num = elementSet.getNumElements();
		int numVert = elementSet.getNumVertices();

		// indices is only grown here, never shrunk.
		if (indices.getSize() < numVert) {
			indices.setSize(numVert);
		}

		for (int i = 0; i < numVert; i++) {

			// Tag 0 marks vertices already classified, so a vertex shared by several elements is
			// handled once; the tags are cleared again before returning.
			ve[i].clearTag(0);

		}

		for (int e = 0; e < num; e++) {

			for (int v = 0; v < 3; v++) {

				if (!ve[fac[e].m_data[v]].hasTag(0)) {

					ve[fac[e].m_data[v]].setTag(0);

					int center = fac[e].m_data[v];

					star.makeVertexStar(elementSet, center, e);

					crossCount = 0;

					PiVector vs = star.getLink();
					int n = vs.getSize();

					// count sign changes of (f - f(center)) around the link, ties broken by index
					if (func.m_data[vs.m_data[n - 1]] > func.m_data[center]
						|| func.m_data[vs.m_data[n - 1]] == func.m_data[center] && vs.m_data[n - 1] > center) {

						orientationsUp = true;

					} else {

						orientationsUp = false;

					}

					// Since the loop starts from the last link vertex, the first comparison covers
					// the step from last back to first, so changes are counted around the whole
					// cycle.
					for (int i = 0; i < n; i++) {

						if (func.m_data[vs.m_data[i]] > func.m_data[center]
							|| func.m_data[vs.m_data[i]] == func.m_data[center] && vs.m_data[i] > center) {

							currentUp = true;

						} else {

							currentUp = false;

						}

						if (orientationsUp != currentUp) {
							crossCount++;

						}

						orientationsUp = currentUp;
					}

					// A boundary vertex has an open link path, so the wrap-around change is taken
					// back out and the count doubled, making the index 1 minus the changes along
					// the path: one change gives 0, none gives 1.
					if (!star.isClosed()) {

						if (func.m_data[vs.m_data[n - 1]] > func.m_data[center]
							|| func.m_data[vs.m_data[n - 1]] == func.m_data[center] && vs.m_data[n - 1] > center) {

							orientationsUp = true;

						} else {

							orientationsUp = false;

						}

						if (func.m_data[vs.m_data[0]] > func.m_data[center]
							|| func.m_data[vs.m_data[0]] == func.m_data[center] && vs.m_data[0] > center) {

							currentUp = true;

						} else {

							currentUp = false;

						}

						if (orientationsUp != currentUp) {

							crossCount--;

						}

						crossCount = crossCount * 2;

					}

					// Example: an interior vertex whose link alternates up, down, up, down counts
					// 4 changes and gets 1 - 2 = -1.
					indices.m_data[center] = 1 - crossCount / 2;
					
					if (indices.m_data[center] != 0)
						numIrregular++;

					crossCount = 0;
				}

			}

		}

		for (int i = 0; i < numVert; i++) {

			ve[i].clearTag(0);

		}
		return numIrregular;
	}
	
	

	public void setHeightFunction() {

		setHeightFunction(new PdVector(0.0, 0.0, 1.0));

	}

	/**
	 * Each value is the dot product of the vertex with dir, so the length of dir scales all
	 * values; update(m_func) then resets the sliders and rebuilds the Reeb levels.
	 */
	public void setHeightFunction(PdVector dir) {

		int numVert = m_geom.getNumVertices();
		PdVector[] vert = m_geom.getVertices();

		// The vector is reallocated when its size differs from the number of vertices.
		if (m_func == null || m_func.getSize() != numVert) {
			m_func = new PdVector(numVert);
		}

		for (int i = 0; i < numVert; i++) {
			m_func.m_data[i] = PdVector.dot(vert[i], dir);
		}

		update(m_func);

	}

	/**
	 * Fills intervalPartition, elemToReeb, reebPoints, reebParents and reebChildren from m_func;
	 * needs m_geom and m_func to be set and indexed alike.
	 */
	protected void makeReebGraph() {

		PiVector[] fac = m_geom.getElements();
		int numFac = m_geom.getNumElements();

		PiVector irrVert = getIrregularVerticesOfMorseFunction(m_geom, m_func);

		double intervalPoint = Double.NEGATIVE_INFINITY;

		int counter = 0;

		// irrVert is ordered by value, so a value that differs from its predecessor is new; this
		// first pass only counts distinct values to size the array.
		for (int i = 0; i < irrVert.getSize(); i++) {
			if (m_func.m_data[irrVert.m_data[i]] != intervalPoint) {
				counter++;
			}
			intervalPoint = m_func.m_data[irrVert.m_data[i]];
		}

		intervalPartition = new double[counter];

		int v = 0;

		intervalPoint = Double.NEGATIVE_INFINITY;

		for (int i = 0; i < irrVert.getSize(); i++) {
			if (m_func.m_data[irrVert.m_data[i]] != intervalPoint) {
				intervalPartition[v] = m_func.m_data[irrVert.m_data[i]];
				v++;
			}
			intervalPoint = m_func.m_data[irrVert.m_data[i]];
		}

		elemToReeb = new PiVector[numFac];

		// even Reeb levels are critical values, odd levels the open intervals between them
		for (int f = 0; f < numFac; f++) {

			double min = m_func.m_data[fac[f].m_data[0]];
			double max = min;

			for (int k = 1; k < 3; k++) {
				if (m_func.m_data[fac[f].m_data[k]] < min) {
					min = m_func.m_data[fac[f].m_data[k]];
				}
				if (m_func.m_data[fac[f].m_data[k]] > max) {
					max = m_func.m_data[fac[f].m_data[k]];
				}
			}

			// The first partition value not below min gives the start level; a minimum strictly
			// between values k-1 and k starts at odd level 2k-1. Both scans assume the element
			// range lies within the partition range. Example: partition 0, 1, 2 and vertex values
			// 0.5, 1, 1.5 give levels 1 to 3 and the vector 1, 3, -1, -1, -1.
			int minIndex = 0;

			while (min > intervalPartition[minIndex]) {
				minIndex++;
			}

			int minReebIndex;

			if (min == intervalPartition[minIndex]) {

				minReebIndex = 2 * minIndex;

			} else {

				minReebIndex = 2 * minIndex - 1;

			}

			int maxIndex = intervalPartition.length - 1;

			while (max < intervalPartition[maxIndex]) {
				maxIndex--;
			}

			int maxReebIndex;

			if (max == intervalPartition[maxIndex]) {

				maxReebIndex = 2 * maxIndex;

			} else {

				maxReebIndex = 2 * maxIndex + 1;

			}

			elemToReeb[f] = new PiVector(maxReebIndex - minReebIndex + 3);

			elemToReeb[f].m_data[0] = minReebIndex;
			elemToReeb[f].m_data[1] = maxReebIndex;

			for (int j = 2; j < elemToReeb[f].m_data.length; j++) {
				elemToReeb[f].m_data[j] = -1;
			}

		}

		// n critical values give 2n - 1 levels.
		reebPoints = new PiVector(intervalPartition.length * 2 - 1);

		for (int i = 0; i < reebPoints.m_data.length; i++) {
			reebPoints.m_data[i] = 0;
		}

		// stack of (element, opposite local vertex) pairs for the flood fill
		PiVector controlVector = new PiVector(Math.max(numFac / 32, 20));

		// neighbours[f].m_data[i] is the element across the edge opposite local vertex i, or -1 on
		// the boundary.
		PiVector[] neighbours = m_geom.getNeighbours();
		int queuePos = 0;

		for (int f = 0; f < numFac; f++) {
			for (int n = 2; n < elemToReeb[f].m_data.length; n++) {
				if (elemToReeb[f].m_data[n] == -1) {

					// An entry still at -1 starts a new component: it takes the next slot of its
					// level, and the flood below spreads that slot to every element connected to
					// it at that level.
					int reebIndex = elemToReeb[f].m_data[0] + n - 2;
					double lower = intervalPartition[reebIndex / 2];
					double upper;
					if (reebIndex % 2 == 0) {
						upper = lower;
					} else {
						upper = intervalPartition[reebIndex / 2 + 1];
					}

					int reebSlot = reebPoints.m_data[reebIndex];
					elemToReeb[f].m_data[n] = reebSlot;
					reebPoints.m_data[reebIndex]++;

					for (int i = 0; i < 3; i++) {

						if (neighbours[f].m_data[i] != -1) {

							int minIndex = fac[f].m_data[(i + 1) % 3];
							int maxIndex = fac[f].m_data[(i + 2) % 3];

							if (m_func.m_data[minIndex] > m_func.m_data[maxIndex]) {

								int helpIndex = minIndex;
								minIndex = maxIndex;
								maxIndex = helpIndex;

							}

							// Odd level: the shared edge must reach into the open interval, by
							// crossing a bound, having an endpoint strictly inside, or spanning
							// exactly from lower to upper. Even level: the edge's closed range
							// must contain the value. An edge that only touches one bound at an
							// endpoint does not connect across an odd level.
							boolean connectionPossible = false;

							if (reebIndex % 2 == 1
								&& (m_func.m_data[minIndex] < lower && m_func.m_data[maxIndex] > lower
									|| m_func.m_data[minIndex] < upper && m_func.m_data[maxIndex] > upper
									|| m_func.m_data[minIndex] > lower && m_func.m_data[minIndex] < upper
									|| m_func.m_data[maxIndex] > lower && m_func.m_data[maxIndex] < upper
									|| (m_func.m_data[minIndex] == lower || m_func.m_data[minIndex] == upper)
										&& (m_func.m_data[maxIndex] == lower || m_func.m_data[maxIndex] == upper)
										&& m_func.m_data[minIndex] != m_func.m_data[maxIndex])
							
								|| reebIndex % 2 == 0
									&& (lower >= m_func.m_data[minIndex] && lower <= m_func.m_data[maxIndex])) {
								connectionPossible = true;
							}

							if (connectionPossible) {

								// Turns the global level into the neighbour's entry position; the
								// neighbour holds both edge vertices, so its range covers this
								// level.
								int neighbourVector = reebIndex + 2 - elemToReeb[neighbours[f].m_data[i]].m_data[0];

								if (elemToReeb[neighbours[f].m_data[i]].m_data[neighbourVector] == -1) {

									elemToReeb[neighbours[f].m_data[i]].m_data[neighbourVector] = reebSlot;

									// Doubles the stack before the two entries of a pair are
									// pushed.
									if (controlVector.getSize() <= queuePos + 1) {
										controlVector.setSize(queuePos * 2);
									}

									controlVector.setEntry(queuePos, neighbours[f].m_data[i]);
									queuePos++;
									// The second entry records which edge of the neighbour was
									// crossed, so the pop loop does not test it again.
									controlVector.setEntry(queuePos, m_geom.getOppVertexLocInd(f, i));
									queuePos++;

								}
							}
						}
					}
					// Pops pairs last in, first out; only entries still at -1 are pushed, so each
					// element enters at most once per component and the loop ends.
					while (queuePos > 1) {
						queuePos--;
						int neighbourIndex = controlVector.m_data[queuePos];
						queuePos--;
						int neighbourFac = controlVector.m_data[queuePos];

						// Visits the two edges other than the one the flood came through.
						for (int i = (neighbourIndex + 1) % 3; i != neighbourIndex; i = (i + 1) % 3) {

							if (neighbours[neighbourFac].m_data[i] != -1) {

								int minIndex = fac[neighbourFac].m_data[(i + 1) % 3];
								int maxIndex = fac[neighbourFac].m_data[(i + 2) % 3];

								if (m_func.m_data[minIndex] > m_func.m_data[maxIndex]) {

									int helpIndex = minIndex;
									minIndex = maxIndex;
									maxIndex = helpIndex;

								}

								boolean connectionPossible = false;

								if (reebIndex % 2 == 1
									&& (m_func.m_data[minIndex] < lower && m_func.m_data[maxIndex] > lower
										|| m_func.m_data[minIndex] < upper && m_func.m_data[maxIndex] > upper
										|| m_func.m_data[minIndex] > lower && m_func.m_data[minIndex] < upper
										|| m_func.m_data[maxIndex] > lower && m_func.m_data[maxIndex] < upper
										|| (m_func.m_data[minIndex] == lower || m_func.m_data[minIndex] == upper)
											&& (m_func.m_data[maxIndex] == lower || m_func.m_data[maxIndex] == upper)
											&& m_func.m_data[minIndex] != m_func.m_data[maxIndex])
								
									|| reebIndex % 2 == 0
										&& (lower >= m_func.m_data[minIndex] && lower <= m_func.m_data[maxIndex])) {
									connectionPossible = true;
								}

								if (connectionPossible) {

									int neighbourVector = reebIndex + 2
										- elemToReeb[neighbours[neighbourFac].m_data[i]].m_data[0];

									if (elemToReeb[neighbours[neighbourFac].m_data[i]].m_data[neighbourVector] == -1) {

										elemToReeb[neighbours[neighbourFac].m_data[i]].m_data[neighbourVector] = reebSlot;

										if (controlVector.getSize() <= queuePos + 1) {
											controlVector.setSize(queuePos * 2);
										}

										controlVector.setEntry(queuePos, neighbours[neighbourFac].m_data[i]);
										queuePos++;
										controlVector.setEntry(queuePos, m_geom.getOppVertexLocInd(neighbourFac, i));
										queuePos++;

									}
								}
							}
						}
					}
				}
			}
		}


		int numReeb = reebPoints.getSize();

		reebParents = new PiVector[numReeb][];
		reebChildren = new PiVector[numReeb][];

		for (int r = 0; r < numReeb; r++) {
			// Each level gets one entry more than its slot count; that extra entry stays empty,
			// since slots only run from 0 to count - 1.
			reebParents[r] = new PiVector[reebPoints.m_data[r] + 1];
			reebChildren[r] = new PiVector[reebPoints.m_data[r] + 1];

			for (int i = 0; i < reebPoints.m_data[r] + 1; i++) {
				reebChildren[r][i] = new PiVector(0);
				reebParents[r][i] = new PiVector(0);
			}

		}

		int slot;
		int nextSlot;

		boolean skip = false;

		for (int f = 0; f < numFac; f++) {

			int facLen = elemToReeb[f].getSize();

			// Links each pair of adjacent levels an element spans: the lower slot gets the upper
			// one as parent and the upper slot the lower one as child; the linear scans drop links
			// already added by other elements of the same components.
			for (int n = 2; n < facLen - 1; n++) {

				slot = elemToReeb[f].m_data[n];
				nextSlot = elemToReeb[f].m_data[n + 1];

				int reebVector = n - 2 + elemToReeb[f].m_data[0];

				int nextVectorLen = reebParents[reebVector][slot].getSize();

				for (int i = 0; i < nextVectorLen; i++) {

					if (reebParents[reebVector][slot].m_data[i] == nextSlot) {

						skip = true;
					}
				}
				if (!skip) {
					reebParents[reebVector][slot].addEntry(nextSlot);
				}

				skip = false;

				reebVector++;

				nextVectorLen = reebChildren[reebVector][nextSlot].getSize();

				for (int i = 0; i < nextVectorLen; i++) {

					if (reebChildren[reebVector][nextSlot].m_data[i] == slot) {

						skip = true;
					}
				}
				if (!skip) {
					reebChildren[reebVector][nextSlot].addEntry(slot);
				}

				skip = false;

			}
		}

	}

	/**
	 * true labels each vertex with its function value, false with its index; labels are switched
	 * on in both cases.
	 */
	protected void showFunctionAsVertexLabels(boolean state) {
		int numVert = m_geom.getNumVertices();
		PdVector[] vert = m_geom.getVertices();

		if (state) {
			for (int i = 0; i < numVert; i++) {
				vert[i].setName(Double.toString(m_func.m_data[i]));
			}
		} else {
			for (int i = 0; i < numVert; i++) {
				vert[i].setName(Integer.toString(i));
			}

		}

		m_geom.showVertices(state);
		m_geom.showVertexLabels(true);
	}

	/**
	 * update compares incoming events against the function and the two sliders created here.
	 */
	public PwReeb() {
		super(PsConfig.getMessage(48010));
		m_function = new PuFunction(3, 1);
		m_function.setParent(this);
		m_function.setName(PsConfig.getMessage(45038));
		m_val = new PuDouble(PsConfig.getMessage(54136), this);
		m_discr = new PuDouble(PsConfig.getMessage(54137), this);

		// init runs only for this exact class.
		if (getClass() == PwReeb.class)
			init();
	}

	/**
	 * Returns the vertices with nonzero index ordered by function value; makeReebGraph depends on
	 * this order.
	 */
	public static PiVector getIrregularVerticesOfMorseFunction(PgElementSet elementSet, PdVector func) {
		int numVert = elementSet.getNumVertices();

		PiVector indices = new PiVector(numVert);
		PiVector irregVert;

		int count = 0;

		count = getVertexIndicesOfMorseFunction(elementSet, func, indices);
		irregVert = new PiVector(count);

		PdVector funcVal = new PdVector(count);

		count = 0;
		for (int i = 0; i < numVert; i++) {
			if (indices.m_data[i] != 0) {
				irregVert.m_data[count] = i;
				funcVal.m_data[count] = func.m_data[i];
				count++;
			}
		}


		// help keeps the original vertex order; heapsort fills indir with positions of funcVal in
		// ascending order, which then reorder the vertices. Example: values 3, 1, 2 at vertices 7,
		// 4, 9 give 4, 9, 7.
		int[] indir = new int[count];
		int[] help = new int[count];

		for (int i = 0; i < count; i++) {
			help[i] = irregVert.m_data[i];
		}

		PuMath.heapsort(count, funcVal.m_data, indir);

		for (int i = 0; i < count; i++) {
			irregVert.m_data[i] = help[indir[i]];
		}

		return irregVert;

	}

	public boolean update(Object event) {

		if (event == m_function) {

			setPuFunction();

		} else if (event == m_func) {


			// m_val spans the function range and m_discr runs from 1% to half of it; example:
			// range 0 to 10 lets the spacing run from 0.1 to 5.
			double min = m_func.m_data[0];
			double max = min;

			int n = m_func.getSize();

			for (int i = 1; i < n; i++) {

				if (m_func.m_data[i] > max) {

					max = m_func.m_data[i];

				}

				if (m_func.m_data[i] < min) {

					min = m_func.m_data[i];

				}
			}

			m_val.setBounds(min, max, (max - min) / 100, (max - min) / 25);

			m_discr.setBounds((max - min) / 100, (max - min) / 2, (max - min) / 100, (max - min) / 25);

			makeReebGraph();

			m_val.update(m_val);
			m_discr.update(m_discr);

		} else if (event == m_val) {

			PdVector cuts = null;



			switch (m_showCurves) {

				case 1 :

					double min = m_val.getMin();
					double discr = m_discr.getValue();
					// Curves are spaced by discr from the minimum, and the last lies exactly on
					// the slider value. Example: min 0, value 1.2, discr 0.5 give ceil(2.4) + 1 =
					// 4 cuts: 0, 0.5, 1.0, 1.2.
					int curvesToCompute = (int) Math.ceil((m_val.getValue() - min) / discr) + 1;

					if (curvesToCompute >= 0) {

						cuts = new PdVector(curvesToCompute);

						for (int i = 0; i < curvesToCompute - 1; i++) {

							cuts.m_data[i] = min + i * discr;

						}

						cuts.m_data[curvesToCompute - 1] = m_val.getValue();

					}

					break;

				case 2 :

					double max = m_val.getMax();
					discr = m_discr.getValue();
					// The first cut is the slider value and later ones are counted back from the
					// maximum. Example: max 2, value 1.2, discr 0.5 give ceil(1.6) = 2 cuts: 1.2
					// and 2 - 0.5 = 1.5.
					curvesToCompute = Math.max(1, (int) Math.ceil((max - m_val.getValue()) / discr));

					if (curvesToCompute >= 0) {

						cuts = new PdVector(curvesToCompute);

						for (int i = 1; i < curvesToCompute; i++) {

							cuts.m_data[i] = max - (curvesToCompute - i) * discr;

						}

						cuts.m_data[0] = m_val.getValue();

					}

					break;

				case 3 :

					min = m_val.getMin();
					discr = m_discr.getValue();
					// Same spacing as mode 1 over the whole range, with the last cut on the
					// maximum.
					curvesToCompute = (int) Math.ceil((m_val.getMax() - min) / discr) + 1;

					if (curvesToCompute >= 0) {

						cuts = new PdVector(curvesToCompute);

						for (int i = 0; i < curvesToCompute - 1; i++) {

							cuts.m_data[i] = min + i * discr;

						}

						cuts.m_data[curvesToCompute - 1] = m_val.getMax();

					}

					break;

				default :
					cuts = new PdVector(1);
					cuts.m_data[0] = m_val.getValue();
			}



			// cuts must be ascending, because makeIsocurves looks up cut positions with a binary
			// search.
			makeIsocurves(cuts, m_isocurves, m_isocurveValue);

			if (!m_isocurves.isVisible()) {

				m_isocurves.setVisible(true);
				m_isocurves.update(m_isocurves);

			}

		} else if (event == m_discr) {

			// A new spacing recomputes the curves through the m_val branch.
			update(m_val);

		} else {
			return super.update(event);
		}
		return true;
	}

	protected void showVerticesWithValue(double value) {

		m_vertWithValue = new PgPointSet(3);

		int numVert = m_geom.getNumVertices();

		m_vertWithValue.setNumVertices(numVert);
		m_vertWithValue.setNumVertices(0);

		for (int i = 0; i < numVert; i++) {

		}

	}

	/**
	 * Also creates the isocurve and irregular-vertex sets, so it must precede the update, show and
	 * isocurve methods.
	 */
	public void setGeometry(PgElementSet geom) {

		super.setGeometry(geom);
		this.m_geom = geom;

		if (m_geom.getDimOfElements() != 3) {

			PgElementSet.triangulate(m_geom);

		}

		m_geom.setTransparency(0.8);
		m_geom.showTransparency(true);

		m_geom.update(m_geom);

		m_isocurves = new PgPolygonSet(m_geom.getDimOfVertices());
		m_isocurves.setName(PsConfig.getMessage(45039) + " " + this.m_geom.getName());
		m_isocurveValue = new PdVector(0);
		m_irrIsocurves = new PgPolygonSet(m_geom.getDimOfVertices());
		m_irrIsocurves.setName(PsConfig.getMessage(45040));
		m_irrIsocurves.setGlobalPolygonColor(Color.red);
		m_irrIsocurves.showVertices(false);
		m_irrIsocurveValue = new PdVector(0);
		m_irrVert = new PgPointSet(m_geom.getDimOfVertices());
		m_irrVert.setName("Irregular Vertices of " + m_geom.getName());

	}

	/**
	 * Binary search in an ascending vector over [start, end]; start and end are used only when
	 * they lie inside the vector. Returns -1 when val is outside the values at the two ends of
	 * that range.
	 */
	public static int getIndexOfValueInOrderedVector(PdVector pdV, double val, int start, int end) {

		int high = pdV.getSize() - 1;
		int low = 0;

		if (start > low && start <= high) {
			low = start;
		}

		if (end >= low && end < high) {
			high = end;
		}

		if (val < pdV.m_data[low]) {

			return -1;

		} else if (val > pdV.m_data[high]) {

			return -1;

		} else {

			int numToCheck = high - low;
			int index = low + numToCheck / 2;

			// Narrows the range until low and high are adjacent, then returns the first index
			// whose value is at least val. Example: values 0, 1, 2, 3 and val 1.5 end with low 1
			// and high 2, and 2 is returned.
			while (high - low > 1) {
				numToCheck = high - low;
				index = low + numToCheck / 2;

				if (val > pdV.m_data[index]) {
					low = index;

				} else {
					high = index;
				}

			}
			if (pdV.m_data[low] >= val) {
				return low;

			} else {
				return high;
			}

		}

	}

	/**
	 * Shows each irregular vertex labelled by its index and reports the index sum; for a closed
	 * triangulated surface that sum equals its Euler characteristic.
	 */
	protected void showIrrVertices() {

		PiVector indices = new PiVector(m_geom.getNumVertices());
		getVertexIndicesOfMorseFunction(m_geom, m_func, indices);
		int indexSum = 0;

		PiVector irrVert = getIrregularVerticesOfMorseFunction(m_geom, m_func);

		int n = irrVert.getSize();

		PdVector[] vert = m_geom.getVertices();

		m_irrVert.setNumVertices(n);

		for (int i = 0; i < n; i++) {
			m_irrVert.setVertex(i, vert[irrVert.m_data[i]]);
			m_irrVert.getVertex(i).setName(Integer.toString(indices.m_data[irrVert.m_data[i]]));
			indexSum += indices.m_data[irrVert.m_data[i]];
		}

		m_irrVert.showVertexLabels(true);
		m_irrVert.showVertices(true);

		if (m_display != null) {
			m_display.addGeometry(m_irrVert);
		}

		m_irrVert.update(m_irrVert);

		if (m_display != null) {
			m_display.update(m_display);
		}

		PsDebug.message("The sum of the indices of all irrgular vertices of the current function on "
			+ m_geom.getName()
			+ " is: "
			+ indexSum);

	}

	/**
	 * Evaluates function 0 of the expression at each vertex's coordinates, then runs the same
	 * update path as the other setters.
	 */
	private void setPuFunction() {

		int numVert = m_geom.getNumVertices();
		PdVector[] vert = m_geom.getVertices();

		if (m_func == null || m_func.m_data.length != numVert) {
			m_func = new PdVector(numVert);
		}

		for (int i = 0; i < numVert; i++) {

			m_func.m_data[i] = m_function.eval(0, vert[i].m_data);

		}

		update(m_func);

	}

	/**
	 * Takes the integer Dijkstra distances from the source vertices as function values.
	 */
	public void setDijkstraDistanceFunction(PiVector source) {

		PiVector dijkstra = PwGeodesic.getDijkstraDistance(m_geom, source);

		int numVert = m_geom.getNumVertices();

		if (m_func == null || m_func.getSize() != numVert) {
			m_func = new PdVector(numVert);
		}

		for (int i = 0; i < numVert; i++) {

			m_func.m_data[i] = (double) dijkstra.m_data[i];

		}

		update(m_func);

	}

	/**
	 * Stores the given vector itself and starts no update; computeReebGraph must be called to use
	 * it.
	 */
	public void setFunction(PdVector newf) {

		if (newf == null || (m_geom != null && newf.getSize() < m_geom.getNumVertices())) {

			PsDebug.warning("Cannot set function. Given PdVector either is null or does not contain enough elements.");
			return;

		}

		m_func = newf;

	}

	/**
	 * Ignores its argument and returns the internal vector, so changes to it affect later
	 * computations.
	 */
	public PdVector getFunction(PdVector dummy) {

		return m_func;

	}

	/**
	 * Returns null with a warning when geometry or function is missing; otherwise rebuilds and
	 * displays the graph.
	 */
	public PgPolygonSet computeReebGraph() {

		if (m_geom == null) {

			PsDebug.warning("Cannot compute Reeb graph. No geom set. Use method setGeometry(PgElementSet) for this.");
			return null;

		}

		if (m_func == null) {

			PsDebug.warning("Cannot compute Reeb graph. No function set. Use setHeightFunction, set DijstraFunction or setFunction/getFunction for this.");
			return null;
		}

		makeReebGraph();
		showReebGraph();

		return m_graph;

	}

	protected void showReebGraph() {

		int last = 0;
		int old = 0;

		int levels = reebPoints.getSize();

		int[] slot = new int[levels];

		// slot holds the first graph vertex of each level. Example: counts 1, 2, 1 give offsets 0,
		// 1, 3 and four graph vertices.
		for (int i = 0; i < levels; i++) {
			slot[i] = last;
			last += reebPoints.m_data[i];
		}

		if (m_graph == null) {
			m_graph = new PgPolygonSet(m_geom.getDimOfVertices());
			m_graph.setName(PsConfig.getMessage(45041) + " " + m_geom.getName());
			m_graph.setGlobalPolygonColor(Color.green);
		}

		m_graph.setNumVertices(last);
		PdVector[] reeb = m_graph.getVertices();
		PdVector.setConstant(reeb, 0.);

		PiVector[] fac = m_geom.getElements();
		PdVector[] vert = m_geom.getVertices();
		int numFac = m_geom.getNumElements();

		int[] cnt = new int[last];

		for (int i = 0; i < cnt.length; i++) {
			cnt[i] = 0;
		}

		// each Reeb node is placed at the centroid of the vertices of its elements
		for (int f = 0; f < numFac; f++) {

			int facLen = elemToReeb[f].getSize();

			for (int n = 2; n < facLen; n++) {
				// Each element adds its three vertices to the node of every level it spans, so cnt
				// grows by three per element and the division below yields the mean of those
				// vertices.
				int curr = slot[elemToReeb[f].m_data[0] + n - 2] + elemToReeb[f].m_data[n];

				reeb[curr].add(vert[fac[f].m_data[0]]);

				cnt[curr]++;

				reeb[curr].add(vert[fac[f].m_data[1]]);

				cnt[curr]++;

				reeb[curr].add(vert[fac[f].m_data[2]]);

				cnt[curr]++;

			}

		}

		for (int i = 0; i < cnt.length; i++) {

			// Every slot was created by some element, so no count is zero.
			reeb[i].multScalar(1 / ((double) cnt[i]));

		}


		m_graph.setNumPolygons(2 * last);
		m_graph.setNumPolygons(0);

		// Edges are drawn upward from parents only; the top level has no level above it.
		for (int l = 0; l < reebParents.length - 1; l++) {
			for (int p = 0; p < reebParents[l].length; p++) {
				int i = slot[l] + p;

				int nextLen = reebParents[l][p].getSize();

				for (int n = 0; n < nextLen; n++) {

					int j = slot[l + 1] + reebParents[l][p].m_data[n];

					m_graph.addPolygon(new PiVector(i, j));

				}
			}
		}

		if (m_display != null) {
			m_display.addGeometry(m_graph);
		}

		m_graph.update(m_graph);

		if (m_display != null) {
			m_display.update(m_display);
		}

	}

	public void init() {
		super.init();

		// Starts with the expression "u" and a default spacing of 0.5 within 0 to 10.
		m_function.setExpression(m_defFunc, 0);

		m_val.init();
		m_discr.setDefBounds(0, 10, 0.1, 1);
		m_discr.setDefValue(0.5);
		m_discr.init();

	}

	protected void makeIsocurves(
		PdVector cuts,
		PgPolygonSet curves,
		PdVector curvesVal) {

		// Each triangle adds its own copies of curve endpoints; PwCleanMesh then works on the
		// result with a tolerance of 1e-10.
		makeIsocurves(m_geom, cuts, curves, curvesVal, m_func);

		PwCleanMesh.identifyVertices(curves, 1e-10);
		PwCleanMesh.joinPolygons(curves);

		if (m_display != null) {
			m_display.addGeometry(curves);
		}

		curves.update(curves);

	}

	/**
	 * Appends one polygon per triangle and cut value into curves and writes that cut into
	 * curvesVal at the polygon's index. Cuts must be ascending; meshes that are not triangles are
	 * ignored.
	 */
	public static void makeIsocurves(
		final PgElementSet actGeom,
		PdVector cuts,
		PgPolygonSet curves,
		PdVector curvesVal,
		PdVector func) {

		if (actGeom.getDimOfElements() != 3)
			return;


		final PiVector[] dom = actGeom.getElements();
		final PdVector[] ver = actGeom.getVertices();

		if (curves == null)
			return;

		// Pre-sizes storage from the cut count; the counts are then reset to zero so polygons and
		// vertices are appended from the start.
		if (curves.getNumPolygons() < 2 * cuts.getSize()) {
			curves.setNumPolygons(4 * cuts.getSize());
		}

		if (curves.getNumVertices() < 4 * cuts.getSize()) {
			curves.setNumVertices(8 * cuts.getSize());
		}

		curves.setNumPolygons(0);
		curves.setNumVertices(0);
		if (curvesVal == null)
			return;
		if (curvesVal.getSize() != curves.getMaxNumPolygons()) {
			curvesVal.setSize(curves.getMaxNumPolygons());
		}

		final int num = actGeom.getNumElements();
		final PiVector ivec = new PiVector(2);
		final int[] vpos = new int[3];

		int lM, llM, ul, mu, ml, sc;
		double s1, t1;

		for (int f = 0; f < num; ++f) {

			// Finds the local indices of the lowest (lM) and highest (llM) vertex; ul only serves
			// as the loop counter here.
			lM = 0;
			llM = 2;
			ul = 1;
			do {
				if (func.m_data[dom[f].m_data[2 - ul]]
					> func.m_data[dom[f].m_data[llM]])
					llM = 2 - ul;
				if (func.m_data[dom[f].m_data[ul]]
					< func.m_data[dom[f].m_data[lM]])
					lM = ul;
			} while (++ul < 3);

			// Triangles entirely below the first or above the last cut carry no curve.
			if (func.m_data[dom[f].m_data[lM]] > cuts.getLastEntry()
				|| func.m_data[dom[f].m_data[llM]] < cuts.getFirstEntry())
				continue;

			ml = getIndexOfValueInOrderedVector(
				cuts,
				func.m_data[dom[f].m_data[lM]],
				0,
				cuts.getSize() - 1);
			ul = getIndexOfValueInOrderedVector(
				cuts,
				func.m_data[dom[f].m_data[llM]],
				0,
				cuts.getSize() - 1);

			// ml is the first cut at or above the minimum, or 0 when the minimum is below all
			// cuts; after the check below ul is the last cut not above the maximum. So every cut
			// from ml to ul lies within the triangle's range.
			if (ml == -1)
				ml = 0;
			if (ul == -1)
				ul = cuts.getSize() - 1;

			if (func.m_data[dom[f].m_data[llM]] < cuts.m_data[ul])
				ul--;

			// Doubles capacity and restores the counts, making room for up to one polygon and two
			// vertices per cut.
			if (curves.getMaxNumPolygons() < curves.getNumPolygons() + ul - ml + 1) {
				sc = curves.getNumPolygons();
				curves.setNumPolygons(2 * curves.getMaxNumPolygons());
				curves.setNumPolygons(sc);
			}
			if (curves.getMaxNumVertices()
				< curves.getNumVertices() + (ul - ml + 1) * 2) {
				sc = curves.getNumVertices();
				curves.setNumVertices(2 * curves.getMaxNumVertices());
				curves.setNumVertices(sc);
			}
			if (curvesVal.m_data.length < curves.getMaxNumPolygons())
				curvesVal.setSize(curves.getMaxNumPolygons());

			for (int c = ml; c <= ul; ++c) {

				// Counts the vertices lying exactly on the cut; vpos keeps their local indices.
				sc = 0;
				int k = 0;
				do {
					if (func.m_data[dom[f].m_data[k]] == cuts.m_data[c]) {
						vpos[sc] = k;
						++sc;
					}
				} while (++k < 3);
				// An edge lies on the level and becomes the segment.
				if (sc == 2) {
					k = 0;
					do {
						ivec.m_data[k] = curves.addVertex(ver[dom[f].m_data[vpos[k]]]);
					} while (++k < 2);
					curvesVal.m_data[curves.addPolygon(ivec)] = cuts.m_data[c];
				} else if (sc == 3) {
					ivec.setSize(3);
					k = 0;
					do {
						ivec.m_data[k] = curves.addVertex(ver[dom[f].m_data[k]]);
					} while (++k < 3);
					int poly = curves.addPolygon(ivec);
					curves.setClosed(poly, true);
					curvesVal.m_data[poly] = cuts.m_data[c];
					ivec.setSize(2);
				} else if (sc == 1) {
					int next = dom[f].m_data[(vpos[0] + 1) % 3];
					int prev = dom[f].m_data[(vpos[0] + 2) % 3];
					if ((func.m_data[next] < func.m_data[dom[f].m_data[vpos[0]]]
						&& func.m_data[prev] < func.m_data[dom[f].m_data[vpos[0]]])
						|| (func.m_data[next] > func.m_data[dom[f].m_data[vpos[0]]]
							&& func.m_data[prev] > func.m_data[dom[f].m_data[vpos[0]]])) {
						ivec.setSize(1);
						ivec.m_data[0] = curves.addVertex(ver[dom[f].m_data[vpos[0]]]);
						curvesVal.m_data[curves.addPolygon(ivec)] = cuts.m_data[c];
						ivec.setSize(2);
					} else {
						ivec.m_data[0] = curves.addVertex(ver[dom[f].m_data[vpos[0]]]);
						// Example: f(next) 0, f(prev) 2, cut 0.5 give t1 0.25, that is 0.25 prev
						// plus 0.75 next.
						t1 = (cuts.m_data[c] - func.m_data[next])
							/ (func.m_data[prev] - func.m_data[next]);
						s1 = 1 - t1;
						ivec.m_data[1] =
							curves.addVertex(
								PdVector.blendNew(t1, ver[prev], s1, ver[next]));

						curvesVal.m_data[curves.addPolygon(ivec)] = cuts.m_data[c];

					}
				} else {
					// No vertex on the level: each edge crossing it strictly adds an interpolated
					// point, and exactly two crossings form a segment.
					sc = 0;
					k = 0;
					do {
						mu = (k + 1) % 3;
						if ((func.m_data[dom[f].m_data[k]] < cuts.m_data[c]
							&& func.m_data[dom[f].m_data[mu]] > cuts.m_data[c])
							|| (func.m_data[dom[f].m_data[k]] > cuts.m_data[c]
								&& func.m_data[dom[f].m_data[mu]] < cuts.m_data[c])) {
							t1 = (cuts.m_data[c] - func.m_data[dom[f].m_data[k]])
								/ (func.m_data[dom[f].m_data[mu]]
									- func.m_data[dom[f].m_data[k]]);

							s1 = 1 - t1;
							ivec.m_data[sc] =
								curves.addVertex(
									PdVector.blendNew(
										t1,
										ver[dom[f].m_data[mu]],
										s1,
										ver[dom[f].m_data[k]]));

							++sc;
						}
					} while (++k < 3);

					if (sc == 2) {
						curvesVal.m_data[curves.addPolygon(ivec)] = cuts.m_data[c];
					}
				}
			}
		}
	}

	/**
	 * Removes the added geometries from the display and restores the mesh's transparency from
	 * m_geomSave before the base cancel.
	 */
	public void cancel() {

		if (m_display != null) {
			if (m_graph != null && m_display.containsGeometry(m_graph)) {
				m_display.removeGeometry(m_graph);
			}
			if (m_isocurves != null && m_display.containsGeometry(m_isocurves)) {
				m_display.removeGeometry(m_isocurves);
			}
			if (m_irrIsocurves != null && m_display.containsGeometry(m_irrIsocurves)) {
				m_display.removeGeometry(m_irrIsocurves);
			}
			if (m_irrVert != null && m_display.containsGeometry(m_irrVert)) {
				m_display.removeGeometry(m_irrVert);
			}
			m_display.update(m_display);
		}

		PgPointSet geomSave = (PgElementSet) this.m_geomSave;
		m_geom.showTransparency(geomSave.isShowingTransparency());
		m_geom.setTransparency(geomSave.getTransparency());

		m_geom.update(m_geom);

		super.cancel();

	}

	/**
	 * Copies integer values such as hop distances into a double vector and classifies with those
	 * values.
	 */
	public static int getVertexIndicesOfMorseFunction(
		PgElementSet elementSet,
		PiVector func,
		PiVector indices) {
		PdVector f = new PdVector(func.getSize());
		f.set(func.m_data, 0, func.getSize());
		return getVertexIndicesOfMorseFunction(elementSet, f, indices);
	}
	
}
