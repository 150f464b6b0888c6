/*
 * Builds the element-set menus of a geometry's menu panel and runs the chosen entry. init must run
 * before applyMethod, because it stores the geometry in m_elementSet, which applyMethod uses
 * throughout; init also adds submenus and items whose labels come from m_elementSetMethod.
 * applyMethod first lets the superclass try the label, then turns the label back into its array
 * index and switches on the MTHD_ constants. Most entries either change the mesh in place through
 * a static routine or bind a new workshop to the mesh and open it in a PjWorkshop_Dialog. Several
 * entries first use yes/no boxes to ask the user to triangulate or repair the mesh.
 */
package jvx.geom;

import java.awt.Color;
import java.awt.Menu;
import java.util.Enumeration;
import java.util.Vector;

import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.geom.PgPolygonSet;
import jv.geom.PuCleanMesh;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.objectGui.PsMethodMenu;
import jv.project.PvDisplayIf;
import jv.project.PvViewerIf;

import jvx.numeric.PnDiriEnergy;
import jvx.project.PjWorkshop;
import jvx.project.PjWorkshop_Dialog;
import jvx.surface.PgParmSurface;
import jvx.thirdParty.acmeGui.ButtonDialog;
import jvx.thirdParty.acmeGui.ErrorBox;
import jvx.thirdParty.acmeGui.YesNoBox;

/**
 * Menu class for PgElementSet.
 */

public class PgElementSet_Menu extends PgPointSet_Menu {

	/**
	 * Each constant is the position of its label in m_elementSetMethod, and applyMethod switches
	 * on that position, so inserting or reordering array entries changes which case a label runs.
	 */
	static final public int MTHD_COLOR_FROM_GAUSS_CURVATURE = 0;
	static final public int MTHD_MEAN_CURVATURE_NORMALS = 1;
	static final public int MTHD_PRINCIPAL_CURVATURE = 2;
	static final public int MTHD_PRINCIPAL_CURVATURE_AREA = 3;
	static final public int MTHD_PRINCIPAL_CURVATURE_ANGLE = 4;
	static final public int MTHD_NON_CONFORMING = 5;
	static final public int MTHD_CONFORMING = 6;
	static final public int MTHD_CONFORMING_TO_FULL = 7;
	static final public int MTHD_NON_CONFORMING_TO_FULL = 8;
	static final public int MTHD_NON_CONFORMING_TO_QUARTER = 9;
	static final public int MTHD_MODELING = 10;
	static final public int MTHD_CELLOPERATOR = 11;
	static final public int MTHD_MINESWEEPER = 12;
	static final public int MTHD_RIVARA_BISECTION = 13;
	static final public int MTHD_SIMPLIFY = 14;
	static final public int MTHD_CLIP = 15;
	static final public int MTHD_REMOVE_DEGENERATE_ELEMENTS = 16;
	static final public int MTHD_REMOVE_UNUSED_VERTICES = 17;
	static final public int MTHD_ORIENTATE = 18;
	static final public int MTHD_SHORTEST_GEODESIC = 20;
	static final public int MTHD_HODGE_SPLIT = 21;
	static final public int MTHD_EXPLODE_POLYTOPE = 22;
	static final public int MTHD_EXPLODE_ELEMENTSET = 23;
	static final public int MTHD_THICK_EDGES = 24;
	static final public int MTHD_UNFOLD = 25;
	static final public int MTHD_REFINE = 26;
	static final public int MTHD_COMPUTE_INTEGRAL_LINE = 27;
	static final public int MTHD_MINIMIZE = 28;
	static final public int MTHD_MAKE_BOUNDARY = 29;
	static final public int MTHD_DIJKSTRA_STRIPES = 30;
	static final public int MTHD_SPLIT_TO_COMPONENTS = 31;
	static final public int MTHD_FIX_BOUNDARY = 32;
	static final public int MTHD_INTERSECT_WITH_PLANE = 33;
	static final public int MTHD_REMOVE_MULTIPLE_ELEMENTS = 34;
	static final public int MTHD_GET_PARAMETER_LINES = 35;
	static final public int MTHD_REFINE_PARAMETER_LINES = 36;
	static final public int MTHD_TEXTURE_PATCH = 37;
	static final public int MTHD_MAKE_MANIFOLD = 38;
	static final public int MTHD_TOPOLOGY = 39;
	static final public int MTHD_POINT_SET_FROM_MIN_MAX_CRIT = 40;
	static final public int MTHD_REEB = 41;
	static final public int MTHD_GEODESIC_SHOOTER = 42;
	static final public int MTHD_CONSTRUCTION_BLOCKS = 43;
	static final public int MTHD_DUAL = 44;
	static final public int MTHD_TEXTURE_FROM_UV = 45;
	static final public int MTHD_TEXTURE_FROM_ROT_DIV = 46;
	static final public int MTHD_LIC = 47;	
	static final public int MTHD_SMOOTHING = 48;	
	static final public int MTHD_BURN_TEXTURE = 49;	
	static final public int MTHD_SPLIT_ALONG_POLYGON = 50;
	
