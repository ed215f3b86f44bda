/*
 * The action is passed in as a callback instead of an answer being returned.
 */
package callbacks

/** A screen that asks the user before an action goes on. */
interface ApprovalRequester {
    fun requireApproval(actionOnApprove: () -> Unit)
}
