package jeeb.lib.util.scheduler;

/**
 * An object that an {@link Event} hands on to be processed.
 */
public interface Processable {
}
