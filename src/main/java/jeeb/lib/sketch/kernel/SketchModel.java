package jeeb.lib.sketch.kernel;

/**
 * The model of a sketch.
 */
public interface SketchModel {
}
