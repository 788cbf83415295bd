// Stand-in for the geolocation vendor's repackaged work manager (com.velvetec.workmanager), which no
// public registry serves. Only the members its network-time worker uses. It replaces the vendor's WorkRequest: a request
// built from a worker class, its input data and tags; nothing here enqueues or reads it back.
package com.velvetec.workmanager;

import com.velvetec.workmanager.datatypes.Data;

public abstract class WorkRequest {
    protected WorkRequest(Builder<?, ?> builder) {
    }

    public abstract static class Builder<B extends Builder<?, ?>, W extends WorkRequest> {
        protected Builder(Class<? extends Worker> workerClass) {
        }

        public final B addTag(String tag) {
            return getThis();
        }

        public final B setInputData(Data data) {
            return getThis();
        }

        public abstract W build();

        abstract B getThis();
    }
}