  /**
	 * Methods string array
	 */
	public String m_elementSetMethod[] = {
			PsConfig.getMessage(51000),
			PsConfig.getMessage(51001),
			PsConfig.getMessage(51002),
			PsConfig.getMessage(51003),
			PsConfig.getMessage(51004),
			PsConfig.getMessage(51005),
			PsConfig.getMessage(51006),
			PsConfig.getMessage(51007),
			PsConfig.getMessage(51008),
			PsConfig.getMessage(51009),
			PsConfig.getMessage(51010),
			PsConfig.getMessage(51011),
			PsConfig.getMessage(51012),
			PsConfig.getMessage(51013),
			PsConfig.getMessage(51014),
			PsConfig.getMessage(51015),
			PsConfig.getMessage(51016),
			PsConfig.getMessage(51017),
			PsConfig.getMessage(51018),
			PsConfig.getMessage(51019),
			PsConfig.getMessage(51020),
			PsConfig.getMessage(51021),
			PsConfig.getMessage(51022),
			PsConfig.getMessage(51023),
			PsConfig.getMessage(51024),
			PsConfig.getMessage(51025),
			PsConfig.getMessage(51026),
			PsConfig.getMessage(51046),
			PsConfig.getMessage(51028),
			PsConfig.getMessage(51029),
			PsConfig.getMessage(51030),
			PsConfig.getMessage(51031),
			PsConfig.getMessage(51032),
			PsConfig.getMessage(51033),
			PsConfig.getMessage(51034),
			PsConfig.getMessage(51035),
			PsConfig.getMessage(51036),
			PsConfig.getMessage(51037),
			PsConfig.getMessage(51038),
			PsConfig.getMessage(51039),
			PsConfig.getMessage(51040),
			PsConfig.getMessage(51041),
			PsConfig.getMessage(51042),
			PsConfig.getMessage(51043),
			PsConfig.getMessage(51044),
			PsConfig.getMessage(51045),
			PsConfig.getMessage(51077),
			PsConfig.getMessage(51047),
			PsConfig.getMessage(51048),
			PsConfig.getMessage(51049),
			PsConfig.getMessage(true,51000,"Split along marked polygon"),
	};
	/**
	 * Geometry that the menus act on. init sets it, and most cases of applyMethod modify it in
	 * place, replace its contents or bind workshops to it.
	 */
	protected PgElementSet m_elementSet;
	
