package obritix.javautils.vix;

/**
 * Base class of the library's messages.
 */
public class Message implements TypeMessage {
}
