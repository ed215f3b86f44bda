/*
 * Gives a fragment a data binding as a delegated property. The first read inflates the layout,
 * builds the binding by reflection, and caches it. The view lifecycle's onDestroy clears the
 * cache, so the next view gets a fresh binding.
 */
package util

import android.view.View
import androidx.annotation.LayoutRes
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * The fragment's data binding of the layout: inflated on first use (from onCreateView on) and dropped with the
 * fragment's view. The binding is built with its `(DataBindingComponent, View)` constructor, as the
 * data-binding mapper builds it for the layout's tagged root.
 */
inline fun <reified T : ViewDataBinding> Fragment.dataBinding(@LayoutRes layoutId: Int): ReadOnlyProperty<Fragment, T> =
    FragmentDataBinding(layoutId, T::class.java)

class FragmentDataBinding<T : ViewDataBinding>(private val layoutId: Int, private val type: Class<T>) :
    ReadOnlyProperty<Fragment, T> {
    private var binding: T? = null

    override fun getValue(thisRef: Fragment, property: KProperty<*>): T {
        binding?.let { return it }
        val view = thisRef.layoutInflater.inflate(layoutId, null, false)
        // The binding class must declare a public (DataBindingComponent, View) constructor; null
        // is passed as the component, and a missing constructor throws here.
        val created = type.getConstructor(DataBindingComponent::class.java, View::class.java).newInstance(null, view)
        binding = created
        // Registered on the view lifecycle rather than the fragment's own, so a cached binding
        // lasts for one view only.
        thisRef.viewLifecycleOwner.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) {
                binding = null
            }
        })
        return created
    }
}
