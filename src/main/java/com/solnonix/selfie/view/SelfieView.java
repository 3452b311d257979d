/*
 * Binds one Selfie to a compound view (image, owner, counters, like, publish and report buttons)
 * and sends the user's actions through the shared DataManager. onFinishInflate looks up the
 * children and wires the click handlers, initView fetches the DataManager and Handler, setMode
 * picks which panels show, and setSelfie fills the widgets. Like, publish and viewed changes first
 * update the Selfie object and the UI, then undo the change on the object captured when the
 * request began if the server fails, redrawing only if the view still shows that selfie. A missing
 * image URL starts a 3-second poll on mHandler that onDetachedFromWindow cancels. A one-time
 * tooltip pointing at the share button appears after attach.
 */
package com.solnonix.selfie.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.solnonix.selfie.data.volley.DataManager;
import com.solnonix.selfie.data.volley.DataManagerCallback;
import com.solnonix.selfie.data.volley.Settings;
import com.solnonix.selfie.data.volley.model.ReportItem;
import com.solnonix.selfie.data.volley.model.Selfie;
import com.solnonix.selfie.data.volley.model.User;
import com.solnonix.selfie.tools.MessageBox;
import com.solnonix.selfie.ui.CommentActivity;
import com.solnonix.selfie.ui.MainActivity;
import com.solnonix.selfie.ui.SettingsActivity;

import java.util.List;

import mobileinfo.selfie.R;

public class SelfieView extends RelativeLayout {
	/**
	 * Static, so once any instance in the process has shown or read the tooltip flag, no other
	 * instance reads shared preferences again.
	 */
	private static boolean popupShown = false;
	private View likeButton;
	TkImageView selfieImageView;
	private RoundClipImageView userImageView;
	private TextView userNameTextView;
	private TextView pointsTextView;
	private TextView dateTextView;
	TextView viewsTextView;
	TextView likesTextView;
	private TextView commentsTextView;
	ImageView likeIconView;
	private ImageView commIconView;
	ImageButton shareButton;
	private View pointsTimeLayout;

	Selfie selfie;
	private User user;
	/**
	 * setMode touches inflated children, so it must be called after onFinishInflate.
	 */
	private Mode mode = Mode.MySelfies;
	private ProgressDialog mProgressDialog;

	/**
	 * Only called after a successful report, once the user dismisses the confirmation box.
	 */
	SelfieViewListener listener;

	public void setListener(SelfieViewListener listener) {
		this.listener = listener;
	}

