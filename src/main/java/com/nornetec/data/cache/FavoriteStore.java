/*
 * Keeps a list of favorite ids in the Reservoir disk cache under the key "favored_ids", through a
 * shared instance that init() creates. Reservoir.init is called only from init(), so init() has to
 * run before the other methods touch the cache. Reads are asynchronous, and the in-memory copy
 * kept by set takes the place of whatever the disk returns, so a read that started before a write
 * still reports the newer list. add, remove and contains are all built on get, and add and remove
 * finish by calling set.
 */
package com.nornetec.data.cache;

import com.anupcowkur.reservoir.Reservoir;
import com.anupcowkur.reservoir.ReservoirGetCallback;
import com.anupcowkur.reservoir.ReservoirPutCallback;
import com.google.gson.reflect.TypeToken;
import com.nornetec.AppContext;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FavoriteStore {
    private static FavoriteStore store;

    /**
     * Stays false if Reservoir.init throws, so the next init() call tries again.
     */
    private static boolean initialized;

    /**
     * The list last given to set. A read that was already under way returns the list from before,
     * so reads answer with this one instead.
     */
    private ArrayList<Long> ids;

    public interface GetCallback {
        public void contains(boolean value);
    }

    /**
     * Safe to call repeatedly: the instance is created once, and the cache set-up repeats only
     * until it succeeds.
     */
    public static FavoriteStore init() {
        if(store == null) {
            store = new FavoriteStore();
        }

        if(!initialized) {
            try {
                // The second argument is the size limit handed to Reservoir for its cache.
                Reservoir.init(AppContext.getInstance(), 1024000L);
                initialized = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return store;
    }

    public void set(ArrayList<Long> ids) {
        // The field keeps its own copy, while the disk write gets the caller's list. Write results
        // are ignored, so ids still holds the new list for the rest of the process even if the
        // save fails.
        this.ids = new ArrayList<Long>(ids);
        Reservoir.putAsync("favored_ids", ids, new ReservoirPutCallback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onFailure(Exception e) {

            }
        });
    }

    public void get(final ReservoirGetCallback<ArrayList<Long>> callback) {
        // A TypeToken is passed so Gson can rebuild the generic list of Long from the stored JSON.
        Reservoir.getAsync("favored_ids", new TypeToken<List<Long>>() {}.getType(), new ReservoirGetCallback<ArrayList<Long>>() {
            @Override
            public void onSuccess(ArrayList<Long> list) {
                // A copy is handed out because add and remove change the list they receive before
                // passing it to set.
                callback.onSuccess(ids != null ? new ArrayList<Long>(ids) : list);
            }

            @Override
            public void onFailure(Exception e) {
                // A failed read, for example when nothing has been saved yet, is still answered
                // from memory if set has already run in this process.
                if (ids != null) {
                    callback.onSuccess(new ArrayList<Long>(ids));
                } else {
                    callback.onFailure(e);
                }
            }
        });
    }

    public void add(final Long id) {
        get(new ReservoirGetCallback<ArrayList<Long>>() {
            @Override
            public void onSuccess(ArrayList<Long> list) {

                // Keeps ids unique: adding an id that is already present just saves the same list
                // again.
                if(!list.contains(id)) {
                    list.add(id);
                }

                set(list);
            }

            @Override
            public void onFailure(Exception e) {
                // Reached only when nothing is in memory and the disk read failed, as on a first
                // add; adding 7 then saves [7].
                ArrayList<Long> list = new ArrayList<Long>();
                list.add(id);
                set(list);
            }
        });
    }

    public void remove(final Long id) {
        get(new ReservoirGetCallback<ArrayList<Long>>() {
            @Override
            public void onSuccess(ArrayList<Long> list) {
                // Because id is a Long, this calls remove(Object) and drops the matching value,
                // not the element at that index. If the read fails there is nothing to remove, so
                // nothing is saved.
                list.remove(id);
                set(list);
            }

            @Override
            public void onFailure(Exception e) {

            }
        });
    }

    public void contains(final Long id, final GetCallback callback) {
        get(new ReservoirGetCallback<ArrayList<Long>>() {
            @Override
            public void onSuccess(ArrayList<Long> list) {
                callback.contains(list.contains(id));
            }

            @Override
            public void onFailure(Exception e) {
                // An unreadable list counts as "not a favorite".
                callback.contains(false);
            }
        });
    }

    /**
     * Saves an empty list instead of deleting the key, so later reads get [] and not a failure.
     */
    public void clear() {
        set(new ArrayList<Long>());
    }
}
