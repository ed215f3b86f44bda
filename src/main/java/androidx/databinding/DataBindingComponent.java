package androidx.databinding;

/**
 * What the data-binding compiler would generate for this app: the component interface of its
 * binding adapters. The app has no instance binding adapters, so it is empty.
 */
public interface DataBindingComponent {
}
