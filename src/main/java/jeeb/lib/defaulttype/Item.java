package jeeb.lib.defaulttype;

/**
 * An item of some {@link Type}.
 */
public interface Item {
}
