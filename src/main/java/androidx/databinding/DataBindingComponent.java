package androidx.databinding;

/**
 * The component interface the data binding compiler generates for an app. It lists a getter for
 * each class that holds instance binding adapters; this app's code declares none, so it is empty.
 */
public interface DataBindingComponent {
}
