package jeeb.lib.sketch.kernel;

/**
 * Listens to a sketch.
 */
public interface SketchListener {
}
