package androidx.databinding;

/**
 * The binding-adapter component that the data-binding compiler writes (this build has none): with no
 * instance binding adapters in the app, it declares nothing.
 */
public interface DataBindingComponent {
}
