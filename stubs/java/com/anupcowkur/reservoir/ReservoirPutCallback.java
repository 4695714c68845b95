// Stand-in for the Reservoir disk cache, which no registry here serves: the answer to putAsync, on the main thread.
package com.anupcowkur.reservoir;

public interface ReservoirPutCallback {
    void onSuccess();

    void onFailure(Exception e);
}
