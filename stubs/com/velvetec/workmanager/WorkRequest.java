// Stand-in for the geolocation vendor's repackaged work manager (com.velvetec.workmanager), which no
// public registry serves. Only the members its network-time worker uses. It replaces the vendor's WorkRequest: a worker
// class with its input data and tags.
package com.velvetec.workmanager;

import com.velvetec.workmanager.datatypes.Data;

import java.util.LinkedHashSet;
import java.util.Set;

public abstract class WorkRequest {
    private final Class<? extends Worker> workerClass;
    private final Data inputData;
    private final Set<String> tags;

    protected WorkRequest(Builder<?, ?> builder) {
        workerClass = builder.workerClass;
        inputData = builder.inputData;
        tags = new LinkedHashSet<>(builder.tags);
    }

    public Class<? extends Worker> getWorkerClass() { return workerClass; }

    public Data getInputData() { return inputData; }

    public Set<String> getTags() { return tags; }

    public abstract static class Builder<B extends Builder<?, ?>, W extends WorkRequest> {
        final Class<? extends Worker> workerClass;
        Data inputData = new Data.Builder().build();
        final Set<String> tags = new LinkedHashSet<>();

        protected Builder(Class<? extends Worker> workerClass) {
            this.workerClass = workerClass;
        }

        public final B addTag(String tag) {
            tags.add(tag);
            return getThis();
        }

        public final B setInputData(Data data) {
            inputData = data;
            return getThis();
        }

        public abstract W build();

        abstract B getThis();
    }
}
