package com.solnonix.selfie.ui;

public enum MainActivity$Section {
    /**
     * Ordinals are passed to SelfieActivity, so keep the constant order stable.
     */
    MySelfies, Game, Map, Menu;
}
