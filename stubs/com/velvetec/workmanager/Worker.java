// Stand-in for the geolocation vendor's repackaged work manager (com.velvetec.workmanager), which no
// public registry serves. Only the members its network-time worker uses. It replaces the vendor's Worker: a unit of
// work run with its input data, answering a Result (its output is read by nothing here).
package com.velvetec.workmanager;

import android.content.Context;

import com.velvetec.workmanager.datatypes.Data;
import com.velvetec.workmanager.datatypes.WorkerParameters;

public abstract class Worker {
    private final WorkerParameters params;

    public Worker(Context context, WorkerParameters params) {
        this.params = params;
    }

    public final Data getInputData() {
        return params.getInputData();
    }

    public abstract Result doWork();

    public static final class Result {
        private Result() {
        }

        public static Result success(Data outputData) {
            return new Result();
        }
    }
}
