/*
 * Supplies inert versions of ViewDataBinding's abstract hooks, so hand-written bindings only add
 * their fields and, where needed, their own rebind logic.
 */
package databinding

import android.view.View
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding

/**
 * A hand-written data binding (no data-binding compiler here): the layout's views, no observed
 * fields. Subclasses with a bound value override `executeBindings` and `hasPendingBindings`.
 */
abstract class StaticDataBinding(component: DataBindingComponent?, root: View) : ViewDataBinding(component, root, 0) {
    /**
     * With 0 observed fields and no variables, every hook here does nothing and reports no pending
     * work.
     */
    override fun executeBindings() = Unit
    override fun invalidateAll() = Unit
    override fun hasPendingBindings(): Boolean = false
    override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int): Boolean = false
    override fun setVariable(variableId: Int, value: Any?): Boolean = false
}
