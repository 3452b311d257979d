/*
 * Contract for a presenter that attaches a view and later detaches it.
 */
package com.solnonix.selfie.ui.base;

public interface IPresenter<V extends IView> {
	void attachView( V view );

	void detachView();
}
