// Stand-in for an ad mediation SDK that the app also runs (not this project's code): a receiver of its broadcasts.
package com.example.mediation;

import android.content.Intent;

public interface IntentReceiver extends Receiver {

    void onReceive(Intent intent);
}
