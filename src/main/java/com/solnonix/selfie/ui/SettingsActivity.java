/*
 * Lets the signed-in user edit their name, email and avatar, then sends the changes and returns a
 * result code to the caller. A new avatar comes from the gallery, the camera or a face-cropped
 * earlier selfie, and each path writes it to the local file at profilePath. The flags
 * avatarChanged and deleteAvatar record what happened until Done is pressed. The Done handler then
 * chains the calls: update the user, then delete or upload the avatar, then poll the user until
 * the new avatar URL appears. Picking a photo source happens in a pop-up drawn over a blurred copy
 * of the settings screen.
 */
package com.solnonix.selfie.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.media.FaceDetector;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicBlur;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.solnonix.selfie.data.volley.DataManager;
import com.solnonix.selfie.data.volley.DataManagerCallback;
import com.solnonix.selfie.data.volley.model.Selfie;
import com.solnonix.selfie.data.volley.model.User;
import com.solnonix.selfie.tools.ImageLoader;
import com.solnonix.selfie.tools.MessageBox;
import com.solnonix.selfie.ui.WebActivity.SettingsUrlTarget;
import com.solnonix.selfie.view.ListEditableItemView;
import com.solnonix.selfie.view.MySelfiesAvatarPickerView;
import com.solnonix.selfie.view.RoundClipImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import mobileinfo.selfie.R;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsActivity extends Activity implements MySelfiesAvatarPickerView.MySelfiesAvatarPickerViewListener {
    /**
     * Result codes handed back to the caller: exit for logout, done after a successful save, back
     * when the user leaves without saving.
     */
    public static final int RESULT_EXIT = 111;
    public static final int RESULT_DONE = 112;
    public static final int RESULT_BACK = 113;
    
    /**
     * Request codes for startActivityForResult; onActivityResult handles only the gallery and
     * camera codes.
     */
    private static final int REQUEST_GALLERY = 1111;
    private static final int REQUEST_CAMERA = 1112;
    private static final int REQUEST_MY_SELFIES = 1113;
	private static final String TAG = SettingsActivity.class.getName();
    
    RoundClipImageView profileImageView;
    DataManager dataManager;
    private ProgressDialog mProgressDialog;
    View popupView;
    private View blurView;
    private View cancelButton;
    private View backButton;
    private View doneButton;
    private View scrollView;
    /**
     * Local file that holds the avatar picked on this screen. It is emptied in onCreate and on
     * Back, and rewritten by each picking path before the upload.
     */
    String profilePath;
    /**
     * Set once any new picture has been written, and never cleared; the Done handler then marks
     * the avatar as updated unless a removal was chosen last.
     */
    boolean avatarChanged;
    /**
     * True when the last avatar choice was removal. Any later successful pick resets it, so only
     * the newest choice is acted on at Done.
     */
    boolean deleteAvatar;

    /**
     * Reuses one non-cancelable dialog and returns early if it is already on screen, so nested
     * request steps can call this more than once.
     */
    public void showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setMessage("Please wait...");
        } else if (mProgressDialog.isShowing()) {
            return;
        }
        mProgressDialog.show();
    }

    /**
     * The dialog is dropped after dismissal, so the next show builds a new one.
     */
    public void hideProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }
	
    /**
     * The keyboard is hidden and focus cleared first, so the soft keyboard is not left over the
     * pop-up.
     */
    final void showPopupMenu() {
    	View currentFocus = getCurrentFocus();
        if (currentFocus instanceof EditText) {
        	InputMethodManager imm = (InputMethodManager)
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
            currentFocus.clearFocus();
        }
    	backButton.setVisibility(View.GONE);
    	cancelButton.setVisibility(View.VISIBLE);
    	doneButton.setVisibility(View.GONE);
    	blurView.setVisibility(View.VISIBLE);
    	applyBlur();
    	
        scrollView.setVisibility(View.GONE);

        // Posted to run after this click handling returns, so the slide-in animation starts after
        // the scroll view has been hidden and the blur set up.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                popupView.setAnimation(AnimationUtils.loadAnimation(SettingsActivity.this, R.anim.down_up_activity));
                popupView.setVisibility(View.VISIBLE);
            }
        });
    }
    
    /**
     * Reverses showPopupMenu: removes the blur and whichever pop-up popupView points at, and
     * brings back the navigation buttons and the settings list.
     */
    final void hideBluredDialog() {
    	blurView.setVisibility(View.GONE);
    	popupView.setVisibility(View.GONE);
    	cancelButton.setVisibility(View.GONE);

        backButton.setVisibility(View.VISIBLE);
        scrollView.setVisibility(View.VISIBLE);
    	doneButton.setVisibility(View.VISIBLE);
    }
    
    /**
     * Only the enum ordinal is sent as the "url" extra, so reordering SettingsUrlTarget changes
     * which page each button opens.
     */
    final void openWebActivity(SettingsUrlTarget target) {
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("url", target.ordinal());
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataManager = DataManager.sharedInstance(this);
        // Any picture left from an earlier visit is deleted, so the file only holds what is picked
        // on this screen. mkdirs makes sure the later FileOutputStream writes have a parent
        // folder.
        profilePath = dataManager.avatarImagePath();
        File profile = new File(profilePath);
        profile.getParentFile().mkdirs();
        profile.delete();
        
        setContentView(R.layout.activity_settings);

        findViewById(R.id.how_to_use).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingsActivity.this, HelpSlidesActivity.class));
            }
        });

        findViewById(R.id.term_of_use).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	openWebActivity(SettingsUrlTarget.TermsOfUse);
            }
        });

        findViewById(R.id.privacy_policy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	openWebActivity(SettingsUrlTarget.PrivacyPolicy);
            }
        });


        findViewById(R.id.wall_of_fame).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	openWebActivity(SettingsUrlTarget.WallOfFame);
            }
        });
        
        // Accounts of type 0 cannot edit their email: the field is made unfocusable, and taps on
        // either the field or its row show an explanatory dialog instead.
        boolean registeredAccount = dataManager.getCurrentUser().account_type.intValue() != 0;
        if (!registeredAccount) {
	        ListEditableItemView emailItemView = (ListEditableItemView) findViewById(R.id.email);
	        emailItemView.getEditText().setFocusable(false);
	        View.OnClickListener ocl = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
					builder
			    	.setMessage(R.string.yout_cant_edit_this_field)
			    	.setPositiveButton(R.string.ok, null)
			    	.create()
			    	.show();
				}
			};
			emailItemView.getEditText().setOnClickListener(ocl);
	        emailItemView.setOnClickListener(ocl);
        }
        
        doneButton = findViewById(R.id.done_button);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	
            	// Marks the avatar as updated before the user request is sent; a pending removal
            	// takes priority over a new picture.
            	if (avatarChanged && !deleteAvatar) {
            		dataManager.setAvatarImageWasUpdated();
            	}
            	
                int[] ids = {R.id.name, R.id.email};
                String[] modelFieldNames = {"name", "email"};
                String[] newFieldsValues = new String[modelFieldNames.length];
                for (int i = 0; i < newFieldsValues.length; i++) {
                    EditText editText = ((ListEditableItemView) findViewById(ids[i])).getEditText();
                    // Values are trimmed, and in the loop below an empty field is left out of the
                    // JSON, so clearing a field never sends a blank name or email.
                    newFieldsValues[i] = editText.getText() == null ? null : editText.getText().toString().trim();
                }

                showProgressDialog();
                JSONObject userJson = new JSONObject();
                for (int i = 0; i < modelFieldNames.length; i++) {
                    if (newFieldsValues[i] != null && newFieldsValues[i].trim().length() > 0) {
                        try {
                            userJson.put(modelFieldNames[i], newFieldsValues[i].trim());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                dataManager.updateUser(userJson, new DataManagerCallback(SettingsActivity.this) {
                    @Override
                    public void didUpdateUserWithResult(DataManager manager, Result result) {
                        switch (result.type) {
                            case Ok:
                            	
                            	// The avatar step runs only after the name and email update
                            	// succeeds. A failure at any step hides the dialog, shows a
                            	// message and keeps the screen open.
                            	if (deleteAvatar) {
                            		manager.deleteAvatar(new DataManagerCallback(SettingsActivity.this) {
										@Override
										public void didDeleteAvatarWithError(DataManager manager, Result result) {
											switch (result.type) {
	                                    	case Ok:
	                                    		// The local copy is deleted only after the server
	                                    		// confirms the removal.
	                                    		new File(profilePath).delete();
	                                    		hideProgressDialog();
	                                    		setResult(SettingsActivity.RESULT_DONE);
	                                            finish();
	                                            break;
                                        	default:
                                        		hideProgressDialog();
                                        		MessageBox.showMessageForResult(SettingsActivity.this, "Failed to delete avatar", result);
                                        		break;
	                                    	}
                                        	
										}
                            		});
                            	} else {
                            		// No upload is needed when the manager reports the avatar as
                            		// already uploaded, so the screen closes right away.
                            		if (manager.isAvatarUploaded()) {
	                            		hideProgressDialog();
	                            		setResult(RESULT_DONE);
	                                    finish();
                            		} else {
		                                // The mid URL from before the upload is saved, so the
		                                // polling below can tell when the server starts returning
		                                // a different one.
		                                final String oldAvatarUrl = manager.getCurrentUser().avatar == null
		                                		? null : manager.getCurrentUser().avatar.getMidUrl();
		                                manager.uploadAvatar(new DataManagerCallback(this) {
		                                    @Override
		                                    public void didUploadAvatarWithError(DataManager manager, Result result) {
		                                    	if (result.type == ResultType.Ok) {
		                                    		DataManagerCallback updateUserCallback = new DataManagerCallback(SettingsActivity.this) {
		                                                DataManagerCallback updateUserCb = this;
		                                                // With pollsLeft starting at 5, getUser is called at
		                                                // most six times: the first call plus five retries,
		                                                // about 10 seconds of waiting in all.
		                                                int pollsLeft = 5;

		                                                @Override
		                                                public void didGetUser(final DataManager manager, User user, String userId, Result result) {
		                                                    // Poll until the server reports the new avatar URL
		                                                    if (pollsLeft-- > 0 && (result.type != ResultType.Ok
		                                                    		|| user == null || user.avatar == null || user.avatar.getMidUrl() == null
		                                                    		|| (user.avatar.getMidUrl() != null && oldAvatarUrl != null && oldAvatarUrl.equals(user.avatar.getMidUrl())))) {
		                                                    	// Asks again every 2000 ms, at most pollsLeft more
		                                                    	// times. The dialog is hidden and the screen closed
		                                                    	// when a changed mid URL comes back or the asks run
		                                                    	// out, as the upload itself has succeeded.
		                                                    	new Handler().postDelayed(new Runnable() {
		                                                			@Override
		                                                			public void run() {
		                                                				manager.getUser(manager.getCurrentUser().id, updateUserCb);
		                                                			}
		                                                		}, 2000);
		                                                    } else {
		                                                    	hideProgressDialog();
		                                                    	setResult(SettingsActivity.RESULT_DONE);
			                                                    finish();
		                                                    }
		                                                }
		                                            };
		                                            // Starts the polling; each later call is made from
		                                            // didGetUser using the same callback object, so
		                                            // pollsLeft counts down across calls.
		                                            manager.getUser(manager.getCurrentUser().id, updateUserCallback);
		                                    	} else {
		                                    		hideProgressDialog();
		                                    		MessageBox.showMessageForResult(SettingsActivity.this, "Failed to upload avatar", result);
		                                    	}
		                                    }
		                                });
                            		}
		                        }
                            	break;
                            default:
                                hideProgressDialog();
                                MessageBox.showMessageForResult(SettingsActivity.this, "Failed to update settings", result);
                        }
                    }
                });    
                
            }
        });
        
        backButton = findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Leaving without saving discards the picked picture, so the next visit starts
            	// without it.
            	new File(profilePath).delete();
            	setResult(RESULT_BACK);
                finish();
            }
        });
        
        blurView = findViewById(R.id.blur_view);
        scrollView = findViewById(R.id.scrollview);
        cancelButton = findViewById(R.id.btn_cancel);

        // Shared by the blur overlay and the cancel button. The photo-source handlers also call it
        // directly to close the pop-up before acting.
        final View.OnClickListener dismissListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	hideBluredDialog();
            }
        };
        
        blurView.setOnClickListener(dismissListener);
        cancelButton.setOnClickListener(dismissListener);
        
        View addPhotoButton = findViewById(R.id.add_photo);
        // findViewById on a view returns that view itself when its own id matches, so this is the
        // same view as addPhotoButton unless it has a child with that id.
        View addPhotoLink = addPhotoButton.findViewById(R.id.add_photo);
        
        addPhotoLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // popupView is set here, before showPopupMenu uses it, and the my-selfies handler
                // later reads it to hide this menu.
                popupView = findViewById(R.id.pop_up_menu);
                showPopupMenu();
            }
        });
        
        findViewById(R.id.take_from_camera).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissListener.onClick(null);
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// These extras ask the camera app for the front camera, flash and high quality;
				// camera apps may ignore them.
				intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
		    	intent.putExtra("android.intent.extras.FLASH_MODE_ON", 1);
				intent.putExtra("android.intent.extras.QUALITY_HIGH", 1);
				// The camera writes the full-size photo to this path, which the REQUEST_CAMERA
				// branch of onActivityResult decodes afterwards.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.parse("file://" + CameraActivity.getOutImagePath(SettingsActivity.this)));
				startActivityForResult(intent, REQUEST_CAMERA);
			}
		});
        
        findViewById(R.id.take_from_picutre_library).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismissListener.onClick(null);
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setType("image/*");
				startActivityForResult(intent, REQUEST_GALLERY);
			}
		});
        
        findViewById(R.id.remove_avatar).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissListener.onClick(null);
				// Removal only marks the avatar and clears the local file and preview. The server
				// is asked to delete the avatar only when Done is pressed.
				deleteAvatar = true;
                profileImageView.setImage(null);
                profileImageView.setImage("profile_photo.jpeg");
                new File(profilePath).delete();
			}
		});
        
        findViewById(R.id.take_from_my_selfies).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View clickedView) {
				// Swaps the menu pop-up for the my-selfies list. This depends on popupView already
				// pointing at the menu from the add-photo click.
				popupView.setVisibility(View.GONE);
				popupView = findViewById(R.id.my_selfies_layout);
				new Handler().post(new Runnable() {
		            @Override
		            public void run() {
		                popupView.setAnimation(AnimationUtils.loadAnimation(SettingsActivity.this, R.anim.down_up_activity));
		                popupView.setVisibility(View.VISIBLE);
		                
		                MySelfiesAvatarPickerView view = (MySelfiesAvatarPickerView) findViewById(R.id.my_selfies_list);
		                // This activity is the picker's listener, so a chosen selfie comes back
		                // through didPickSelfie.
		                view.setListener(SettingsActivity.this);
		                view.loadSelfies();
		            }
		        });
			}
		});

        // Profile image
        profileImageView = (RoundClipImageView) findViewById(R.id.profile_image);
        User currentUser = dataManager.getCurrentUser();
        if (currentUser.avatar != null && currentUser.avatar.getMidUrl() != null) {
            profileImageView.setImage(currentUser.avatar.getMidUrl());
        }

        // Name, email
        ((ListEditableItemView) findViewById(R.id.name)).getEditText().setText(currentUser.name);
        ((ListEditableItemView) findViewById(R.id.email)).getEditText().setText(currentUser.email);

        // Logout
        findViewById(R.id.logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Logout leaves the local picture in place and just returns RESULT_EXIT for the
            	// caller to act on.
            	setResult(RESULT_EXIT);
                finish();
            }
        });

    }
    
    /**
     * Shared by the gallery, camera and selfie paths once profilePath holds the new picture. The
     * view is cleared and then given the local picture name, the same pair of calls the remove
     * handler makes.
     */
    private void onAvatarChanged() {
    	avatarChanged = true;
    	profileImageView.setImage(null);
        profileImageView.setImage("profile_photo.jpeg");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Cancelled or failed picks change nothing. A successful pick overrides an earlier removal
    	// choice.
    	if (resultCode == RESULT_OK) {
        	deleteAvatar = false;
        	InputStream is;
        	switch (requestCode) {
			case REQUEST_GALLERY:
        		new File(profilePath).delete();
        		is = MainActivity.getSourceStream(this, data.getData());
        		if (is == null) {
        			Toast.makeText(this, "Failed to read image", Toast.LENGTH_SHORT).show();
        			return;
        		}
        		OutputStream os = null;
        		try {
					os = new FileOutputStream(profilePath);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
        		if (os == null) {
        			try {
        				is.close();
        			} catch (IOException e) {
        				e.printStackTrace();
        			}
        			Toast.makeText(this, "Failed to write image", Toast.LENGTH_SHORT).show();
        			return;
        		}
        		// The buffer is 200 * 1024 = 204800 bytes, so a 1 MB picture is copied in about
        		// five passes.
        		byte[] buf = new byte[200 * 1024];
        		int count;
        		try {
					while ((count = is.read(buf)) > 0) {
						os.write(buf, 0, count);
					}
				} catch (IOException e) {
					e.printStackTrace();
					// A part-copied picture is neither kept nor uploaded.
					new File(profilePath).delete();
					Toast.makeText(this, "Failed to read image", Toast.LENGTH_SHORT).show();
				}
        		try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
        		try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			case REQUEST_CAMERA:
				Bitmap bm;
				BitmapFactory.Options btmapOptions = new BitmapFactory.Options(); 
				// Decodes the photo the camera wrote and re-encodes it as a JPEG at quality 100
				// into profilePath. The camera's own file is left where it is.
				bm = BitmapFactory.decodeFile(CameraActivity.getOutImagePath(this), btmapOptions);
				if (bm == null) {
					Toast.makeText(this, "Failed to read image", Toast.LENGTH_SHORT).show();
					return;
				}
				File f = new File(profilePath);
				if(f.exists()) {
				    if(!f.delete()) {
				        // A leftover profile file that cannot be deleted throws here, before any
				        // writing.
				        throw new RuntimeException();
				    }
				}
				FileOutputStream fos;
				try {
				    fos = new FileOutputStream(f);
				    bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				    fos.close();
				} catch (FileNotFoundException e) {
					Log.d(TAG, "File not found: " + e.getMessage());
				} catch (IOException e) {
					Log.d(TAG, "Error accessing file: " + e.getMessage());
				}
				break;
			default:
				break;
			}
        	// Reached after every OK result that did not return early, including request codes
        	// that fall to the default case.
        	onAvatarChanged();
    	}
    }

    @Override
    protected void onStop() {
        DataManager.sharedInstance(this).clearContextRequests(this);
        super.onStop();
    }
    
    @SuppressWarnings("deprecation")
	private void applyBlur() {
		final View scrollContent = findViewById(R.id.scrollview);
		final View blurOverlay = findViewById(R.id.blur_view);
		scrollContent.getViewTreeObserver().addOnPreDrawListener(
			    new ViewTreeObserver.OnPreDrawListener() {
			        @Override
			        public boolean onPreDraw() {
			        	// The listener removes itself on its first call, so the screen is captured
			        	// and blurred only once for each opening of the pop-up.
			        	scrollContent.getViewTreeObserver().removeOnPreDrawListener(this);
			            scrollContent.buildDrawingCache();
			 
			            Bitmap bmp = scrollContent.getDrawingCache();

			            blur(bmp, blurOverlay);
			            return true;
			        }
			    });
	}
	
	@SuppressWarnings("deprecation")
	final void blur(Bitmap bkg, View view) {
	    // The overlay has the blur view's measured size. Translating by the view's left and top
	    // draws the part of the captured bitmap under the view at the overlay's origin.
	    Bitmap overlay = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
	    Canvas canvas = new Canvas(overlay);
	    canvas.translate(-view.getLeft(), -view.getTop());
	    canvas.drawBitmap(bkg, 0, 0, null);
	    RenderScript rs = RenderScript.create(this);
	    Allocation overlayAlloc = Allocation.createFromBitmap(rs, overlay);
	    ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(rs, overlayAlloc.getElement());
	    blur.setInput(overlayAlloc);
	    // 25 is the largest radius ScriptIntrinsicBlur accepts.
	    blur.setRadius(25);
	    blur.forEach(overlayAlloc);
	    // The blur runs in place on the allocation, and the result is copied back into the overlay
	    // bitmap before that bitmap becomes the background.
	    overlayAlloc.copyTo(overlay);

	    // Set drawable
	    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
	        view.setBackgroundDrawable(new BitmapDrawable(getResources(), overlay));
	    } else {
	        view.setBackground(new BitmapDrawable(getResources(), overlay));
	    }

	    // A RenderScript context is created and destroyed on every call, so nothing carries over
	    // between blurs.
	    rs.destroy();
	}
    
    @Override
    protected void onDestroy() {
        MessageBox.dismiss(this);
        super.onDestroy();
    }

	@Override
	public void didPickSelfie(Selfie selfie) {
    	deleteAvatar = false;
		// Only works from the locally cached full-size image; if the file is missing or cannot be
		// decoded, the pick does nothing and the pop-up stays open.
		File selfieFullFile = new File(ImageLoader.imagePath(this, selfie.image.getFullUrl()));
		if (selfieFullFile.exists()) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// RGB_565 is used because android.media.FaceDetector only accepts bitmaps in that
			// format.
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			Bitmap selfieBitmap = BitmapFactory.decodeFile(selfieFullFile.getAbsolutePath(), options);
		    if (selfieBitmap != null) {
		        // At most one face is searched for, and the crop is centred on it.
		        FaceDetector faceDetector = new FaceDetector(selfieBitmap.getWidth(), selfieBitmap.getHeight(), 1); 
		        FaceDetector.Face[] detectedFaces = new FaceDetector.Face[1]; 
		        int facesRead = faceDetector.findFaces(selfieBitmap, detectedFaces);
		        FaceDetector.Face face = detectedFaces[0];
		        if (facesRead != 0 && face != null) {
		        	float eyeDistance = face.eyesDistance();
	                PointF midpoint = new PointF();
	                face.getMidPoint(midpoint);
		        	// The square side is five eye distances, clamped so the square stays inside
		        	// the bitmap around the face midpoint. For eyes 60 px apart with midpoint
		        	// (400, 300) in an 800x1000 image: side = min(300, min(400, 400)*2 = 800,
		        	// min(700, 300)*2 = 600) = 300, so the crop starts at (250, 150) and is
		        	// 300x300.
		        	float widthInPixels = eyeDistance * 5.0F; 
		        	float maxWidth = Math.min(widthInPixels, Math.min(Math.min(selfieBitmap.getWidth() - midpoint.x, midpoint.x) * 2, Math.min((selfieBitmap.getHeight() - midpoint.y), midpoint.y) * 2));
		        	Bitmap croppedBitmap = Bitmap.createBitmap(selfieBitmap, (int)(midpoint.x - maxWidth / 2), (int)(midpoint.y - maxWidth / 2), (int)maxWidth, (int)maxWidth);
		        	new File(profilePath).delete();
		        	OutputStream os = null;
		    		try {
		    			os = new FileOutputStream(profilePath);
		    		} catch (FileNotFoundException e) {
		    			e.printStackTrace();
		    		}
		    		if (os == null) {
		    			Toast.makeText(this, "Failed to write image", Toast.LENGTH_SHORT).show();
		    			return;
		    		}
		    		croppedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
		    		try {
		    			os.close();
		    		} catch (IOException e) {
						e.printStackTrace();
					}
		    		// Both bitmaps are recycled once the JPEG is written, to free their memory
		    		// right away.
		    		croppedBitmap.recycle();
		    		selfieBitmap.recycle();
		    		// The pop-up is closed only after a face was found and the picture saved; with
		    		// no face found, only a toast is shown and the list stays open.
		    		hideBluredDialog();
		    		onAvatarChanged();
		        } else {
		        	Toast.makeText(this, "Cannot find face on this picture", Toast.LENGTH_SHORT).show();
		        }
		    }
		}
	}
}
