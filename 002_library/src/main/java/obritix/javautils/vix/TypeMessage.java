package obritix.javautils.vix;

/**
 * A message passed between visual spaces, filters and visual objects.
 */
public interface TypeMessage {
}
