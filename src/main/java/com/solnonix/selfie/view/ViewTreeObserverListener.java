package com.solnonix.selfie.view;

/**
 * Told the measured size of a view once it is about to be drawn.
 */
public interface ViewTreeObserverListener {
    void onViewDrawn(int width, int height);
}
