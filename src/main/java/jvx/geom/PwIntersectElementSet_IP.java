/*
 * Builds the dialog for a PwIntersectElementSet workshop. The dialog lists the element sets shown
 * in the workshop geometry's displays and can either intersect selected pairs or split selected
 * sets into connected components. The constructor runs only the base init. The controls are built
 * in init, which setParent calls after binding the workshop, because init fills the lists through
 * updateGeomList and that method reads the workshop. Both lists are filled from m_geomList in the
 * same order, so a selected index in either list maps to the same entry of m_geomList. New
 * geometries made here are handed to the workshop through addGeomToRemoveList, and split sources
 * through addGeomToUpdateList.
 */
package jvx.geom;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import jv.geom.PgElementSet;
import jv.geom.PgPolygonSet;
import jv.object.PsConfig;
import jv.object.PsUpdateIf;
import jv.project.PgGeometry;
import jv.project.PgGeometryIf;
import jv.viewer.PvDisplay;

import jvx.project.PjWorkshop_IP;

/**
*	interactive panel for intersecting element sets
*	and splitting them into components
*/

public class PwIntersectElementSet_IP extends PjWorkshop_IP implements ActionListener, ItemListener {
	protected List m_listActive;
	protected List m_listPassive;
	protected Button m_bIntersect;
	protected Button m_bSplitToComponents;
	protected Checkbox m_cFractionize0, m_cGetPolygonSet;
	/**
	 * Element sets gathered by updateGeomList, indexed the same way as both AWT lists.
	 */
	protected Vector m_geomList;
	protected PwIntersectElementSet m_intersectElementSet;
	
	/**
	* gui button definition.
	* @return definition used in workshop button creation.
	*/
	protected int getDialogButtons() {
		return 5;
	}
	/**
	* Constructor.
	# 主要面板初始化
	*/
	public PwIntersectElementSet_IP() {
		this.setTitle(PsConfig.getMessage(54102));
		// Calls the base init rather than this.init, which would reach updateGeomList before a
		// workshop is bound; only this exact class does so, leaving subclasses to initialize
		// themselves.
		if(this.getClass() == PwIntersectElementSet_IP.class) 
			super.init();
	}
	/**
	* listener for checkboxes detecting parameters values change.
	# 选择框选中时调用
	*/
	public void itemStateChanged(ItemEvent e) {
		// Polygon-set output ignores the fractionize choice, so that box is disabled while polygon
		// output is checked; list selection events also arrive here and change nothing.
		if(e.getSource() == m_cGetPolygonSet)
			m_cFractionize0.setEnabled(!m_cGetPolygonSet.getState());
	}

