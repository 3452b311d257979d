/*
 * View contract for a login screen: progress, sign-in and sign-up forms, social logins, and the
 * terms and privacy pages, all driven by LoginPresenter.
 */
package com.solnonix.selfie.ui.login;

import com.solnonix.selfie.ui.base.IView;

public interface ILoginView extends IView {
	void showProgress();
	void hideProgress();
	boolean onActionSignIn();
	boolean onActionSignUp();
	void onFacebookLogin(String token);
	void onTwitterLogin();
	void onGoogleLogin();
	void showSignIn();
	void showSignUp();
	void onLogin();
	void onOpenTermsOfUse();
	void onOpenPrivacyPolicy();
}
