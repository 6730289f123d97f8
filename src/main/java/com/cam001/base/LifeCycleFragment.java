/*
 * Relays the host's life cycle to one listener: each callback first runs the platform's own step,
 * then calls the listener if one is set. Added to an activity, it lets other code follow that
 * activity's life cycle without subclassing it. The listener must be set before the fragment is
 * created, or it misses onCreate.
 */
package com.cam001.base;

import android.app.Fragment;
import android.os.Bundle;

/**
 * A fragment without a view that tells its listener about its host's life cycle.
 */
public class LifeCycleFragment extends Fragment {

    public interface LifeCycleListener {
        void onCreate();

        void onStart();

        void onResume();

        void onPause();

        void onStop();

        void onDestroy();
    }

    private LifeCycleListener listener;

    /**
     * Only one listener is kept; setting another replaces it, and null stops the calls.
     */
    public void setLifeCycleListener(LifeCycleListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (listener != null) {
            listener.onCreate();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (listener != null) {
            listener.onStart();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (listener != null) {
            listener.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (listener != null) {
            listener.onPause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (listener != null) {
            listener.onStop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (listener != null) {
            listener.onDestroy();
        }
    }
}
