// Stand-in for the co.smartwatchface watch-face library's StoreSyncFailedException: reported to a
// DataItemStore.Callback when a store could not save or load its values.
package co.smartwatchface.library.model.datastores;

public class StoreSyncFailedException extends Exception {

    public StoreSyncFailedException(String message) {
        super(message);
    }
}
