package androidx.databinding;

/**
 * What the data-binding compiler generates for an app whose binding adapters are all static: an empty
 * component, the type ViewDataBinding and the bindings' constructors take.
 */
public interface DataBindingComponent {
}