  /**
	 * Apply a method indicated by the method name
	 */
	public boolean applyMethod( String method)    {
		// Superclass menus get the label first; this method only looks the label up here when the
		// superclass returns false.
		if( super.applyMethod( method)) return true;
	// get a list of all displays to which this geometry is attached
		Enumeration enumeration = m_elementSet.getDisplayList().elements();
		// display stays null when there is no viewer. Cases that need a display check for null and
		// warn. The enumeration above is read at most once, by whichever case uses it.
		PvDisplayIf display = null;
		PvViewerIf parentViewer = getViewer();
		if( parentViewer == null)
			PsDebug.warning("missing viewer");
		else
			display = parentViewer.getDisplay();
		
		// Maps the label back to its index in m_elementSetMethod, which is compared against the
		// MTHD_ constants.
		switch( PsMethodMenu.getIndexOfMethod(m_elementSetMethod, method)  )    {
		// -1 means the label is not one of this menu's, so false tells the caller it was not
		// handled.
		case -1:
			return false;
		case MTHD_COLOR_FROM_GAUSS_CURVATURE:
			PwCurvature.makeColorFromGaussCurvature( m_elementSet);
			m_elementSet.showElementColors( true);
			m_elementSet.showVertexColors( true);
			break;
		case MTHD_MEAN_CURVATURE_NORMALS:
			// A failed computation returns false before anything is shown; on success, vertex
			// normals are displayed and boundary normals reset.
			if( !PwCurvature.getMeanCurvature(m_elementSet)) return false;;
			m_elementSet.showVertexNormals(true);
			m_elementSet.resetBoundaryNormals();
			break;
		case MTHD_PRINCIPAL_CURVATURE:
			// Debug messages are switched off for the duration of the computation, and the
			// previous setting is restored afterwards.
			boolean message = PsDebug.isMessage();
			PsDebug.setMessage(false);
			PwCurvature.getPrincipalCurvatureFromEdgeCurvature( m_elementSet);
			PsDebug.setMessage(message);
			break;
		case MTHD_PRINCIPAL_CURVATURE_AREA:
			PwCurvature.getPrincipalCurvatureArea( m_elementSet);
			break;
		case MTHD_PRINCIPAL_CURVATURE_ANGLE:
			PwCurvature.getPrincipalCurvatureAngle( m_elementSet);
			break;
		case MTHD_NON_CONFORMING:
			PnConjugate.makeNonConforming( m_elementSet);
			break;
		case MTHD_CONFORMING:
			PnConjugate.makeConforming( m_elementSet);
			break;
		case MTHD_CONFORMING_TO_FULL:
			PnConjugate.makeConformingToFull( m_elementSet);
			break;
		case MTHD_NON_CONFORMING_TO_FULL:
			PnConjugate.makeNonConformingToFull( m_elementSet);
			break;
		case MTHD_NON_CONFORMING_TO_QUARTER:
			PnConjugate.makeNonConformingToQuarter( m_elementSet);
			break;
		case MTHD_MODELING:
			// Modeling only starts on a mesh without unused vertices. The user may remove them or
			// cancel; cancelling still returns true because the label was handled.
			int unusedVertices = m_elementSet.getNumUnusedVertices();
			if( unusedVertices > 0)    {
				ButtonDialog raBox = new YesNoBox(PsConfig.getFrame(), 
					PsConfig.getMessage(58010),
					PsConfig.getMessage(58011)+" "+unusedVertices+" "+PsConfig.getMessage(58012));
				raBox.show();
				// Only an answer of 1 continues; any other answer leaves the mesh untouched.
				if( raBox.getAnswer() != 1) return true;
				m_elementSet.removeUnusedVertices();
			}
			// Pattern shared by most workshop cases: bind the geometry, reset the workshop, make
			// it the parent of a new dialog, refresh the dialog from it and show it.
			PwModel model = new PwModel();
			model.setGeometry( m_elementSet);
			model.reset();
			PjWorkshop_Dialog modelWorkshop = new PjWorkshop_Dialog(false);
			modelWorkshop.setParent(model);
			modelWorkshop.update(model);
			modelWorkshop.show();
			break;
		case MTHD_CELLOPERATOR:
			PnCellOperator cellOper = new PnCellOperator();
			cellOper.setGeometry( m_elementSet);
			cellOper.reset();
			PjWorkshop_Dialog cellOperWorkshop = new PjWorkshop_Dialog(false);
			cellOperWorkshop.setParent(cellOper);
			cellOperWorkshop.update(cellOper);
			cellOperWorkshop.show();
			break;
		case MTHD_MINESWEEPER:
			PnMinesweeper minesweeper = new PnMinesweeper();
			minesweeper.setGeometry( m_elementSet);
			minesweeper.setDisplay(display);
			minesweeper.reset();
			PjWorkshop_Dialog minesweeperWorkshop = new PjWorkshop_Dialog(false);
			minesweeperWorkshop.setParent(minesweeper);
			minesweeperWorkshop.update(minesweeper);
			minesweeperWorkshop.show();
			break;
		case MTHD_SIMPLIFY:
			PwSimplify simplify = new PwSimplify();
			simplify.setGeometry( m_elementSet);
			PjWorkshop_Dialog simplifyWorkshop = new PjWorkshop_Dialog(false);
			simplifyWorkshop.setParent(simplify);
			simplifyWorkshop.update(simplify);
			simplifyWorkshop.show();
			break;
		case MTHD_CLIP:
			PwClip clip = new PwClip();
			clip.setGeometry( m_elementSet);
			PjWorkshop_Dialog clipWorkshop = new PjWorkshop_Dialog(false);
			clipWorkshop.setParent(clip);
			clipWorkshop.update(clip);
			clipWorkshop.show();
			clip.m_function.update(null);
			break;
		
		case MTHD_REMOVE_DEGENERATE_ELEMENTS:
			PuCleanMesh.removeDegenerateElements(m_elementSet);
			break;
		case MTHD_ORIENTATE:
			PwCleanMesh.orientate(m_elementSet);
			break;
		case MTHD_SHORTEST_GEODESIC:
			// The geodesic tool is only opened on elements with three vertices. Other meshes are
			// triangulated and updated on request, and declining cancels the method.
			if( m_elementSet.getDimOfElements() != 3) {
				ButtonDialog trBox = new YesNoBox(PsConfig.getFrame(), 
					PsConfig.getMessage(58003),
					PsConfig.getMessage(58004));
				trBox.show();
				if( trBox.getAnswer() != 1) return true;
					PgElementSet.triangulate(m_elementSet);
					m_elementSet.update(null);
			}
			// A degenerate mesh must first have its vertices identified with tolerance 1e-10;
			// declining cancels.
			if( PwCleanMesh.isDegenerated(m_elementSet)) {
				ButtonDialog raBox = new YesNoBox(PsConfig.getFrame(), 
					PsConfig.getMessage(58003),
					PsConfig.getMessage(58005));
				raBox.show();
				if( raBox.getAnswer() != 1) return true;
					PwCleanMesh.identifyVertices(m_elementSet, 1.e-10);
					m_elementSet.update(null);
			}
			PwGeodesic geodesic = new PwGeodesic();
			// Without a display the workshop still opens, only without a display set on it.
			if( display == null) PsDebug.warning("missing display");
			else geodesic.setDisplay(display);
			geodesic.setGeometry( m_elementSet);
			PjWorkshop_Dialog geodesicWorkshop = new PjWorkshop_Dialog(false);
			geodesicWorkshop.setParent(geodesic);
			geodesicWorkshop.update(geodesic);
			geodesicWorkshop.show();
			break;
			
		case MTHD_HODGE_SPLIT:
			// At least one vector field is required. Otherwise an error box appears and break
			// skips the workshop, so the method still returns true.
			if( m_elementSet.getNumVectorFields() < 1) {
				new ErrorBox(PsConfig.getFrame(), 
					PsConfig.getMessage(58017),
					PsConfig.getMessage(58014)).show();
				break;
			} 
			if( m_elementSet.getDimOfElements() != 3) {
				ButtonDialog trBox = new YesNoBox(PsConfig.getFrame(), 
					PsConfig.getMessage(58017),
					PsConfig.getMessage(58015));
				trBox.show();
				if( trBox.getAnswer() != 1) return true;
					PgElementSet.triangulate(m_elementSet);
					m_elementSet.update(null);
			}
			PwHodge hodge = new PwHodge();
			// This workshop receives the viewer rather than a display.
			hodge.setViewer( getViewer());
			hodge.setGeometry( m_elementSet);
			PjWorkshop_Dialog hodgeWorkshop = new PjWorkshop_Dialog(false);
			hodgeWorkshop.setParent(hodge);
			hodgeWorkshop.update(hodge);
			hodgeWorkshop.show();
			break;
			
		case MTHD_EXPLODE_POLYTOPE:
			PnExplodePolytope.getDialog( m_elementSet);
			break;
			
		case MTHD_EXPLODE_ELEMENTSET:
			PwExplode explode = new PwExplode();
			explode.setGeometry( m_elementSet);
			explode.setDisplay(display);
			explode.reset();
			PjWorkshop_Dialog explodeWorkshop = new PjWorkshop_Dialog(false);
			explodeWorkshop.setParent(explode);
			explodeWorkshop.update(explode);
			explodeWorkshop.show();
			break;
		case MTHD_THICK_EDGES:
			// The tube takes the vertex dimension of the mesh. Vertex normals are created first if
			// the mesh has none.
			PgTube tube = new PgTube( m_elementSet.getDimOfVertices());
			if(  !m_elementSet.hasVertexNormals()) 
				m_elementSet.makeVertexNormals();
			// Thickness is a tenth of the diameter over the square root of the element count. For
			// example, diameter 2 and 100 elements give 0.1*2/10 = 0.02. With zero elements the
			// guard avoids a division by zero, and no thickness is set.
			if(  m_elementSet.getNumElements() > 0) 
				tube.setThickness( 0.1 * m_elementSet.getDiameter()
											/ Math.sqrt( m_elementSet.getNumElements()) );
			tube.setElementSet( m_elementSet);
			tube.setName( "Edges of "+m_elementSet.getName());
			// The tube is added to each display that already contains the mesh. The current
			// display then selects it and the viewer switches panel.
			while( enumeration.hasMoreElements())    {
				PvDisplayIf dsp = (PvDisplayIf)enumeration.nextElement();
				if( dsp.containsGeometry(m_elementSet))    {
					dsp.addGeometry(tube);
					dsp.update( dsp);
				}
			}
			if( display == null)
				PsDebug.warning("missing display");
			else
				display.selectGeometry(tube);
			if( parentViewer != null) parentViewer.showPanel(16);
			break;
			
		case MTHD_UNFOLD:
			// Elements that are not planar within tolerance 0.05 prompt for triangulation. Unlike
			// the other prompts, declining here does not cancel: unfolding goes on with the
			// original elements.
			if( !PwCleanMesh.hasPlanarElements( m_elementSet, 0.05)) {
				ButtonDialog trBox = new YesNoBox(PsConfig.getFrame(), 
					PsConfig.getMessage(58006),
					PsConfig.getMessage(58007));
				trBox.show();
				if( trBox.getAnswer() == 1)    {
					PgElementSet.triangulate(m_elementSet);
					m_elementSet.update(null);
				}
			}
			// A degenerate mesh is repaired by identifying vertices within 1e-10 and removing
			// degenerate elements. Declining this prompt does cancel.
			if( PwCleanMesh.isDegenerated(m_elementSet)) {
				ButtonDialog raBox = new YesNoBox(PsConfig.getFrame(), 
					PsConfig.getMessage(58008),
					PsConfig.getMessage(58005));
				raBox.show();
				if( raBox.getAnswer() != 1) return true;
					PuCleanMesh.identifyVertices( m_elementSet, 1.e-10);
					PuCleanMesh.removeDegenerateElements( m_elementSet);
					m_elementSet.update(null);
			}
		
			// Marks are cleared and back faces shown before the unfold workshop is bound to the
			// mesh.
			PwCleanMesh.removeMarks( m_elementSet);
			m_elementSet.showBackface(true);
			m_elementSet.update(m_elementSet);
			
			PwUnfold unfold = new PwUnfold();
			unfold.setGeometry( m_elementSet);
			if( display == null) PsDebug.warning("missing display");
			else unfold.setDisplay(display);
			PjWorkshop_Dialog unfoldWorkshop = new PjWorkshop_Dialog( false);
			unfoldWorkshop.setParent(unfold);
			unfoldWorkshop.update(unfold);
			unfoldWorkshop.show();
			break;
		case MTHD_REFINE:
			PwRefineElementSet refine = new PwRefineElementSet();
			refine.setGeometry( m_elementSet);
			if( display == null) PsDebug.warning("missing display");
			else refine.setDisplay(display);
			PjWorkshop_Dialog refineWorkshop = new PjWorkshop_Dialog( false);
			refineWorkshop.setParent(refine);
			refineWorkshop.update(refine);
			refineWorkshop.show();
			break;
		case MTHD_COMPUTE_INTEGRAL_LINE:
			// Same prerequisites as the Hodge case: at least one vector field, and three vertices
			// per element after an optional triangulation.
			if( m_elementSet.getNumVectorFields() < 1) {
				new ErrorBox(PsConfig.getFrame(), 
					PsConfig.getMessage(58016),
					PsConfig.getMessage(58014)).show();
				break;
			} 
			if( m_elementSet.getDimOfElements() != 3) {
				ButtonDialog trBox = new YesNoBox(PsConfig.getFrame(), 
					PsConfig.getMessage(58016),
					PsConfig.getMessage(58015));
				trBox.show();
				if( trBox.getAnswer() != 1) return true;
					PgElementSet.triangulate(m_elementSet);
					m_elementSet.update(null);
			}
			// Two workshops on the same mesh share one vector-field dialog. Both receive the
			// display when there is one.
			PwSingleIntegralLine singleLine = new PwSingleIntegralLine();
			PwIntegralLines integralLines = new PwIntegralLines();
			singleLine.setGeometry( m_elementSet);
			integralLines.setGeometry( m_elementSet);
			if( display == null) PsDebug.warning("missing display");
			else {
				integralLines.setDisplay(display);
				singleLine.setDisplay(display);
			}
			(new PwVectorFieldVis_Dialog( singleLine, integralLines)).show();
			break;
		case MTHD_MINIMIZE:
			// The stiffness matrix is assembled per triangle. Declining triangulation cancels the method.
			if( m_elementSet.getDimOfElements() != 3) {
				ButtonDialog trBox = new YesNoBox(PsConfig.getFrame(), 
					PsConfig.getMessage(54007),
					PsConfig.getMessage(58015));
				trBox.show();
				if( trBox.getAnswer() != 1) return true;
					PgElementSet.triangulate(m_elementSet);
					m_elementSet.update(null);
			}
			// The energy workshop gets a PnDiriEnergy before reset, so the reset sees the chosen
			// energy.
			PjEnergy energy = new PjEnergy();
			energy.setGeometry( m_elementSet);
			energy.setEnergy( new PnDiriEnergy());
			energy.reset();
			PjWorkshop_Dialog energyWorkshop = new PjWorkshop_Dialog( false);
			energyWorkshop.setParent(energy);
			energyWorkshop.update(energy);
			energyWorkshop.show();
			break;
		case MTHD_MAKE_BOUNDARY:
			PjWorkshop makeBoundary = new PwBoundary();
			// This workshop is bound to the inherited m_pointSet, not to m_elementSet.
			makeBoundary.setGeometry( m_pointSet);
			PjWorkshop_Dialog boundaryWorkshop = new PjWorkshop_Dialog( false);
			boundaryWorkshop.setParent(makeBoundary);	
			boundaryWorkshop.update(makeBoundary);	
			boundaryWorkshop.show();	
			break;
		case MTHD_DIJKSTRA_STRIPES:
			PwTexture.makeDijkstraTexture(m_elementSet);
			// Element display is switched on if hidden, so that the new texture is visible.
			if( !m_elementSet.isShowingElements()) 
				m_elementSet.showElements( true);
			break;
		case MTHD_FIX_BOUNDARY:
			// Boundaries are fixed first, then control falls through into the component split
			// below.
			m_elementSet.fixBoundaries();
			// falls through to splitting into components
		case MTHD_SPLIT_TO_COMPONENTS:	
			// With one component nothing changes. Otherwise the mesh itself is overwritten with
			// component 0 and renamed, so displays that hold it keep it. Components 1 onward are
			// added to every display in its display list. For example, three components leave the
			// first in place and add two geometries per display.
			PgElementSet components[] = PwCleanMesh.splitIntoComponents( m_elementSet);
			int numComp = components.length;
			if( numComp > 1) {
				Vector displayList = new Vector();
				// The display enumeration is copied into a Vector so its size is known before any
				// geometry is added.
				while( enumeration.hasMoreElements())
					displayList.addElement( enumeration.nextElement());
				int nDisplays = displayList.size();
				m_elementSet.copy( components[0]);
				m_elementSet.setName( components[0].getName());
				for( int i=0; i<nDisplays; i++)    {
					PvDisplayIf dsp = (PvDisplayIf)displayList.elementAt(i);
					for( int k=1; k<numComp; k++)
						dsp.addGeometry( components[k]);
					dsp.update( dsp);
				}
			}	
			break;
		case MTHD_INTERSECT_WITH_PLANE:
			PjWorkshop intersect = new PwIntersectElementSet();
			intersect.setGeometry( m_elementSet);
			PjWorkshop_Dialog intersectWorkshop = new PjWorkshop_Dialog( false);
			intersectWorkshop.setParent(intersect);
			intersectWorkshop.update(intersect);
			intersectWorkshop.show();
			break;
		case MTHD_REMOVE_MULTIPLE_ELEMENTS:
			PwCleanMesh.identifyEqualElements(m_elementSet);
			break;
		case MTHD_GET_PARAMETER_LINES:
			// The parameter lines form a new polygon set. It is added to each display that holds
			// the mesh and selected in the current display.
			PgPolygonSet parmLines = PwCleanMesh.getParameterLines(m_elementSet);
			while( enumeration.hasMoreElements())    {
				PvDisplayIf dsp = (PvDisplayIf)enumeration.nextElement();
				if( dsp.containsGeometry(m_elementSet))    {
					dsp.addGeometry(parmLines);
					dsp.update( dsp);
				}
			}
			if( display == null)
				PsDebug.warning("missing display");
			else
				display.selectGeometry(parmLines);
			break;
		case MTHD_REFINE_PARAMETER_LINES:
			PwCleanMesh.refineParameterLines(m_elementSet, 2);
			break;
		case MTHD_TEXTURE_PATCH:
			PwTexture.makePatchTexture(m_elementSet);
			if( !m_elementSet.isShowingElements()) m_elementSet.showElements( true);
			break;
		case MTHD_MAKE_MANIFOLD:
			PwCleanMesh.makeManifold(m_elementSet);
			break;
		case MTHD_TOPOLOGY:
			PjWorkshop topology = new PwTopology();
			topology.setGeometry( m_elementSet);
			PjWorkshop_Dialog topologyWorkshop = new PjWorkshop_Dialog( false);
			topologyWorkshop.setParent(topology);
			topologyWorkshop.update(topology);
			topologyWorkshop.show();
			break;
		case MTHD_POINT_SET_FROM_MIN_MAX_CRIT:
			// Critical points are gathered into a new point set using three colors and the given
			// threshold. The set is only labelled, sized, added and updated when it has vertices.
			PgPointSet critPoints = PwHodge.createPointSetFromZMaxMinCrit(m_elementSet,
				new Color(96,0,0), new Color(19,68,251), new Color(233,236,0), -1.e-9);
			if( critPoints.getNumVertices() != 0) {
				critPoints.showVertexLabels(true);
				critPoints.setGlobalVertexSize(5);
				if( display == null) PsDebug.warning("missing display");
				else display.addGeometry(critPoints);
				critPoints.update(null);
			}
			break;
		case MTHD_REEB:
			PwReeb reeb = new PwReeb();
			reeb.setGeometry( m_elementSet);
			if( display == null) PsDebug.warning("missing display");
			else reeb.setDisplay(display);
			PjWorkshop_Dialog reebWorkshop = new PjWorkshop_Dialog( false);
			reebWorkshop.setParent( reeb);
			reebWorkshop.update( reeb);
			reebWorkshop.show();
			break;
		case MTHD_GEODESIC_SHOOTER:
			PwShooter shooter = new PwShooter();
			shooter.setGeometry( m_elementSet);
			if( display == null) PsDebug.warning("missing display");
			else shooter.setDisplay(display);
			PjWorkshop_Dialog shooterWorkshop = new PjWorkshop_Dialog( false);
			shooterWorkshop.setParent( shooter);
			shooterWorkshop.update( shooter);
			shooterWorkshop.show();
			break;
		case MTHD_CONSTRUCTION_BLOCKS:
			PwBlocks blocks = new PwBlocks();
			blocks.setGeometry( m_elementSet);
			blocks.reset();
			PjWorkshop_Dialog blocksWorkshop = new PjWorkshop_Dialog( false);
			blocksWorkshop.setParent(blocks);	
			blocksWorkshop.update(blocks);	
			blocksWorkshop.show();
			break;
		case MTHD_DUAL:
			PwModel.dual( m_elementSet);
			break;
		// The cast requires a PgParmSurface; init only adds this item when the geometry is one.
		case MTHD_TEXTURE_FROM_UV:
			((PgParmSurface)this.m_elementSet).makeVertexTextureFromUV();
			m_elementSet.showVertexTexture( true);
			if( !m_elementSet.isShowingElements()) m_elementSet.showElements( true);
			break;			
		
		case MTHD_TEXTURE_FROM_ROT_DIV:
		
			// iV stops at the first vector field whose getBasedOn() is 1. If no field matches, iV
			// ends equal to the field count, which the test below reports as an error.
			int iV=0; 
			// look for a vector field with basedOn == 1
			for( iV=0; iV<m_elementSet.getNumVectorFields(); iV++)
				if( m_elementSet.getVectorField(iV).getBasedOn() == 1) 
					break;
			if( m_elementSet.getNumVectorFields() < 1 
				|| iV>=m_elementSet.getNumVectorFields()) {
				new ErrorBox(PsConfig.getFrame(), 
					PsConfig.getMessage(58113),
					PsConfig.getMessage(58114)).show();
				break;
			} 
			// Like the other vector-field tools, this one opens only on three-vertex elements, and
			// declining the triangulation cancels.
			if( m_elementSet.getDimOfElements() != 3) {
				ButtonDialog trBox = new YesNoBox(PsConfig.getFrame(), 
					PsConfig.getMessage(58113),
					PsConfig.getMessage(58015));
				trBox.show();
				if( trBox.getAnswer() != 1) return true;
					PgElementSet.triangulate(m_elementSet);
					m_elementSet.update(null);
			}
			PwRotDiv rotDiv = new PwRotDiv();
			rotDiv.setGeometry( m_elementSet);
			PjWorkshop_Dialog rotDivDialog = new PjWorkshop_Dialog( false);
			rotDivDialog.setParent( rotDiv);
			rotDivDialog.show();
			break;
			
		case MTHD_LIC:
			// Same prerequisites as the integral line tool: at least one vector field, and a
			// triangulated mesh.
			if( m_elementSet.getNumVectorFields() < 1) {
				new ErrorBox(PsConfig.getFrame(), 
					PsConfig.getMessage(58016),
					PsConfig.getMessage(58014)).show();
				break;
			}
			if( m_elementSet.getDimOfElements() != 3) {
				ButtonDialog trBox = new YesNoBox(PsConfig.getFrame(), 
					PsConfig.getMessage(58016),
					PsConfig.getMessage(58015));
				trBox.show();
				if( trBox.getAnswer() != 1) return true;
					PgElementSet.triangulate(m_elementSet);
					m_elementSet.update(null);
			}
			PwLIC lic = new PwLIC();
			lic.setGeometry( m_elementSet);
			PjWorkshop_Dialog licDialog = new PjWorkshop_Dialog( false);
			licDialog.setParent( lic);
			licDialog.update(lic);
			licDialog.show();
			break;
			
		case MTHD_SMOOTHING:
			PwSmooth smooth = new PwSmooth();
			smooth.setGeometry( m_elementSet);
			// The smoothing workshop opens even without a display; only the warning differs from
			// the other cases.
			if( display == null) 
				PsDebug.warning("missing display.");
			else 
				smooth.setDisplay( display);
			PjWorkshop_Dialog smoothDialog = new PjWorkshop_Dialog( false);
			smoothDialog.setParent( smooth);
			smoothDialog.update( smooth);
			smoothDialog.show();
			break;
			
		case MTHD_BURN_TEXTURE:
			// Here a PwTexture instance serves as the workshop, while the texture cases above call
			// its static methods.
			PwTexture burn = new PwTexture();
			burn.setGeometry( m_elementSet);
			burn.setDisplay( display);
			PjWorkshop_Dialog burnDialog = new PjWorkshop_Dialog( false);
			burnDialog.setParent( burn);
			burnDialog.update( burn);
			burnDialog.show();
			break;
			
		case MTHD_SPLIT_ALONG_POLYGON:
			PwTopology.splitAlongMarkedEdges(m_elementSet);
			break;
			
		default:
			// Reached when the label is in the array but its index has no case here; false reports
			// it as unhandled.
			PsDebug.warning( "menu string = "+method+" does not match a constant");
			return false;
		}
		// Every handled case returns true, including those cancelled by the user or stopped by an
		// error box.
		return true;
	}
	
