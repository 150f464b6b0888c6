/*
 * Links objects into an update chain: update(event) notifies the update listeners, then the
 * inspector panels, then the parent, always passing this object rather than the received event.
 * Inspector panels are found by class name plus a suffix, walking up the superclasses. They are
 * attached with this object as parent and filled once right away. Inspectors live in a list and
 * optionally in a keyed table, and the remove methods keep both in step. A static counter gives
 * each new object a default name.
 */
package jv.object;

import java.lang.reflect.Modifier;
import java.util.BitSet;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Base of the program's objects: a name, a parent, tags, update listeners and
 * inspector panels. update(event) passes a change on to listeners, inspectors and parent.
 */
public class PsObject implements PsUpdateIf, Cloneable {
	/**
	 * Counts constructions across all subclasses. clone runs no constructor, so clones leave the
	 * count unchanged and keep the original's name.
	 */
	private static int m_numObjects = 0;

	protected String m_name;
	protected PsUpdateIf m_parent;
	/**
	 * clone copies the tag bits, so a copy and its original do not share them.
	 */
	private BitSet m_tag = new BitSet();
	private Vector m_listener = new Vector();
	/**
	 * Holds all attached inspectors, keyed or not; updatePanels walks this list.
	 */
	private Vector m_inspector = new Vector();
	/**
	 * Maps a key to a panel; every value here is also in m_inspector.
	 */
	private Hashtable m_inspectorKey = new Hashtable();

	/** Create an object with a unique default name: class name and counter. */
	public PsObject() {
		m_numObjects++;
		// E.g. the third object created, if of class PsObject, is named "PsObject_3".
		m_name = getClass().getSimpleName() + "_" + m_numObjects;
	}
	/** Get the number of objects created so far. */
	public static int getNumObjects() {
		return m_numObjects;
	}
	/** Initialize the object; the base does nothing. */
	public void init() {
	}
	/** Get the name. */
	public String getName() {
		return m_name;
	}
	/** Set the name. */
	public void setName(String name) {
		m_name = name;
	}
	/** Set the parent which is updated on each change. */
	public void setParent(PsUpdateIf parent) {
		m_parent = parent;
	}
	/** Set a tag bit. */
	public void setTag(int tag) {
		m_tag.set(tag);
	}
	/** Check a tag bit. */
	public boolean hasTag(int tag) {
		return m_tag.get(tag);
	}

	/**
	 * Pass a change on: update listeners, then inspectors, then the parent,
	 * each with this object as event.
	 * @return true
	 */
	public boolean update(Object event) {
		// The snapshot lets a listener remove itself or others during the update without entries
		// being skipped.
		Object[] listener = m_listener.toArray();
		for (int i = 0; i < listener.length; i++)
			((PsUpdateIf)listener[i]).update(this);
		updatePanels(this);
		if (m_parent != null)
			m_parent.update(this);
		return true;
	}
	/** Send an event to the inspector panels only, not to listeners or parent. */
	public void updatePanels(Object event) {
		Object[] panel = m_inspector.toArray();
		for (int i = 0; i < panel.length; i++)
			((PsPanel)panel[i]).update(event);
	}

	/** Add a listener which is updated on each change. */
	public void addUpdateListener(PsUpdateIf listener) {
		if (!m_listener.contains(listener))
			m_listener.addElement(listener);
	}
	/** Remove an update listener. */
	public void removeUpdateListener(PsUpdateIf listener) {
		m_listener.removeElement(listener);
	}
	/** Check whether a listener is registered. */
	public boolean hasUpdateListener(PsUpdateIf listener) {
		return m_listener.contains(listener);
	}

	/**
	 * Create the inspector panel named getClass().getName()+suffix, or that of the
	 * nearest superclass with such a non-abstract class. The panel gets this object as
	 * parent, is kept as inspector and is filled by update(this).
	 * @return panel, or null if there is none.
	 */
	public PsPanel newInspector(String suffix) {
		for (Class c = getClass(); c != null; c = c.getSuperclass()) {
			Class ic;
			try {
				// E.g. suffix "_IP" on a class B extending A tries B's full name plus "_IP" first,
				// then A's, and so on up to java.lang.Object.
				ic = Class.forName(c.getName() + suffix);
			} catch (ClassNotFoundException e) {
				continue;
			}
			if (Modifier.isAbstract(ic.getModifiers()))
				continue;
			PsPanel panel;
			try {
				panel = (PsPanel)ic.newInstance();
			} catch (InstantiationException | IllegalAccessException e) {
				PsDebug.warning(e, "cannot create inspector " + ic.getName());
				// A found class that cannot be created ends the search; further superclasses are
				// not tried.
				return null;
			}
			// The panel is registered without a key; assureInspector adds the key itself
			// afterwards.
			register(null, panel);
			return panel;
		}
		return null;
	}
	/** Get the inspector kept under a key, creating it by newInspector(suffix) if missing. */
	public PsPanel assureInspector(String key, String suffix) {
		PsPanel panel = getInspector(key);
		if (panel == null) {
			panel = newInspector(suffix);
			if (panel != null)
				m_inspectorKey.put(key, panel);
		}
		return panel;
	}
	/** Get the info panel: the "_IP" inspector kept under the key "Info". */
	public PsPanel getInfoPanel() {
		return assureInspector("Info", "_IP");
	}
	/** Get the inspector kept under a key, or null. */
	public PsPanel getInspector(String key) {
		return (PsPanel)m_inspectorKey.get(key);
	}
	/** Check whether an inspector is kept under a key. */
	public boolean hasInspector(String key) {
		return m_inspectorKey.containsKey(key);
	}
	/** Keep a panel as inspector under a key; it gets this object as parent and is filled by update(this). */
	public void addInspector(String key, PsPanel panel) {
		register(key, panel);
	}
	/** Remove the inspector kept under a key. */
	public void removeInspector(String key) {
		Object panel = m_inspectorKey.remove(key);
		if (panel != null)
			m_inspector.removeElement(panel);
	}
	/** Remove an inspector panel. */
	public void removeInspector(PsPanel panel) {
		m_inspector.removeElement(panel);
		// Keys are copied first so that removing entries does not disturb the iteration; every key
		// holding this panel is removed.
		Object[] key = m_inspectorKey.keySet().toArray();
		for (int i = 0; i < key.length; i++) {
			if (m_inspectorKey.get(key[i]) == panel)
				m_inspectorKey.remove(key[i]);
		}
	}
	/** Attach a panel: parent, inspector list, optional key, first fill. */
	private void register(String key, PsPanel panel) {
		panel.setParent(this);
		// This guard keeps one list entry for a panel registered again, e.g. under a second key.
		if (!m_inspector.contains(panel))
			m_inspector.addElement(panel);
		if (key != null)
			m_inspectorKey.put(key, panel);
		// Runs after setParent, so the panel already has its parent during its first fill.
		panel.update(this);
	}

	/** Shallow copy without listeners, inspectors and parent; subclasses copy their arrays. */
	public Object clone() {
		PsObject obj;
		try {
			obj = (PsObject)super.clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}
		obj.m_tag = (BitSet)m_tag.clone();
		// Fresh containers mean the copy shares no listeners or inspectors with the original. Name
		// and subclass fields are copied as they are.
		obj.m_listener = new Vector();
		obj.m_inspector = new Vector();
		obj.m_inspectorKey = new Hashtable();
		obj.m_parent = null;
		return obj;
	}
	/** Copy the name of another object. */
	public void copy(PsObject object) {
		m_name = object.m_name;
	}
}
