package jeeb.lib.sketch.scene.kernel;

import jeeb.lib.defaulttype.Type;

/**
 * A {@link Type} created by the user rather than defined by the program.
 */
public interface CustomType extends Type {
}
