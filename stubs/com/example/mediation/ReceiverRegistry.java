// Stand-in for an ad mediation SDK that the app also runs (not this project's code): its broadcast registry,
// which keeps one list of receivers per action and calls them in list order.
package com.example.mediation;

import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ReceiverRegistry {

    public static final Map<String, List<Receiver>> receivers = new ConcurrentHashMap<>();

    public static synchronized void register(Receiver receiver, IntentFilter filter) {
        for (int i = 0; i < filter.countActions(); i++) {
            receivers.computeIfAbsent(filter.getAction(i), action -> new ArrayList<>()).add(receiver);
        }
    }

    public static synchronized List<Receiver> receiversOf(String action) {
        return new ArrayList<>(receivers.getOrDefault(action, new ArrayList<>()));
    }

    static void send(Intent intent) {
        for (Receiver receiver : receiversOf(intent.getAction())) {
            if (receiver instanceof IntentReceiver) {
                ((IntentReceiver) receiver).onReceive(intent);
            }
        }
    }
}
