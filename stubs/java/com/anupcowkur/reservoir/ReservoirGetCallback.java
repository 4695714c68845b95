// Stand-in for the Reservoir disk cache, which no registry here serves: the answer to getAsync, on the main thread.
package com.anupcowkur.reservoir;

public interface ReservoirGetCallback<T> {
    void onSuccess(T object);

    void onFailure(Exception e);
}
