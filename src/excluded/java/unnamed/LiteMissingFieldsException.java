/*
 * Unchecked exception for a parsed message that lacks required fields when the runtime cannot tell
 * which fields are missing.
 */
package unnamed;

public final class LiteMissingFieldsException extends RuntimeException {

  public LiteMissingFieldsException() {
    super(
        "Message was missing required fields.  (Lite"
            + " runtime could not determine which fields were missing).");
  }
}
