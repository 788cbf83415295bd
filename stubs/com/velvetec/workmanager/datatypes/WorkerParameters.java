// Stand-in for the geolocation vendor's repackaged work manager (com.velvetec.workmanager), which no
// public registry serves. Only the members its network-time worker uses. It replaces the vendor's WorkerParameters:
// what a worker is started with.
package com.velvetec.workmanager.datatypes;

public final class WorkerParameters {
    private final Data inputData;

    public WorkerParameters(Data inputData) {
        this.inputData = inputData;
    }

    public Data getInputData() {
        return inputData;
    }
}
