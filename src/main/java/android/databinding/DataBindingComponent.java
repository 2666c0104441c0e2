package android.databinding;

/**
 * The binding component interface that the data-binding compiler generates for the app. No layout
 * declares binding adapters, so it has no members.
 */
public interface DataBindingComponent {
}