	/**
	* Set workshop to be controlled.
	* @param parent workshop reference.
	# 添加要控制的workshop(intersectElementSet)
	*/
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		m_intersectElementSet = (PwIntersectElementSet)parent;
		// The controls are created here, once the workshop that updateGeomList reads is known.
		this.init();
	}
	
	/**
	* Return recommended dialog size of intercactive panel.
	* @return recommended dialog size (350, 480).
	# 返回设置好的大小
	*/
	public Dimension getDialogSize() { 
		return new Dimension(350, 480); 
	}
		
	/**
	* Get description of intercactive panel.
	# 提供当前workshop的介绍信息
	*/
	public String getNotice() {
		return PsConfig.getMessage(58029);
	}
	
	/**
	* Update geometry list
	# 更新面板列表的信息，仅更新到panel里面
	*/
	public void updateGeomList() {
		// Collects geometries from each display showing the workshop geometry, keeping only
		// ELEMENT_SET types; contains() drops a set that appears in several displays.
		PgGeometry currentGeom = m_intersectElementSet.getGeometry();
		Vector allDisplays = currentGeom.getDisplayList();
		int numDis = allDisplays.size();
		m_geomList = new Vector();
		for (int i=0; i<numDis; i++){
			PgGeometryIf[] itemList = ((PvDisplay)allDisplays.elementAt(i)).getGeometries();
			int itemNo = itemList.length;
			for (int j=0; j<itemNo; j++){
				if (!m_geomList.contains(itemList[j]) && itemList[j].getType()==PgGeometryIf.ELEMENT_SET){
					// only PgElementSet type
					m_geomList.addElement(itemList[j]);
				}
			}
		}
		// now list updated
		int listLength = m_geomList.size();
		// Both lists are cleared and refilled, so earlier selections are lost.
		m_listActive.removeAll();
		m_listPassive.removeAll();
		for (int i=0;i<listLength;i++){
			m_listPassive.addItem(((PgGeometryIf)m_geomList.elementAt(i)).getName());
			m_listActive.addItem(((PgGeometryIf)m_geomList.elementAt(i)).getName());
		}
	}
	
	/**
	* listener for buttons, calls intersect to work.
	# 按钮事件回调
	*/
	public void actionPerformed(ActionEvent e) { 
		
		if (e.getSource() == m_bIntersect) {
			// The original background is saved so the red busy state can be reverted after all
			// pairs are processed.
			Color bCol = m_bIntersect.getBackground();
			m_bIntersect.setLabel(PsConfig.getMessage(54350));
			m_bIntersect.setBackground(Color.red);
			m_bIntersect.setEnabled(false);
			
			int nAct = m_listActive.getItemCount();//	size of active list
			int pAct = m_listPassive.getItemCount();//	size of passive list
			// In surface mode each selected passive set is intersected with each selected active
			// set in turn; for example, passive {A} with active {B, C} runs (A,B) and then (A,C),
			// and A is updated once after both.
			if (!m_cGetPolygonSet.getState()){//	带交集的surface
				for (int i=0; i<pAct; i++){//	循环passive列表
					if (m_listPassive.isIndexSelected(i)) {//	判断是否当前选中
						PgElementSet s1 = (PgElementSet)m_geomList.elementAt(i);//	获取相应Index上的surface
						for (int j=0; j<nAct; j++) {//	循环active列表
							if (m_listActive.isIndexSelected(j)) {//	判断是否选中
									m_intersectElementSet.setGeometries(s1, (PgElementSet)m_geomList.elementAt(j));
									m_intersectElementSet.breakElements(1, false);
									// With fractionize unchecked the passive set is cut along the
									// intersection; with it checked its elements are broken
									// instead.
									if (!m_cFractionize0.getState()){//	未选中
										m_intersectElementSet.cutAlongIntersection(0, true);
									}else{// 选中
										m_intersectElementSet.breakElements(0, true);
									}
							
									m_intersectElementSet.intersect();//	求交运算
							}
						}
						s1.update(s1);//	update输入data
					}
				}
				
			} else {//	带交集的polygon
				for (int i=0; i<pAct; i++){// 	循环passive列表
					if (m_listPassive.isIndexSelected(i)) {//	判断是否当前选中
						PgElementSet s1 = (PgElementSet)m_geomList.elementAt(i);// 获取Passive面
						for (int j=0; j<nAct; j++) {//	循环active列表
							if (m_listActive.isIndexSelected(j)) {//	判断是否当前选中
								PgElementSet activeSurf = (PgElementSet) m_geomList.elementAt(j);//	获取Active面
								m_intersectElementSet.setGeometries(s1,activeSurf);//	设置两个待拆分的
								m_intersectElementSet.breakElements(1,false);
								m_intersectElementSet.breakElements(0,false);
								m_intersectElementSet.intersect();	//	求交运算
								
								// A clone of m_polygonSet is added to the displays rather than the
								// field itself, so each pair yields its own geometry, and results
								// with no vertices are skipped.
								PgPolygonSet intersection = (PgPolygonSet) m_intersectElementSet.m_polygonSet.clone();//	得到相交面的polygon面
								if(intersection.getNumVertices()>0){
									PwCleanMesh.joinPolygons(intersection);//	连接多边形
									intersection.setName(PsConfig.getMessage(45018)+" "+
									activeSurf.getName()+" & "+s1.getName());
									Vector allDisplays = s1.getDisplayList();
									int numDis = allDisplays.size();
									// The intersection curve is added to every display that shows
									// the passive set.
									for (int k=0; k<numDis; k++){
										PvDisplay disp = (PvDisplay)allDisplays.elementAt(k);//	循环display列表
										disp.addGeometry(intersection);//	给display列表添加polygon
										disp.update(disp);//	更新
									}
									intersection.update(intersection);//  更新
									// Handed to the workshop's remove list, as the split
									// components are.
									m_intersectElementSet.addGeomToRemoveList(intersection);
								}
							}
						}
					}
				}
			}
			m_bIntersect.setLabel(PsConfig.getMessage(54107));
			m_bIntersect.setBackground(bCol);
			m_bIntersect.setEnabled(true);
		} else if (e.getSource() == m_bSplitToComponents ) {
				int pAct = m_listPassive.getItemCount();
			for (int i=0; i<pAct; i++){ //	循环passive列表
				if (m_listPassive.isIndexSelected(i)) { //	当前列表是否被选中
					PgElementSet s1 = (PgElementSet)m_geomList.elementAt(i);//	获取保存surface 
					m_intersectElementSet.addGeomToUpdateList(s1);
					PgElementSet [] componentList = PwCleanMesh.splitIntoComponents(s1);//	拆分成大componetList
					// A set with a single component is left as it is; otherwise it takes over the
					// mesh and name of component 0, and the other components are added as new
					// geometries.
					if (componentList.length>1){
						int comNum = componentList.length;
						s1.copy(componentList[0]);//	将第0个位置的放到当前位置
						s1.setName(componentList[0].getName());
						s1.update(s1);//	界面更新
						for (int j=1; j<comNum; j++){//	其他面获得
							Vector allDisplays = ((PgElementSet)m_geomList.elementAt(i)).getDisplayList(); 
							int numDis = allDisplays.size();
							for (int k=0; k<numDis; k++){
								PvDisplay disp = (PvDisplay)allDisplays.elementAt(k);//	循环display列表
								disp.addGeometry(componentList[j]);
								// Each display is updated once, after the last component is added;
								// for example, three components add indices 1 and 2, and the
								// update happens at j == 2.
								if (j==comNum-1)
									disp.update(disp);//	更新
							}
							componentList[j].update(componentList[j]);
							m_intersectElementSet.addGeomToRemoveList(componentList[j]);
						}
					}
				}
			}
			// Rebuilding the lists makes the new components selectable and clears the old
			// selection.
			updateGeomList();
			this.validate();		
		}	else {
	 	 	super.actionPerformed(e);
		}
	}
	
	/**
	* Initialize intercactive panel.
	# 初始化面板
	*/
	public void init(){
		super.init();
		Container p1;

		// The first row holds the two mode checkboxes, both unchecked at the start.
		p1= new Panel(new GridLayout(1,2));
		m_cFractionize0 = new Checkbox(PsConfig.getMessage(54103), false);
		m_cFractionize0.addItemListener(this);
		p1.add(m_cFractionize0);
		m_cGetPolygonSet = new Checkbox(PsConfig.getMessage(54104), false);
		m_cGetPolygonSet.addItemListener(this);
		p1.add(m_cGetPolygonSet);
		this.add(p1);
	
		Container p2 = new Panel();
		p2.setLayout(new GridLayout(1,2));
		Container pS1 = new Panel();
		pS1.setLayout(new BorderLayout());
		pS1.add(new Label(PsConfig.getMessage(54105)),BorderLayout.NORTH);
		// Five visible rows with multiple selection, so several passive and active sets can be
		// paired in one run.
		m_listPassive = new List(5, true);
		m_listPassive.addItemListener(this);
		pS1.add(m_listPassive, BorderLayout.CENTER);
		p2.add(pS1);
		Container pS2 = new Panel();
		pS2.setLayout(new BorderLayout());
		pS2.add(new Label(PsConfig.getMessage(54106)),BorderLayout.NORTH);
		
		m_listActive = new List(5, true);
		m_listActive.addItemListener(this);
		pS2.add(m_listActive, BorderLayout.CENTER);
		p2.add(pS2);
		this.add(p2);
		
		// The lists must exist before this call, and the workshop must already be set, since
		// updateGeomList reads its geometry.
		updateGeomList();
	
		// p1 is reused for the button row below the lists.
		p1 = new Panel(new GridLayout(1,2));
		m_bIntersect=new Button(PsConfig.getMessage(54107));
		m_bIntersect.addActionListener(this);
		p1.add(m_bIntersect);
		m_bSplitToComponents=new Button(PsConfig.getMessage(54108));
		m_bSplitToComponents.addActionListener(this);
		p1.add(m_bSplitToComponents);
		this.add(p1);
	}
}
