/*
 * Forwards each login action to the attached ILoginView one to one and keeps no other state.
 * attachView must come before any call, because calls made after detachView reach a null view and
 * throw NullPointerException.
 */
package com.solnonix.selfie.ui.login;

import com.solnonix.selfie.ui.base.IPresenter;
import com.solnonix.selfie.utils.LogUtils;

public class LoginPresenter implements IPresenter<ILoginView> {
	private static final String LOG_TAG = LogUtils.makeLogTag(LoginPresenter.class);
	private ILoginView mView;

	@Override
	public void attachView(ILoginView view) {
		mView = view;
	}

	@Override
	public void detachView() {
		mView = null;
	}

	public void showProgress() {
		mView.showProgress();
	}

	public void hideProgress() {
		mView.hideProgress();
	}

	public void loginFacebook(String token) {
		mView.onFacebookLogin(token);
	}

	public void loginTwitter() {
		mView.onTwitterLogin();
	}

	public void loginGoogle() {
		mView.onGoogleLogin();
	}

	public void actionSignIn() {
		// The boolean returned by the view is discarded; onActionSignUp below is handled the same
		// way.
		mView.onActionSignIn();
	}

	public void actionSignUp() {
		mView.onActionSignUp();
	}

	public void showSignIn() {
		mView.showSignIn();
	}

	public void showSignUp() {
		mView.showSignUp();
	}

	public void onLogin() {
		mView.onLogin();
	}

	public void openTermsOfUse() {
		mView.onOpenTermsOfUse();
	}

	public void openPrivacyPolicy() {
		mView.onOpenPrivacyPolicy();
	}
}
