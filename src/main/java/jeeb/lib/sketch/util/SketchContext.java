package jeeb.lib.sketch.util;

import javax.swing.JPanel;

import jeeb.lib.defaulttype.Type;
import jeeb.lib.sketch.kernel.ItemManager;
import jeeb.lib.sketch.kernel.SketchListener;
import jeeb.lib.sketch.kernel.SketchModel;
import jeeb.lib.util.AmapDialog;

/**
 * API of sketch services.
 */
public interface SketchContext extends SketchListener {

	/**
	 * Returns the SketchModel this SketchContext services.
	 */
	public SketchModel getSketchModel();

	/**
	 * Returns the name of this sketchcontext. It may be seen, e.g. in a ListBox
	 * for choosing the sketchmanager to use.
	 */
	public String getName();

	public String getAuthor();

	public String getDescription();

	/**
	 * Returns an AmapDialog to ask whatever this SketchContext may need, before
	 * {@link #initialize(Object)} is called. Can be null.
	 */
	public AmapDialog getInitialDialog();

	/**
	 * Called once after the model is set. The given object is the result of
	 * {@link #getInitialDialog()} or is a default one.
	 */
	public void initialize(Object initInfo) throws Exception;

	/**
	 * Creates an editor panel for having several options of what to do on the
	 * sketch. Can be null.
	 */
	public JPanel getEditorPanel();

	/**
	 * This is the {@link ItemManager} used for registering types. It must return
	 * a valid instance.
	 */
	public ItemManager getItemManager();

	/**
	 * Returns true if this context can handle the given type.
	 */
	public boolean acceptsType(Type type);

	/**
	 * Synchronizes this context with the given model.
	 * 
	 * @param model
	 *          current model
	 */
	public void synchronize(SketchModel model);
}