	/**
	 * Creates the dialog lazily. If it is already on screen, the method returns, so back-to-back
	 * calls never stack two dialogs.
	 */
	final void showProgressDialog() {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(getContext());
			mProgressDialog.setCancelable(false);
			mProgressDialog.setMessage("Please wait...");
		} else if (mProgressDialog.isShowing()) {
			return;
		}
		mProgressDialog.show();
	}

	/**
	 * Nulling the field after dismissing makes the next showProgressDialog build a fresh dialog.
	 * When nothing is showing, the call does nothing.
	 */
	final void hideProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	/**
	 * Stays null when the view is built with a non-Activity context. This is the value handed to
	 * the login request.
	 */
	Activity activity;

	public SelfieView(Context context) {
		super(context);
		if (context instanceof Activity) {
			activity = (Activity) context;
		}
		initView();
	}

	public SelfieView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (context instanceof Activity) {
			activity = (Activity) context;
		}
		initView();
	}

	public SelfieView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (context instanceof Activity) {
			activity = (Activity) context;
		}
		initView();
	}

	public enum Mode {
		MySelfies, ProfileHidden, Game
	}

	/**
	 * Share button and points row are reset to VISIBLE before the switch, so a mode that does not
	 * hide them shows them again. For example, Game hides only the share button and keeps points,
	 * profile and report.
	 */
	public void setMode(Mode mode) {
		this.mode = mode;
		shareButton.setVisibility(VISIBLE);
		pointsTimeLayout.setVisibility(VISIBLE);
		switch (mode) {
		case MySelfies:
			pointsTimeLayout.setVisibility(GONE);
			findViewById(R.id.report).setVisibility(GONE);
			break;
		case ProfileHidden:
			findViewById(R.id.profile_panel).setVisibility(GONE);
			findViewById(R.id.report).setVisibility(GONE);
			pointsTimeLayout.setVisibility(GONE);
			break;
		case Game:
			shareButton.setVisibility(GONE);
			break;
		}
	}

	/**
	 * Needs a bound selfie. Its id travels to the comment screen as the "selfie" extra, and a
	 * logged-out user gets the login request instead.
	 */
	final void startNewCommentActivity() {
		if (dataManager.getCurrentUser() == null) {
			MainActivity.requestLogin(activity);
		} else {
			Intent commentIntent = new Intent(getContext(),
					CommentActivity.class);
			commentIntent.putExtra("selfie", selfie.id);
			getContext().startActivity(commentIntent);
		}
	}

	/**
	 * The click handlers read the selfie field when clicked, not when wired, so they always act on
	 * the selfie bound at that moment.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		userImageView = (RoundClipImageView) findViewById(R.id.profile_image);
		selfieImageView = (TkImageView) findViewById(R.id.selfie_image);
		userNameTextView = (TextView) findViewById(R.id.name);
		pointsTextView = (TextView) findViewById(R.id.points);
		viewsTextView = (TextView) findViewById(R.id.views);
		likesTextView = (TextView) findViewById(R.id.likes);
		commentsTextView = (TextView) findViewById(R.id.comments);
		dateTextView = (TextView) findViewById(R.id.date);
		likeButton = findViewById(R.id.likes_layout);
		shareButton = (ImageButton) findViewById(R.id.instagram_button);
		pointsTimeLayout = findViewById(R.id.points_time_layout);
		likeIconView = (ImageView) findViewById(R.id.like_icon);
		commIconView = (ImageView) findViewById(R.id.comm_icon);

		findViewById(R.id.comments_layout).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Comments open only for shared selfies. Taps on unshared ones are
						// ignored.
						if (selfie.shared) {
							startNewCommentActivity();
						}
					}
				});

		shareButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A missing or empty email sends the user to settings instead of publishing.
				if (dataManager.getCurrentUser().email == null
						|| dataManager.getCurrentUser().email.length() == 0) {
					Toast.makeText(getContext(),
							R.string.please_fill_email_field, Toast.LENGTH_SHORT)
							.show();
					getContext().startActivity(
							new Intent(getContext(), SettingsActivity.class));
				} else {
					// The dialog is hidden in publishAction's callback, whatever the result.
					showProgressDialog();
					publishAction();
				}
			}
		});
		likeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dataManager.getCurrentUser() == null) {
					MainActivity.requestLogin(activity);
				} else {
					// The server's liked flag wins when present. Otherwise the current user's
					// liked id list decides. An already liked selfie ignores the tap, so there is
					// no unlike.
					boolean liked = selfie.liked != null ? selfie.liked
							: dataManager.getCurrentUser().liked
									.contains(selfie.id);
					if (!liked) {
						// The like is applied to the UI before the server answers. likedSelfie keeps
						// the liked object so a failure undoes the change on that object, not on
						// whatever the view shows later.
						final Selfie likedSelfie = selfie;
						selfie.liked = true;
						// A null count counts as zero: null becomes 1 and 4 becomes 5.
						selfie.likes = selfie.likes == null ? 1 : selfie.likes + 1;
						likesTextView.setText(selfie.likes == 0 ? ""
								: selfie.likes + "");
						likeIconView
								.setImageDrawable(selfie.likes == 0 ? getResources()
										.getDrawable(R.drawable.ic_like_gray)
										: getResources().getDrawable(
												R.drawable.ic_like));
						dataManager.setSelfieLiked(selfie.id,
								new DataManagerCallback(SelfieView.this) {
									@Override
									public void didLike(DataManager manager,
											String selfieId, Result result) {
										switch (result.type) {
										case Ok:
											// Hands the optimistic count, read from the captured
											// object, to the manager under the selfie id.
											manager.updateSelfieCounts(
													selfieId, likedSelfie.likes,
													null);
											break;
										default:
											MessageBox
													.showMessageForResult(
															getContext(),
															"Failed like selfie.",
															result);
											// The rollback works on the captured object. The
											// widgets are redrawn only when the view still shows a
											// selfie with the same id, so a rebound view keeps its
											// own counts.
											likedSelfie.liked = false;
											likedSelfie.likes--;
											if (selfieId.equals(selfie.id)) {
												likesTextView
														.setText(selfie.likes == 0 ? ""
																: selfie.likes
																		+ "");
												likeIconView
														.setImageDrawable(selfie.likes == 0 ? getResources()
																.getDrawable(
																		R.drawable.ic_like_gray)
																: getResources()
																		.getDrawable(
																				R.drawable.ic_like));
											}
											break;
										}
									}
								});
					}
				}
			}
		});
		// Report reasons come from server Settings. The user picks one from a list dialog, and its
		// id goes to sendReport.
		findViewById(R.id.report).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dataManager.getCurrentUser() == null) {
					MainActivity.requestLogin(activity);
				} else {
					showProgressDialog();
					dataManager.getSettings(new DataManagerCallback(getContext()) {
						@Override
						public void didGetSettings(DataManager manager,
								Result loadResult) {
							hideProgressDialog();
							Settings settings = manager
									.getSettings();
							// Ok with settings but no items shows "No report items.". A failed
							// load shows the download error. Ok with null settings shows nothing.
							if (loadResult.type == ResultType.Ok
									&& (settings != null)) {
								if (settings.reportItems != null
										&& settings.reportItems.size() != 0) {
									final List<ReportItem> reportItems = settings.reportItems;
									// Parallel to reportItems, so the dialog's index which maps
									// straight back to the chosen ReportItem.
									String[] reportTexts = new String[reportItems
											.size()];

									for (int i = 0; i < reportItems.size(); i++) {
										ReportItem ri = reportItems.get(i);
										reportTexts[i] = ri.text;
									}

									new AlertDialog.Builder(getContext())
											.setAdapter(
													new ArrayAdapter<String>(
															getContext(),
															android.R.layout.simple_list_item_1,
															reportTexts),
													new DialogInterface.OnClickListener() {
														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															sendReport(reportItems
																	.get(which).id);
														}
													})
											.setTitle(R.string.report_photo)
											.show();
								} else {
									MessageBox.showMessageForResult(getContext(),
											"No report items.", loadResult);
								}
							} else {
								switch (loadResult.type) {
								case Ok:
									break;
								default:
									MessageBox.showMessageForResult(
											getContext(),
											"Failed to download config data.",
											loadResult);
									break;
								}
							}
						}
					});
				}
			}
		});
	}

	/**
	 * Toggles shared before the request. The local copy shadows the field, so the callback
	 * restores the object that was toggled even if the view is rebound meanwhile.
	 */
	final void publishAction() {
		selfie.shared = !selfie.shared;
		final Selfie selfie = this.selfie;
		shareButton
				.setImageDrawable(getResources().getDrawable(
						selfie.shared ? R.drawable.ic_published
								: R.drawable.ic_not_published));
		dataManager.setSelfiePublished(selfie.id, selfie.shared,
				new DataManagerCallback(SelfieView.this) {
					@Override
					public void didChangedSelfieStatus(DataManager manager,
							String selfieId, boolean published, Result result) {
						hideProgressDialog();
						switch (result.type) {
						case Ok:
							break;
						default:
							MessageBox
									.showMessageForResult(
											getContext(),
											"Failed "
													+ (published ? "publish"
															: "unpublish")
													+ " selfie.", result);
							// published is the state that was requested, so a failed publish
							// (true) sets shared back to false.
							selfie.shared = !published;
							if (selfieId.equals(SelfieView.this.selfie.id)) {
								shareButton
										.setImageDrawable(getResources()
												.getDrawable(
														SelfieView.this.selfie.shared ? R.drawable.ic_published
																: R.drawable.ic_not_published));
							}
							break;
						}
					}
				});
	}

	/**
	 * On success the selfie id is added to the manager's blacklist, and the listener hears of it
	 * only after the confirmation box is dismissed.
	 */
	final void sendReport(int reportItemId) {
		showProgressDialog();
		dataManager.sendReport(selfie.id, reportItemId,
				new DataManagerCallback(SelfieView.this) {
					@Override
					public void didReport(DataManager manager, Result result) {
						hideProgressDialog();
						switch (result.type) {
						case Ok:
							manager.addToBlackList(selfie.id);
							MessageBox.showMessage(getContext(),
									"Selfie report",
									"Report has been sent, thank you.",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											if (listener != null) {
												listener.didAddToBlackList(selfie);
											}
										}
									});
							break;
						default:
							MessageBox.showMessageForResult(getContext(),
									"Failed to send report.", result);
							break;
						}
					}
				});
	}

	/**
	 * In the layout editor neither mHandler nor dataManager is created, so both stay null there.
	 */
	private void initView() {
		if (!isInEditMode()) {
			mHandler = new Handler();
			dataManager = DataManager.sharedInstance(getContext());
		}
	}

	DataManager dataManager;

	/**
	 * selfie.user is either a String, which is taken to mean the current user, or an object that a
	 * Gson round trip through JSON turns into a User.
	 */
	public void setSelfie(final Selfie selfie) {
		this.selfie = selfie;
		if (selfie.user instanceof String) {
			user = dataManager.getCurrentUser();
		} else {
			Gson gson = new Gson();
			user = gson.fromJson(
					gson.toJson(selfie.user),
					User.class);
		}

		// In ProfileHidden the avatar and name widgets keep whatever they held before.
		if (mode != Mode.ProfileHidden) {
			userImageView.setImage(user.avatar == null ? null
					: user.avatar.getLowUrl());
			userNameTextView.setText(user.name);
		}
		pointsTextView.setText(user.points.toString());
		// With a URL ready, the image loads directly. Otherwise the view clears the image, shows
		// progress and polls the server.
		if (selfie.image.getMidUrl() != null) {
			// A retry left from an earlier selfie would show that selfie's image here.
			mHandler.removeCallbacks(retryImageLoadRunnable);
			selfieImageView.setBitmap(selfie.image.getMidUrl(), null, null);
		} else {
			// The image is not ready yet: keep asking the server until it has a URL
			selfieImageView.setBitmap(null, null, null);
			selfieImageView.showProgress();
			if (retryImageLoadRunnable != null) {
				mHandler.removeCallbacks(retryImageLoadRunnable);
				// The old runnable asks for the selfie it was made for; this selfie gets its own.
				retryImageLoadRunnable = null;
			}
			if (retryImageLoadRunnable == null) {
				retryImageLoadRunnable = new Runnable() {
					@Override
					public void run() {
						// Captures the selfie parameter. On a miss it reposts the field
						// retryImageLoadRunnable, which is this runnable unless a later bind has
						// replaced it.
						dataManager.getSelfie(selfie.id,
								new DataManagerCallback(getContext()) {
									@Override
									public void didLoadSelfie(
											DataManager manager,
											Selfie responseSelfie,
											Result result) {
										// An answer for a selfie the view no longer shows is dropped;
										// the later bind polls for its own selfie.
										if (selfie != SelfieView.this.selfie) {
											return;
										}
										if (responseSelfie != null
												&& responseSelfie.image != null
												&& responseSelfie.image
														.getMidUrl() != null) {
											selfieImageView.setBitmap(
													responseSelfie.image
															.getMidUrl(), null,
													null);
										} else {
											mHandler.postDelayed(
													retryImageLoadRunnable,
													3 * 1000);
										}
									}
								});
					}
				};
			}
			// First poll after 3000 ms. Each miss schedules another 3000 ms later until a URL
			// arrives or the view detaches.
			mHandler.postDelayed(retryImageLoadRunnable, 3 * 1000);
		}
		// A null or zero count shows empty text and a gray icon. For example, 0 likes gives "" and
		// ic_like_gray, and 7 gives "7" and ic_like.
		viewsTextView.setText(selfie.views == null || selfie.views == 0 ? ""
				: selfie.views + "");
		likesTextView.setText(selfie.likes == null || selfie.likes == 0 ? ""
				: selfie.likes + "");
		likeIconView.setImageDrawable(selfie.likes == null || selfie.likes == 0 ? getResources()
				.getDrawable(R.drawable.ic_like_gray) : getResources()
				.getDrawable(R.drawable.ic_like));
		commentsTextView.setText(selfie.comments == null || selfie.comments == 0 ? "" : selfie.comments
				+ "");
		commIconView.setImageDrawable(selfie.comments == null || selfie.comments == 0 ? getResources()
				.getDrawable(R.drawable.ic_com_gray) : getResources()
				.getDrawable(R.drawable.ic_com));
		dateTextView.setText("");
		// Skipped while the share button is hidden, which setMode does for Game.
		if (shareButton.getVisibility() == VISIBLE) {
			shareButton.setImageDrawable(getResources().getDrawable(
					selfie.shared ? R.drawable.ic_published
							: R.drawable.ic_not_published));
		}
		// viewed is set before the request, so binding the same object again does not resend it. A
		// failure clears it so a later bind retries. Success adds one view to the captured object
		// (null becomes 1) and redraws only for a matching id.
		if (mode == Mode.Game && (selfie.viewed == null || !selfie.viewed)) {
			selfie.viewed = true;
			dataManager.setSelfieViewed(selfie.id, new DataManagerCallback(
					SelfieView.this) {
				Selfie viewedSelfie = selfie;

				@Override
				public void didView(DataManager manager, String selfieId,
						Result result) {
					switch (result.type) {
					case Ok:
						viewedSelfie.views = viewedSelfie.views == null ? 1 : viewedSelfie.views + 1;
						if (selfieId.equals(SelfieView.this.selfie.id)) {
							viewsTextView.setText(selfie.views == 0 ? ""
									: selfie.views + "");
						}
						break;
					default:
						viewedSelfie.viewed = false;
						break;
					}
				}
			});
		}
	}

	/**
	 * True between attach and detach. The delayed tooltip checks it so it never opens for a
	 * detached view.
	 */
	boolean attached;

	/**
	 * Closes message boxes for this context, drops requests registered with this view and stops
	 * the image poll, so no callback or repost outlives the view.
	 */
	@Override
	protected void onDetachedFromWindow() {
		MessageBox.dismiss(getContext());
		attached = false;
		dataManager.clearContextRequests(this);
		mHandler.removeCallbacks(retryImageLoadRunnable);
		super.onDetachedFromWindow();
	}

	Handler mHandler;
	Runnable retryImageLoadRunnable;

	/**
	 * Sets the static flag and writes "popup_shown" into the "SELFIE_VIEW" preferences. apply
	 * writes asynchronously, and the static flag covers the gap.
	 */
	final void setPopupShown() {
		popupShown = true;
		getContext().getSharedPreferences("SELFIE_VIEW", Context.MODE_PRIVATE)
				.edit().putBoolean("popup_shown", true).apply();
	}

	/**
	 * Checks the static flag first. Otherwise it reads the preference once and caches the result
	 * in the flag.
	 */
	final boolean isPopupShown() {
		if (popupShown) {
			return true;
		}
		boolean shown = getContext()
				.getSharedPreferences("SELFIE_VIEW", Context.MODE_PRIVATE)
				.getBoolean("popup_shown", false);
		popupShown = shown;
		return shown;
	}

	// Help bubble with an arrow pointing at the anchor view
	static class ToolTipLayout extends LinearLayout {
		private TextView messageView;
		private Paint paint = new Paint();
		private Path path;
		private RectF rectF;
		private int padding;
		private int paddingTop;
		/**
		 * 200 dp wide. arrowSide = (20 dp − 10 dp) × 2 = 20 dp, so the arrow's base is twice the
		 * 10 dp gap it fills above the body.
		 */
		private final int menuWidth;
		private final int arrowSide;
		private Rect anchorRect;

		/**
		 * The anchor must already be measured. Its rect is in window coordinates. The bubble
		 * starts 20 dp left of the anchor and 10 dp above its bottom, then is pulled back so its
		 * right edge stays 5 dp inside the screen. Example at density 3 on a 1080 px screen with
		 * anchor left 900: leftMargin 840, and 840 + 600 > 1065, so leftMargin becomes 1080 − 15 −
		 * 600 = 465.
		 */
		public void setAnchorView(View anchor) {
			int location[] = new int[2];
			anchor.getLocationInWindow(location);
			anchorRect = new Rect(location[0], location[1], location[0]
					+ anchor.getMeasuredWidth(), location[1]
					+ anchor.getMeasuredHeight());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					menuWidth, LayoutParams.WRAP_CONTENT);
			// Only the right and bottom margins of 0 survive. Left and top are overwritten just
			// below.
			params.setMargins(200, 200, 0, 0);
			params.leftMargin = anchorRect.left
					- (int) TypedValue.applyDimension(
							TypedValue.COMPLEX_UNIT_DIP, 20, getResources()
									.getDisplayMetrics());
			params.topMargin = anchorRect.bottom
					- (int) TypedValue.applyDimension(
							TypedValue.COMPLEX_UNIT_DIP, 10, getResources()
									.getDisplayMetrics());
			int width = getResources().getDisplayMetrics().widthPixels;
			if (params.leftMargin
					+ menuWidth > width
					- (int) TypedValue.applyDimension(
							TypedValue.COMPLEX_UNIT_DIP, 5, getResources()
									.getDisplayMetrics())) {
				params.leftMargin = width
						- (int) TypedValue.applyDimension(
								TypedValue.COMPLEX_UNIT_DIP, 5, getResources()
										.getDisplayMetrics()) - menuWidth;
			}
			this.setLayoutParams(params);
		}

		public ToolTipLayout(Context context) {
			super(context);
			// Alpha 204 of 255 gives an 80% opaque black bubble.
			paint.setColor(Color.argb(204, 0, 0, 0));
			paint.setStyle(Paint.Style.FILL);
			paint.setFlags(Paint.ANTI_ALIAS_FLAG);
			path = new Path();
			rectF = new RectF();
			this.setBackgroundColor(Color.TRANSPARENT);
			menuWidth = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 200, getResources()
							.getDisplayMetrics());
			paddingTop = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 20, getResources()
							.getDisplayMetrics());
			padding = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 10, getResources()
							.getDisplayMetrics());
			// The 20 dp top padding keeps the text below the arrow's 10 dp band plus a 10 dp inner
			// margin.
			this.setPadding(padding, paddingTop, padding, padding);
			arrowSide = (paddingTop - padding) * 2;
			messageView = new TextView(getContext());
			messageView.setBackgroundColor(Color.TRANSPARENT);
			messageView.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			messageView.setText(R.string.selfie_to_game_help);
			messageView.setTextColor(Color.WHITE);
			messageView.setTextSize(14);
			addView(messageView);
			this.forceLayout();
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			path.reset();
			// The body spans x 0 to menuWidth (left stays 0) and y from 10 dp to the measured
			// height, leaving the top band for the arrow.
			rectF.top = paddingTop - padding;
			rectF.right = menuWidth;
			rectF.bottom = this.getMeasuredHeight();

			path.addRoundRect(rectF, 20, 20, Path.Direction.CW);
			int anchorWidth = anchorRect.right - anchorRect.left;
			// Converts the anchor's window x into this view's x by subtracting the view's left in
			// its parent, so the arrow lines up even after setAnchorView clamps the margin.
			int left = anchorRect.left - this.getLeft();
			// Draws the arrow as a triangle centred on the anchor: its base sits on the body's top
			// edge and its tip reaches y = 0. anchorRect must already be set by setAnchorView before
			// the first draw.
			path.moveTo(left + (anchorWidth - arrowSide) / 2, rectF.top);
			path.lineTo(left + anchorWidth / 2, 0);
			path.lineTo(left + (anchorWidth + arrowSide) / 2, rectF.top);
			path.lineTo(left + (anchorWidth - arrowSide) / 2, rectF.top);
			canvas.drawPath(path, paint);
		}
	}

	/**
	 * The static flag makes the tooltip show at most once per process, and the preference once per
	 * install. The check is repeated after the 500 ms delay because another SelfieView may have
	 * shown it meanwhile.
	 */
	@Override
	protected void onAttachedToWindow() {
		attached = true;
		super.onAttachedToWindow();
		if (isPopupShown()) {
			return;
		}
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (isPopupShown()) {
					return;
				}
				if (SelfieView.this.getContext() != null
						&& shareButton != null && shareButton.getVisibility() == VISIBLE
						&& attached) {
					// Marked shown before the popup is built, so a second view's pending runnable
					// sees the flag and skips.
					setPopupShown();
					final PopupWindow toolTip = new PopupWindow(
							SelfieView.this.getContext());
					toolTip.setTouchable(true);
					toolTip.setFocusable(true);
					toolTip.setOutsideTouchable(false);
					toolTip.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
					toolTip.setWindowLayoutMode(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT);
					// Full-screen transparent, clickable container. A tap anywhere on it dismisses
					// the popup, and the bubble sits inside at the anchor-based margins.
					LinearLayout layout = new LinearLayout(
							SelfieView.this.getContext());
					layout.setClickable(true);
					layout.setFocusable(true);
					ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT);
					layout.setLayoutParams(params);
					layout.setBackgroundColor(Color.TRANSPARENT);
					ToolTipLayout toolLayout = new ToolTipLayout(
							SelfieView.this.getContext());
					toolLayout.setAnchorView(SelfieView.this.shareButton);
					layout.addView(toolLayout);
					toolTip.setContentView(layout);
					layout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							toolTip.dismiss();
						}
					});
					// Shown relative to this view at the top with no offset. The full-screen
					// content carries all positioning.
					toolTip.showAtLocation(SelfieView.this, Gravity.TOP, 0, 0);
				}
			}
		}, 500L);
	}

	/**
	 * Implemented by the host to remove a reported selfie from its list.
	 */
	public interface SelfieViewListener {
		public void didAddToBlackList(Selfie selfie);
	}
}
