package jv.object;

/** Viewer functions that objects may call without knowing the viewer. */
public interface PsViewerIf {
	/** Export the current display in the format with the given id to a file. */
	void export(int id, String file);
	/** Export the current display in the format with the given id to a file, image size width x height. */
	void export(int id, String file, int width, int height);
}
