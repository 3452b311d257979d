package com.solnonix.selfie.ui.base;

/**
 * Marker interface for views attached to a presenter.
 */
public interface IView {
}