	/**
	 * Initialization of the menus (can be extended in derived classes).
	 */
	public void init( PsObject object)    {
		// The superclass menus are built first; the items below are added to, or inserted at fixed
		// positions in, the named menus.
		super.init( object);
		// The object must be a PgElementSet, or the cast throws ClassCastException. applyMethod
		// depends on this field being set.
		m_elementSet = (PgElementSet)object;
		String menuName = PsConfig.getMessage(21051);
		addMenu( menuName);
		insertMenuItem( 12, menuName, m_elementSetMethod[MTHD_REMOVE_DEGENERATE_ELEMENTS], null);
		insertMenuItem( 13, menuName, m_elementSetMethod[MTHD_REMOVE_MULTIPLE_ELEMENTS], null);
		menuName = PsConfig.getMessage(21052);
		addMenu( menuName).addSeparator();
		addMenuItem( menuName, m_elementSetMethod[MTHD_COLOR_FROM_GAUSS_CURVATURE]);
		menuName = PsConfig.getMessage(21054);
		addMenu( menuName);
		addMenuItem( menuName, m_elementSetMethod[MTHD_DIJKSTRA_STRIPES]);
		addMenuItem( menuName, m_elementSetMethod[MTHD_TEXTURE_PATCH]);
		// The UV texture item appears only for parametrized surfaces, which matches the cast in
		// applyMethod.
		if( m_elementSet instanceof PgParmSurface)
				addMenuItem( menuName, m_elementSetMethod[MTHD_TEXTURE_FROM_UV]);
		addMenuItem( menuName, m_elementSetMethod[MTHD_BURN_TEXTURE]);
		menuName = PsConfig.getMessage(21053);
		// The returned Menu is kept so a separator can follow the two submenus.
		Menu curvatureMenu = addMenu( menuName);
		insertMenuItem( 6, menuName, m_elementSetMethod[MTHD_ORIENTATE], null);
		addMenuItem( menuName, m_elementSetMethod[MTHD_POINT_SET_FROM_MIN_MAX_CRIT]);
		// The conforming submenu is titled with the same message as the MTHD_NON_CONFORMING label,
		// and it holds the five conforming conversions.
		String subMenuName = PsConfig.getMessage(51005);
		addMenu( menuName, subMenuName);
		addMenuItem( subMenuName, m_elementSetMethod[MTHD_NON_CONFORMING]);
		addMenuItem( subMenuName, m_elementSetMethod[MTHD_CONFORMING]);
		addMenuItem( subMenuName, m_elementSetMethod[MTHD_CONFORMING_TO_FULL]);
		addMenuItem( subMenuName, m_elementSetMethod[MTHD_NON_CONFORMING_TO_FULL]);
		addMenuItem( subMenuName, m_elementSetMethod[MTHD_NON_CONFORMING_TO_QUARTER]);
		// The second submenu groups the mean and principal curvature computations.
		subMenuName = PsConfig.getMessage(51051);
		addMenu( menuName, subMenuName);
		addMenuItem( subMenuName, m_elementSetMethod[MTHD_MEAN_CURVATURE_NORMALS]);
		addMenuItem( subMenuName, m_elementSetMethod[MTHD_PRINCIPAL_CURVATURE]);
		addMenuItem( subMenuName, m_elementSetMethod[MTHD_PRINCIPAL_CURVATURE_AREA]);
		addMenuItem( subMenuName, m_elementSetMethod[MTHD_PRINCIPAL_CURVATURE_ANGLE]);
		curvatureMenu.addSeparator();
		addMenuItem( menuName, m_elementSetMethod[MTHD_DUAL]);
		addMenuItem( menuName, m_elementSetMethod[MTHD_MAKE_MANIFOLD]);
		addMenuItem( menuName, m_elementSetMethod[MTHD_SPLIT_TO_COMPONENTS]);
		addMenuItem( menuName, m_elementSetMethod[MTHD_SPLIT_ALONG_POLYGON]);
		addMenuItem( menuName, m_elementSetMethod[MTHD_TOPOLOGY]);
		
		menuName = PsConfig.getMessage(21110);
		// The returned Menu is kept so separators can split the process menu into tool, refinement
		// and explode groups.
		Menu processMenu = addMenu( menuName);
		addMenuItem( menuName, m_elementSetMethod[MTHD_CLIP]);
		addMenuItem( menuName, m_elementSetMethod[MTHD_SHORTEST_GEODESIC]);
		addMenuItem( menuName, m_elementSetMethod[MTHD_GEODESIC_SHOOTER]);
		addMenuItem( menuName, m_elementSetMethod[MTHD_INTERSECT_WITH_PLANE]);
		addMenuItem( menuName, m_elementSetMethod[MTHD_MINIMIZE]);
		addMenuItem( menuName, m_elementSetMethod[MTHD_SMOOTHING]);
		addMenuItem( menuName, m_elementSetMethod[MTHD_THICK_EDGES]);
		addMenuItem( menuName, m_elementSetMethod[MTHD_MODELING]);
		addMenuItem( menuName, m_elementSetMethod[MTHD_UNFOLD]);
		addMenuItem( menuName, m_elementSetMethod[MTHD_REEB]);
		addMenuItem( menuName, m_elementSetMethod[MTHD_CONSTRUCTION_BLOCKS]);
		processMenu.addSeparator();
		addMenuItem( menuName, m_elementSetMethod[MTHD_SIMPLIFY]);
		addMenuItem( menuName, m_elementSetMethod[MTHD_REFINE]);
		addMenuItem( menuName, m_elementSetMethod[MTHD_REFINE_PARAMETER_LINES]);
		addMenuItem( menuName, m_elementSetMethod[MTHD_GET_PARAMETER_LINES]);
		processMenu.addSeparator();
		addMenuItem( menuName, m_elementSetMethod[MTHD_EXPLODE_ELEMENTSET]);
		addMenuItem( menuName, m_elementSetMethod[MTHD_EXPLODE_POLYTOPE]);
		
		// The boundary menu holds MTHD_FIX_BOUNDARY, which also splits the mesh into components
		// through the fall-through in applyMethod.
		menuName = PsConfig.getMessage(21203);
		addMenu( menuName);
		addMenuItem( menuName, m_elementSetMethod[MTHD_MAKE_BOUNDARY]);
		addMenuItem( menuName, m_elementSetMethod[MTHD_FIX_BOUNDARY]);
		
		// Vector-field tools; applyMethod checks that each of them has at least one vector field
		// before opening.
		menuName = PsConfig.getMessage(51052);
		addMenu( menuName);
    	addMenuItem( menuName, m_elementSetMethod[MTHD_COMPUTE_INTEGRAL_LINE]);
		addMenuItem( menuName, m_elementSetMethod[MTHD_TEXTURE_FROM_ROT_DIV]);
		addMenuItem( menuName, m_elementSetMethod[MTHD_LIC]);
		addMenuItem( menuName, m_elementSetMethod[MTHD_HODGE_SPLIT]);
		
		// The last menu opens the cell operator and minesweeper workshops. Only the minesweeper
		// receives the display.
		menuName = PsConfig.getMessage(51053);
		addMenu( menuName);
		addMenuItem( menuName, m_elementSetMethod[MTHD_CELLOPERATOR]);
		addMenuItem( menuName, m_elementSetMethod[MTHD_MINESWEEPER]);
	}
}
