// Stand-in for an ad mediation SDK that the app also runs (not this project's code): its impression service.
// An impression is sent to the registry's receivers as an Intent of the action with the values as extras,
// and only while an observer is attached to that action.
package com.example.mediation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public interface ImpressionService extends Receiver {

    static ImpressionService getInstance(Context context) {
        return Hub.INSTANCE;
    }

    void attach(Receiver observer, String action);

    void detach(Receiver observer, String action);

    String getName();

    Boolean isReady();

    void sendImpression(String action, Bundle values);

    final class Hub implements ImpressionService {
        static final Hub INSTANCE = new Hub();

        final Map<String, Set<Receiver>> observers = new ConcurrentHashMap<>();

        @Override
        public void attach(Receiver observer, String action) {
            observers.computeIfAbsent(action, key -> ConcurrentHashMap.newKeySet()).add(observer);
        }

        @Override
        public void detach(Receiver observer, String action) {
            Set<Receiver> attached = observers.get(action);
            if (attached != null) {
                attached.remove(observer);
            }
        }

        @Override
        public String getName() {
            return "impressions";
        }

        @Override
        public Boolean isReady() {
            return true;
        }

        @Override
        public void sendImpression(String action, Bundle values) {
            Set<Receiver> attached = observers.get(action);
            if (attached == null || attached.isEmpty()) {
                return;
            }
            Intent intent = new Intent(action);
            if (values != null) {
                intent.putExtras(values);
            }
            ReceiverRegistry.send(intent);
        }
    }
}
