// Stand-in for the co.smartwatchface watch-face library's DataItemStoreContainer: the stores the
// application registered, so they can all be reloaded at once.
package co.smartwatchface.library.model.datastores;

import java.util.ArrayList;
import java.util.List;

public class DataItemStoreContainer {

    private final List<DataItemStore> mStores = new ArrayList<>();

    public void addStore(DataItemStore store) {
        mStores.add(store);
    }

    public void reloadAll(DataItemStore.Callback callback) {
        for (DataItemStore store : mStores) {
            store.reload(callback);
        }
    }
}
