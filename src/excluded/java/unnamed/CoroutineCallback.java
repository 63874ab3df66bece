/*
 * Marker interface that extends BaseListener without adding members.
 */
package unnamed;

public interface CoroutineCallback extends BaseListener
{
}
