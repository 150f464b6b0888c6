/*
 * Builds a sparse, row-per-vertex stiffness matrix for a triangle mesh. The constructor counts how
 * many slots each vertex row needs from its elements and their edge neighbours, then allocates the
 * rows in m_sindx and m_stiff. init then fills the values from cotangents computed by
 * PuVectorGeom.ctg. init depends on that allocation and on the vertex and element counts saved by
 * the constructor, so the constructor must run first. Values are accumulated element by element
 * with +=. Each write finds its slot through the superclass getIndex, given a row vertex and a
 * column vertex.
 */
package jvx.numeric;

import jv.geom.PgElementSet;
import jv.object.PsDebug;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuVectorGeom;

/**
* Class PnStiffDiriNonConforming computes on a triangulation a stiffness matrix
* built from the cotangents of the angles of each triangle and of its edge neighbours.
*/
public class PnStiffDiriNonConforming extends PnStiffMatrix {

    /**
    * Create stiffness matrix.
    * @param af Finite element set.
    */
    public PnStiffDiriNonConforming(PgElementSet af) {
        super(af);

        // bt[e] holds the three vertex indices of element e. nb[e] holds an adjacent element per
        // local index, and a value of -1 or below means no neighbour there.
        PiVector[]      bt = af.getElements(); // Faces.
        PiVector[]      nb = af.getNeighbours(); // Faces.
        int             elem, vert, k;
        int             nop = af.getNumVertices();
        int             noe = af.getNumElements();

        // These sizes are kept so init can detect a mesh whose vertex or element count no longer
        // matches the allocated rows.
        m_nop = nop;
        m_noe = noe;
        // m_snoe[v] becomes the number of slots reserved in row v; m_sindx[v] and m_stiff[v] are
        // later sized to exactly that count.
        m_snoe = new PiVector(m_nop);    // Entries per row.
        m_sindx = new PiVector[m_nop];   // Reserve space for indices.
        m_stiff = new PdVector[m_nop];   // Reserve space for stiffness values.

        // Count number of entries for indices.
        // Indices are ordered by vertex.
        m_snoe.setConstant(0);

        // Counts are raw occurrences, not distinct columns: a column reached from several elements
        // or sides is counted each time. Example: a lone triangle with no neighbours gives each of
        // its vertices 2 here, and 3 after the diagonal pass below.
        for (elem=0; elem<noe; elem++) {
            vert = 0;
            do {
                // Each vertex has double entry for all others.
                m_snoe.m_data[bt[elem].m_data[(vert+1)%3]]++;
                m_snoe.m_data[bt[elem].m_data[(vert+2)%3]]++;
                // When the side at local index vert+1 has a neighbour, the two neighbour vertices
                // at positions one and two after the index from getOppVertexLocInd are also
                // counted.
                if (nb[elem].getEntry((vert + 1) % 3) > -1) {
                    k = bt[nb[elem].getEntry((vert + 1) % 3)].m_data[
                        (af.getOppVertexLocInd(elem, (vert + 1) % 3) + 1) % 3
                        ];
                    m_snoe.m_data[k]++;
                    m_snoe.m_data[bt[nb[elem].getEntry((vert + 1) % 3)].m_data
                        [(af.getOppVertexLocInd(elem, (vert + 1) % 3) + 2) % 3]]++;
                }
                // Same as above for the neighbour at local index vert+2, so each existing
                // neighbour is counted from two of the three passes.
                if (nb[elem].getEntry((vert + 2) % 3) > -1) {
                    k = bt[nb[elem].getEntry((vert + 2) % 3)].m_data[
                        (af.getOppVertexLocInd(elem, (vert + 2) % 3) + 1) % 3
                        ];
                    m_snoe.m_data[k]++;
                    m_snoe.m_data[bt[nb[elem].getEntry((vert + 2) % 3)].m_data
                        [(af.getOppVertexLocInd(elem, (vert + 2) % 3) + 2) % 3]]++;
                }
            } while (++vert < 3);
        }

        // Only vertices used by some element get the extra diagonal slot; unreferenced vertices
        // stay at zero.
        for (elem=0; elem<nop; elem++) {
            if (m_snoe.m_data[elem] > 0)
                // Diagonal elements always belong to nonzero index.
                m_snoe.m_data[elem]++;
        }

        // Allocate field elements.
        for (elem=0; elem<nop; elem++) {
            // Rows with a zero count keep null arrays, which is why init tests m_snoe before
            // touching a row.
            if (m_snoe.m_data[elem] > 0) {
                m_sindx[elem] = new PiVector(m_snoe.m_data[elem]);
                m_stiff[elem] = new PdVector(m_snoe.m_data[elem]);
            }
        }

        // The exact-class test means only direct instances fill values during construction. A
        // subclass instance has a different getClass() and must call init itself once its own
        // setup is done.
        if (getClass() == jvx.numeric.PnStiffDiriNonConforming.class)
            this.init(af);
    }
    /**
    * Initialize Stiffness matrix.
    * @param af Finite element set.
    */
    public void init(PgElementSet af) {
        // super.init() runs even when the guard below returns, so that base work is not skipped by
        // a count mismatch.
        super.init();
        // Only the counts are compared, not the connectivity. A mesh with the same counts but
        // different triangles passes this check, yet its columns may not fit the rows sized at
        // construction.
        if (
            (af.getNumVertices() != m_nop) ||
                (af.getNumElements() != m_noe)
        )

            return;

        // Vertex positions feed the cotangent computations; bt and nb are re-read because init may
        // be called again after the geometry moves.
        PdVector[]      pv = af.getVertices();
        PiVector[]      bt = af.getElements(); // Faces.
        PiVector[]      nb = af.getNeighbours(); // Faces.

        // phase selects which assembly branch runs for every element; it is fixed at phase0 for
        // the whole loop.
        int             phase0 = 0, phase1 = 1, phase2 = 2;
        int             phase = phase0, elem;
        int             nop = af.getNumVertices();
        int             noe = af.getNumElements();

        // Values are accumulated with +=, so every allocated row is reset first; otherwise a
        // second call to init would add onto the previous result.
        for (elem=0; elem<nop; elem++) {
            if (m_snoe.m_data[elem] > 0) {
                m_sindx[elem].setConstant(-1); // Init element indices.
                m_stiff[elem].setConstant(0.0);
            }
        }

        // c and cn alias the arrays of ctg and ctgn, so values written by PuVectorGeom.ctg into c
        // are exactly what ctg.maxAbs() checks.
        PdVector        ctg = new PdVector(3), ctgn = new PdVector(3);
        double[]        c = ctg.m_data, cn = ctgn.m_data;
        double          rp;
        // Keeps the log to one warning per init call, naming only the first element whose
        // cotangents exceed the limit.
        boolean         cond_warning = false;
        // phase is never changed, so only the first branch is taken.
        for (elem = 0; elem < noe; elem++) {
            // Cotangents are computed from the element's three vertex positions in local order 0,
            // 1, 2. Each pair of vertices uses the entry of c for the third vertex.
            if (phase == phase0) {
                // First do the diagonal elements.
                PuVectorGeom.ctg(c, pv[bt[elem].m_data[0]], pv[bt[elem].m_data[1]],
                                 pv[bt[elem].m_data[2]]);
                // A cotangent above 10000 in magnitude trips the warning; the entry is still
                // assembled unchanged.
                if (!cond_warning) {
                    if (ctg.maxAbs() > 10000.0) {
                        cond_warning = true;
                        PsDebug.warning("ctg out of range, first in elem = " + elem);
                    }
                }

                // Contributions to all points from this element.
                m_stiff[bt[elem].m_data[0]].m_data[
                    getIndex(bt[elem].m_data[0], bt[elem].m_data[0])
                    ] += c[1] + c[2];
                // Each diagonal gets the sum of the two cotangent entries belonging to the other
                // vertices, matching the off-diagonal terms subtracted below.
                m_stiff[bt[elem].m_data[1]].m_data[
                    getIndex(bt[elem].m_data[1], bt[elem].m_data[1])
                    ] += c[0] + c[2];
                m_stiff[bt[elem].m_data[2]].m_data[
                    getIndex(bt[elem].m_data[2], bt[elem].m_data[2])
                    ] += c[1] + c[0];

                // Each off-diagonal pair is written into both rows with the same value, so the
                // matrix stays symmetric, and every row gains zero in total. Example: c = (1, 0,
                // 1) adds diagonals 1, 2, 1 and subtracts 1 from pairs (0,1) and (1,2) and 0 from
                // (0,2); the row of vertex 0 then sums to 1 - 1 - 0 = 0.
                m_stiff[bt[elem].m_data[0]].m_data[
                    getIndex(bt[elem].m_data[0], bt[elem].m_data[1])
                    ] -= c[2];
                m_stiff[bt[elem].m_data[1]].m_data[
                    getIndex(bt[elem].m_data[1], bt[elem].m_data[0])
                    ] -= c[2];
                m_stiff[bt[elem].m_data[1]].m_data[
                    getIndex(bt[elem].m_data[1], bt[elem].m_data[2])
                    ] -= c[0];
                m_stiff[bt[elem].m_data[2]].m_data[
                    getIndex(bt[elem].m_data[2], bt[elem].m_data[1])
                    ] -= c[0];
                m_stiff[bt[elem].m_data[2]].m_data[
                    getIndex(bt[elem].m_data[2], bt[elem].m_data[0])
                    ] -= c[1];
                m_stiff[bt[elem].m_data[0]].m_data[
                    getIndex(bt[elem].m_data[0], bt[elem].m_data[2])
                    ] -= c[1];

            } else if (phase == phase1) {
                // Contributions from this element to neighbours.
                PuVectorGeom.ctg(c, pv[bt[elem].m_data[0]], pv[bt[elem].m_data[1]],
                                 pv[bt[elem].m_data[2]]);
                if (!cond_warning) {
                    if (ctg.maxAbs() > 10000.0) {
                        cond_warning = true;
                        PsDebug.warning("ctg out of range, first in elem = " + elem);
                    }
                }

                // Only sides with a neighbour contribute; a side marked -1 adds nothing in this
                // branch.
                int vert = 0;
                do {
                    if (nb[elem].getEntry(vert) != -1) {
                        // rp equals the phase0 diagonal coefficient of vertex vert. The element's
                        // phase0 row for vert is a = (rp, -c[vert+2], -c[vert+1]) on vertices
                        // (vert, vert+1, vert+2).
                        rp = c[(vert+1)%3]+c[(vert+2)%3];
                        // The nine writes from here add the outer product a·aᵀ onto the element's
                        // own 3x3 block. Example: c = (1, 0, 1) and vert = 0 give a = (1, -1, 0),
                        // so the diagonal of vertex 0 gains 1 and pair (0,1) loses 1 in both rows.
                        m_stiff[bt[elem].m_data[vert%3]].m_data[
                            getIndex(bt[elem].m_data[vert%3],bt[elem].m_data[vert%3])
                            ] += rp * rp;
                        m_stiff[bt[elem].m_data[(vert)%3]].m_data[
                            getIndex(bt[elem].m_data[(vert)%3],bt[elem].m_data[(vert+1)%3])
                            ] -= rp * c[(vert+2)%3];
                        m_stiff[bt[elem].m_data[(vert)%3]].m_data[
                            getIndex(bt[elem].m_data[(vert)%3],bt[elem].m_data[(vert+2)%3])
                            ] -= rp * c[(vert+1)%3];
                        // The row of vertex vert+1 gets a[1]·a, with a[1] = -c[vert+2]; its
                        // product with the first entry has the same value as the one written into
                        // row vert just above.
                        m_stiff[bt[elem].m_data[(vert+1)%3]].m_data[
                            getIndex(bt[elem].m_data[(vert+1)%3],bt[elem].m_data[(vert)%3])
                            ] -= c[(vert+2)%3] * rp;
                        m_stiff[bt[elem].m_data[(vert+1)%3]].m_data[
                            getIndex(bt[elem].m_data[(vert+1)%3],bt[elem].m_data[(vert+1)%3])
                            ] += c[(vert+2)%3]*c[(vert+2)%3];
                        m_stiff[bt[elem].m_data[(vert+1)%3]].m_data[
                            getIndex(bt[elem].m_data[(vert+1)%3],bt[elem].m_data[(vert+2)%3])
                            ] += c[(vert+2)%3]*c[(vert+1)%3];
                        // The row of vertex vert+2 gets a[2]·a, with a[2] = -c[vert+1], completing
                        // the symmetric block.
                        m_stiff[bt[elem].m_data[(vert+2)%3]].m_data[
                            getIndex(bt[elem].m_data[(vert+2)%3],bt[elem].m_data[(vert)%3])
                            ] -= c[(vert+1)%3] * rp;
                        m_stiff[bt[elem].m_data[(vert+2)%3]].m_data[
                            getIndex(bt[elem].m_data[(vert+2)%3],bt[elem].m_data[(vert+1)%3])
                            ] += c[(vert+1)%3]*c[(vert+2)%3];
                        m_stiff[bt[elem].m_data[(vert+2)%3]].m_data[
                            getIndex(bt[elem].m_data[(vert+2)%3],bt[elem].m_data[(vert+2)%3])
                            ] += c[(vert+1)%3]*c[(vert+1)%3];

                        // Neighbour element.
                        PuVectorGeom.ctg(cn,
                                         pv[bt[nb[elem].getEntry(vert)].m_data[
                                         (af.getOppVertexLocInd(elem,vert))%3
                                         ]],
                                         pv[bt[nb[elem].getEntry(vert)].m_data[
                                         (af.getOppVertexLocInd(elem,vert)+1)%3
                                         ]],
                                         pv[bt[nb[elem].getEntry(vert)].m_data[
                                         (af.getOppVertexLocInd(elem,vert)+2)%3
                                         ]]);
                        // The neighbour's cotangents are checked against the same limit, and they
                        // share the single warning flag with the element's own.
                        if (!cond_warning) {
                            if (ctgn.maxAbs() > 10000.0) {
                                cond_warning = true;
                                PsDebug.warning("ctg out of range, first in elem = " + elem);
                            }
                        }
                        // rp is reused for the neighbour. With the neighbour's vertices taken as
                        // n0, n1, n2, starting at the index from getOppVertexLocInd, its phase0
                        // row for n0 is b = (cn[1]+cn[2], -cn[2], -cn[1]).
                        rp = cn[1] + cn[2];
                        // The pair (vert, n0) gets the full product a[0]·b[0], and only in row
                        // vert; no mirrored write to row n0 is made in this pass.
                        m_stiff[bt[elem].m_data[(vert)%3]].m_data[
                            getIndex(bt[elem].m_data[(vert)%3],
                                     bt[nb[elem].getEntry(vert)].m_data[(af.getOppVertexLocInd(elem,vert))%3]
                                     )] += rp * (c[(vert+1)%3] + c[(vert+2)%3]);
                        // Each remaining cross pair receives half of a[i]·b[j], written into both
                        // the element row and the neighbour row so those pairs stay symmetric.
                        m_stiff[bt[elem].m_data[(vert)%3]].m_data[
                            getIndex(bt[elem].m_data[(vert)%3],
                                     bt[nb[elem].getEntry(vert)].m_data[(af.getOppVertexLocInd(elem,vert)+1)%3]
                                     )] -= 0.5 * (c[(vert+1)%3] + c[(vert+2)%3]) * cn[2];
                        m_stiff[bt[nb[elem].getEntry(vert)].m_data[(af.getOppVertexLocInd(elem,vert)+1)%3]].m_data[
                            getIndex(bt[nb[elem].getEntry(vert)].m_data[(af.getOppVertexLocInd(elem,vert)+1)%3],
                                     bt[elem].m_data[(vert)%3]
                            )
                            ] -= 0.5 * (c[(vert+1)%3] + c[(vert+2)%3]) * cn[2];
                        m_stiff[bt[elem].m_data[(vert)%3]].m_data[
                            getIndex(bt[elem].m_data[(vert)%3],
                                     bt[nb[elem].getEntry(vert)].m_data[(af.getOppVertexLocInd(elem,vert)+2)%3]
                            )
                            ] -= 0.5 * (c[(vert+1)%3] + c[(vert+2)%3]) * cn[1];
                        m_stiff[bt[nb[elem].getEntry(vert)].m_data[(af.getOppVertexLocInd(elem,vert)+2)%3]].m_data[
                            getIndex(bt[nb[elem].getEntry(vert)].m_data[(af.getOppVertexLocInd(elem,vert)+2)%3],
                                     bt[elem].m_data[(vert)%3]
                            )
                            ] -= 0.5 * (c[(vert+1)%3] + c[(vert+2)%3]) * cn[1];
                        // Cross terms between element vertex vert+1 and n0 use 0.5·b[0]·a[1]; the
                        // next write mirrors the value into row n0.
                        m_stiff[bt[elem].m_data[(vert+1)%3]].m_data[
                            getIndex(bt[elem].m_data[(vert+1)%3],
                                     bt[nb[elem].getEntry(vert)].m_data[(af.getOppVertexLocInd(elem,vert))%3]
                            )
                            ] -= 0.5 * rp * (c[(vert+2)%3]);
                        m_stiff[bt[nb[elem].getEntry(vert)].m_data[(af.getOppVertexLocInd(elem,vert))%3]].m_data[
                            getIndex(bt[nb[elem].getEntry(vert)].m_data[(af.getOppVertexLocInd(elem,vert))%3],
                                     bt[elem].m_data[(vert+1)%3]
                            )
                            ] -= 0.5 * rp * (c[(vert+2)%3]);
                        // Same half-weight pairing for element vertex vert+2 with n0, using a[2] =
                        // -c[vert+1].
                        m_stiff[bt[elem].m_data[(vert+2)%3]].m_data[
                            getIndex(bt[elem].m_data[(vert+2)%3],
                                     bt[nb[elem].getEntry(vert)].m_data[(af.getOppVertexLocInd(elem,vert))%3]
                            )
                            ] -= 0.5 * rp * (c[(vert+1)%3]);
                        m_stiff[bt[nb[elem].getEntry(vert)].m_data[(af.getOppVertexLocInd(elem,vert))%3]].m_data[
                            getIndex(bt[nb[elem].getEntry(vert)].m_data[(af.getOppVertexLocInd(elem,vert))%3],
                                     bt[elem].m_data[(vert+2)%3]
                            )
                            ] -= 0.5 * rp * (c[(vert+1)%3]);
                        // Pairs of vert+1 with n1 and with n2 are products of two negated entries,
                        // so they are added rather than subtracted.
                        m_stiff[bt[elem].m_data[(vert+1)%3]].m_data[
                            getIndex(bt[elem].m_data[(vert+1)%3],
                                     bt[nb[elem].getEntry(vert)].m_data[(af.getOppVertexLocInd(elem,vert)+1)%3]
                            )
                            ] += 0.5 * (c[(vert+2)%3]) * cn[2];
                        m_stiff[bt[nb[elem].getEntry(vert)].m_data[(af.getOppVertexLocInd(elem,vert)+1)%3]].m_data[
                            getIndex(bt[nb[elem].getEntry(vert)].m_data[(af.getOppVertexLocInd(elem,vert)+1)%3],
                                     bt[elem].m_data[(vert+1)%3]
                            )
                            ] += 0.5 * (c[(vert+2)%3]) * cn[2];
                        m_stiff[bt[elem].m_data[(vert+1)%3]].m_data[
                            getIndex(bt[elem].m_data[(vert+1)%3],
                                     bt[nb[elem].getEntry(vert)].m_data[(af.getOppVertexLocInd(elem,vert)+2)%3]
                            )
                            ] += 0.5 * (c[(vert+2)%3]) * cn[1];
                        m_stiff[bt[nb[elem].getEntry(vert)].m_data[(af.getOppVertexLocInd(elem,vert)+2)%3]].m_data[
                            getIndex(bt[nb[elem].getEntry(vert)].m_data[(af.getOppVertexLocInd(elem,vert)+2)%3],
                                     bt[elem].m_data[(vert+1)%3]
                            )
                            ] += 0.5 * (c[(vert+2)%3]) * cn[1];
                        // Pairs of vert+2 with n1 and with n2 follow the same sign rule, using
                        // c[vert+1] in place of c[vert+2].
                        m_stiff[bt[elem].m_data[(vert+2)%3]].m_data[
                            getIndex(bt[elem].m_data[(vert+2)%3],
                                     bt[nb[elem].getEntry(vert)].m_data[(af.getOppVertexLocInd(elem,vert)+1)%3]
                            )
                            ] += 0.5 * c[(vert+1)%3] * cn[2];
                        m_stiff[bt[nb[elem].getEntry(vert)].m_data[(af.getOppVertexLocInd(elem,vert)+1)%3]].m_data[
                            getIndex(bt[nb[elem].getEntry(vert)].m_data[(af.getOppVertexLocInd(elem,vert)+1)%3],
                                     bt[elem].m_data[(vert+2)%3]
                            )
                            ] += 0.5 * c[(vert+1)%3] * cn[2];
                        m_stiff[bt[elem].m_data[(vert+2)%3]].m_data[
                            getIndex(bt[elem].m_data[(vert+2)%3],
                                     bt[nb[elem].getEntry(vert)].m_data[(af.getOppVertexLocInd(elem,vert)+2)%3]
                            )
                            ] += 0.5 * (c[(vert+1)%3]) * cn[1];
                        // This mirrored write closes the 0.5·a·bᵀ cross block for the current side
                        // before vert advances.
                        m_stiff[bt[nb[elem].getEntry(vert)].m_data[(af.getOppVertexLocInd(elem,vert)+2)%3]].m_data[
                            getIndex(bt[nb[elem].getEntry(vert)].m_data[(af.getOppVertexLocInd(elem,vert)+2)%3],
                                     bt[elem].m_data[(vert+2)%3]
                            )
                            ] += 0.5 * (c[(vert+1)%3]) * cn[1];
                    }
                } while(++vert<3);

            } else if (phase == phase2) {
                // Same contributions to neighbours as in phase1.
                PuVectorGeom.ctg(c, pv[bt[elem].m_data[0]], pv[bt[elem].m_data[1]],
                                 pv[bt[elem].m_data[2]]);
                // Cotangents and the warning check repeat exactly as in the branches above, so a
                // switch of phase would not change the limit or the single-warning behaviour.
                if (!cond_warning) {
                    if (ctg.maxAbs() > 10000.0) {
                        cond_warning = true;
                        PsDebug.warning("ctg out of range, first in elem = " + elem);
                    }
                }

                int vert = 0;
                do {
                    // As in phase1, only sides with a neighbour take part, and the test uses != -1
                    // where the constructor tests > -1.
                    if (nb[elem].getEntry(vert) != -1) {
                        // The same vector a = (rp, -c[vert+2], -c[vert+1]) is formed; the writes
                        // below add a·aᵀ to the element's own block.
                        rp = c[(vert+1)%3]+c[(vert+2)%3];
                        m_stiff[bt[elem].m_data[vert%3]].m_data[
                            getIndex(bt[elem].m_data[vert%3],bt[elem].m_data[vert%3])
                            ] += rp * rp;
                        m_stiff[bt[elem].m_data[(vert)%3]].m_data[
                            getIndex(bt[elem].m_data[(vert)%3],bt[elem].m_data[(vert+1)%3])
                            ] -= rp * c[(vert+2)%3];
                        m_stiff[bt[elem].m_data[(vert)%3]].m_data[
                            getIndex(bt[elem].m_data[(vert)%3],bt[elem].m_data[(vert+2)%3])
                            ] -= rp * c[(vert+1)%3];
                        m_stiff[bt[elem].m_data[(vert+1)%3]].m_data[
                            getIndex(bt[elem].m_data[(vert+1)%3],bt[elem].m_data[(vert)%3])
                            ] -= c[(vert+2)%3] * rp;
                        m_stiff[bt[elem].m_data[(vert+1)%3]].m_data[
                            getIndex(bt[elem].m_data[(vert+1)%3],bt[elem].m_data[(vert+1)%3])
                            ] += c[(vert+2)%3]*c[(vert+2)%3];
                        m_stiff[bt[elem].m_data[(vert+1)%3]].m_data[
                            getIndex(bt[elem].m_data[(vert+1)%3],bt[elem].m_data[(vert+2)%3])
                            ] += c[(vert+2)%3]*c[(vert+1)%3];
                        m_stiff[bt[elem].m_data[(vert+2)%3]].m_data[
                            getIndex(bt[elem].m_data[(vert+2)%3],bt[elem].m_data[(vert)%3])
                            ] -= c[(vert+1)%3] * rp;
                        m_stiff[bt[elem].m_data[(vert+2)%3]].m_data[
                            getIndex(bt[elem].m_data[(vert+2)%3],bt[elem].m_data[(vert+1)%3])
                            ] += c[(vert+1)%3]*c[(vert+2)%3];
                        m_stiff[bt[elem].m_data[(vert+2)%3]].m_data[
                            getIndex(bt[elem].m_data[(vert+2)%3],bt[elem].m_data[(vert+2)%3])
                            ] += c[(vert+1)%3]*c[(vert+1)%3];

                        // Neighbour element.
                        PuVectorGeom.ctg(cn,
                                         pv[bt[nb[elem].getEntry(vert)].m_data[
                                         (af.getOppVertexLocInd(elem,vert))%3
                                         ]],
                                         pv[bt[nb[elem].getEntry(vert)].m_data[
                                         (af.getOppVertexLocInd(elem,vert)+1)%3
                                         ]],
                                         pv[bt[nb[elem].getEntry(vert)].m_data[
                                         (af.getOppVertexLocInd(elem,vert)+2)%3
                                         ]]);
                        if (!cond_warning) {
                            if (ctgn.maxAbs() > 10000.0) {
                                cond_warning = true;
                                PsDebug.warning("ctg out of range, first in elem = " + elem);
                            }
                        }
                        // b is rebuilt from the neighbour's cotangents exactly as in phase1, with
                        // rp now holding b[0].
                        rp = cn[1] + cn[2];
                        // Again the full product a[0]·b[0] goes only into row vert; the other
                        // cross pairs below are halved and mirrored.
                        m_stiff[bt[elem].m_data[(vert)%3]].m_data[
                            getIndex(bt[elem].m_data[(vert)%3],
                                     bt[nb[elem].getEntry(vert)].m_data[(af.getOppVertexLocInd(elem,vert))%3]
                                     )] += rp * (c[(vert+1)%3] + c[(vert+2)%3]);
                        m_stiff[bt[elem].m_data[(vert)%3]].m_data[
                            getIndex(bt[elem].m_data[(vert)%3],
                                     bt[nb[elem].getEntry(vert)].m_data[(af.getOppVertexLocInd(elem,vert)+1)%3]
                                     )] -= 0.5 * (c[(vert+1)%3] + c[(vert+2)%3]) * cn[2];
                        m_stiff[bt[nb[elem].getEntry(vert)].m_data[(af.getOppVertexLocInd(elem,vert)+1)%3]].m_data[
                            getIndex(bt[nb[elem].getEntry(vert)].m_data[(af.getOppVertexLocInd(elem,vert)+1)%3],
                                     bt[elem].m_data[(vert)%3]
                            )
                            ] -= 0.5 * (c[(vert+1)%3] + c[(vert+2)%3]) * cn[2];
                        m_stiff[bt[elem].m_data[(vert)%3]].m_data[
                            getIndex(bt[elem].m_data[(vert)%3],
                                     bt[nb[elem].getEntry(vert)].m_data[(af.getOppVertexLocInd(elem,vert)+2)%3]
                            )
                            ] -= 0.5 * (c[(vert+1)%3] + c[(vert+2)%3]) * cn[1];
                        m_stiff[bt[nb[elem].getEntry(vert)].m_data[(af.getOppVertexLocInd(elem,vert)+2)%3]].m_data[
                            getIndex(bt[nb[elem].getEntry(vert)].m_data[(af.getOppVertexLocInd(elem,vert)+2)%3],
                                     bt[elem].m_data[(vert)%3]
                            )
                            ] -= 0.5 * (c[(vert+1)%3] + c[(vert+2)%3]) * cn[1];
                        // Half-weight pairs of vert+1 and vert+2 with n0, each written into both
                        // rows.
                        m_stiff[bt[elem].m_data[(vert+1)%3]].m_data[
                            getIndex(bt[elem].m_data[(vert+1)%3],
                                     bt[nb[elem].getEntry(vert)].m_data[(af.getOppVertexLocInd(elem,vert))%3]
                            )
                            ] -= 0.5 * rp * (c[(vert+2)%3]);
                        m_stiff[bt[nb[elem].getEntry(vert)].m_data[(af.getOppVertexLocInd(elem,vert))%3]].m_data[
                            getIndex(bt[nb[elem].getEntry(vert)].m_data[(af.getOppVertexLocInd(elem,vert))%3],
                                     bt[elem].m_data[(vert+1)%3]
                            )
                            ] -= 0.5 * rp * (c[(vert+2)%3]);
                        m_stiff[bt[elem].m_data[(vert+2)%3]].m_data[
                            getIndex(bt[elem].m_data[(vert+2)%3],
                                     bt[nb[elem].getEntry(vert)].m_data[(af.getOppVertexLocInd(elem,vert))%3]
                            )
                            ] -= 0.5 * rp * (c[(vert+1)%3]);
                        m_stiff[bt[nb[elem].getEntry(vert)].m_data[(af.getOppVertexLocInd(elem,vert))%3]].m_data[
                            getIndex(bt[nb[elem].getEntry(vert)].m_data[(af.getOppVertexLocInd(elem,vert))%3],
                                     bt[elem].m_data[(vert+2)%3]
                            )
                            ] -= 0.5 * rp * (c[(vert+1)%3]);
                        // Pairs with n1 and n2 carry two negated factors and are therefore added.
                        m_stiff[bt[elem].m_data[(vert+1)%3]].m_data[
                            getIndex(bt[elem].m_data[(vert+1)%3],
                                     bt[nb[elem].getEntry(vert)].m_data[(af.getOppVertexLocInd(elem,vert)+1)%3]
                            )
                            ] += 0.5 * (c[(vert+2)%3]) * cn[2];
                        m_stiff[bt[nb[elem].getEntry(vert)].m_data[(af.getOppVertexLocInd(elem,vert)+1)%3]].m_data[
                            getIndex(bt[nb[elem].getEntry(vert)].m_data[(af.getOppVertexLocInd(elem,vert)+1)%3],
                                     bt[elem].m_data[(vert+1)%3]
                            )
                            ] += 0.5 * (c[(vert+2)%3]) * cn[2];
                        m_stiff[bt[elem].m_data[(vert+1)%3]].m_data[
                            getIndex(bt[elem].m_data[(vert+1)%3],
                                     bt[nb[elem].getEntry(vert)].m_data[(af.getOppVertexLocInd(elem,vert)+2)%3]
                            )
                            ] += 0.5 * (c[(vert+2)%3]) * cn[1];
                        m_stiff[bt[nb[elem].getEntry(vert)].m_data[(af.getOppVertexLocInd(elem,vert)+2)%3]].m_data[
                            getIndex(bt[nb[elem].getEntry(vert)].m_data[(af.getOppVertexLocInd(elem,vert)+2)%3],
                                     bt[elem].m_data[(vert+1)%3]
                            )
                            ] += 0.5 * (c[(vert+2)%3]) * cn[1];
                        // The last four writes cover vertex vert+2 against n1 and n2 in both
                        // directions.
                        m_stiff[bt[elem].m_data[(vert+2)%3]].m_data[
                            getIndex(bt[elem].m_data[(vert+2)%3],
                                     bt[nb[elem].getEntry(vert)].m_data[(af.getOppVertexLocInd(elem,vert)+1)%3]
                            )
                            ] += 0.5 * c[(vert+1)%3] * cn[2];
                        m_stiff[bt[nb[elem].getEntry(vert)].m_data[(af.getOppVertexLocInd(elem,vert)+1)%3]].m_data[
                            getIndex(bt[nb[elem].getEntry(vert)].m_data[(af.getOppVertexLocInd(elem,vert)+1)%3],
                                     bt[elem].m_data[(vert+2)%3]
                            )
                            ] += 0.5 * c[(vert+1)%3] * cn[2];
                        m_stiff[bt[elem].m_data[(vert+2)%3]].m_data[
                            getIndex(bt[elem].m_data[(vert+2)%3],
                                     bt[nb[elem].getEntry(vert)].m_data[(af.getOppVertexLocInd(elem,vert)+2)%3]
                            )
                            ] += 0.5 * (c[(vert+1)%3]) * cn[1];
                        // With this write the side's contribution matches phase1 term for term.
                        m_stiff[bt[nb[elem].getEntry(vert)].m_data[(af.getOppVertexLocInd(elem,vert)+2)%3]].m_data[
                            getIndex(bt[nb[elem].getEntry(vert)].m_data[(af.getOppVertexLocInd(elem,vert)+2)%3],
                                     bt[elem].m_data[(vert+2)%3]
                            )
                            ] += 0.5 * (c[(vert+1)%3]) * cn[1];
                    }
                } while(++vert<3);
            }
        }
    }
}
