/*
 * Shows one selfie, passed in as a JSON intent extra, as the first row of a list whose other rows
 * are its comments. In the own-selfies section it also offers publish, share, comment, wiki lookup
 * and delete actions. Each network action goes through the shared DataManager with a
 * DataManagerCallback bound to this activity. That callback hides the modal progress dialog the
 * click handler showed and reports failures through MessageBox. onStart refreshes the selfie and
 * comments, then calls notifyDataSetChanged so the adapter rereads the activity's selfie and
 * comments fields. A publish blocked by a missing email is remembered and retried in onResume
 * after the user returns from the settings screen.
 */
package com.solnonix.selfie.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.solnonix.selfie.data.volley.DataManager;
import com.solnonix.selfie.data.volley.DataManagerCallback;
import com.solnonix.selfie.data.volley.model.Attraction;
import com.solnonix.selfie.data.volley.model.Comment;
import com.solnonix.selfie.data.volley.model.Selfie;
import com.solnonix.selfie.data.volley.model.User;
import com.solnonix.selfie.tools.ImageLoader;
import com.solnonix.selfie.tools.Json;
import com.solnonix.selfie.tools.MessageBox;
import com.solnonix.selfie.view.CommentView;
import com.solnonix.selfie.view.SelfieView;
import com.solnonix.selfie.view.SelfieView.SelfieViewListener;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import mobileinfo.selfie.R;

public class SelfieActivity extends Activity {
    Selfie selfie;
    /**
     * May be null when nothing is cached for this selfie; the adapter then shows only the selfie
     * row.
     */
    ArrayList<Comment> comments;
    DataManager dataManager;
    /**
     * Held weakly, so a blacklist event is forwarded only while whoever registered it is still
     * alive.
     */
    WeakReference<SelfieViewListener> listener;
    SelfieListAdapter selfieListAdapter;
    MainActivity.Section section;
    /**
     * Set when publishing had to detour to the settings screen for an email; onResume reads it and
     * clears it.
     */
    boolean pendingPublish;
    private ProgressDialog mProgressDialog;
    User user;

    public void setListener(WeakReference<SelfieViewListener> listener) {
        this.listener = listener;
    }

    /**
     * A dialog that is already showing is left alone, so repeated calls stack nothing. After
     * hideProgressDialog nulls the field, the next call builds a fresh dialog.
     */
    final void showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setMessage("Please wait...");
        } else if (mProgressDialog.isShowing()) {
            return;
        }
        mProgressDialog.show();
    }

    final void hideProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * Callers show the progress dialog first; this method relies on the callback to hide it on
     * both success and failure.
     */
    final void publishSelfie() {
        dataManager.setSelfiePublished(selfie.id, true, new DataManagerCallback(this) {
            @Override
            public void didChangedSelfieStatus(DataManager dataManager, String selfieId, boolean published, Result result) {
                hideProgressDialog();
                switch (result.type) {
                    case Ok: {
                        MessageBox.showMessage(SelfieActivity.this, "Success", "Selfie have been successfully published to public.");
                        break;
                    }
                    default:
                        MessageBox.showMessageForResult(SelfieActivity.this, "Failed publish selfie.", result);
                        break;
                }
            }
        });
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_selfie);
        dataManager = DataManager.sharedInstance(this);
        String json = getIntent().getStringExtra("selfie");
        selfie = Json.fromJson(json, Selfie.class);
        // The section arrives as an enum ordinal, so a missing extra falls back to the first
        // constant, values()[0].
        section = MainActivity.Section.values()[getIntent().getIntExtra("selfie_section", 0)];
        // The selfie's user is either a plain id (own selfie) or an embedded user object
        if (selfie.user instanceof String) {
            user = dataManager.getCurrentUser();
        } else {
            Gson gson = new Gson();
            // Serializing the embedded object back to JSON and parsing it as User turns whatever
            // generic structure the selfie JSON produced into a typed User.
            user = gson.fromJson(gson.toJson(selfie.user), User.class);
        }
        // Cached comments let the list show something at once; onStart replaces them when the
        // server answers.
        comments = dataManager.getCachedComments(selfie.id);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView title = (TextView)findViewById(R.id.title);
        title.setText(section == MainActivity.Section.Game ? R.string.game : R.string.my_selfies);

        // Only the own-selfies section gets working action buttons; every other section hides the
        // whole button bar.
        if (section == MainActivity.Section.MySelfies) {
            findViewById(R.id.instagram_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String email = dataManager.getCurrentUser().email;
                    // Publishing needs an email on the account. Without one the user is sent to
                    // settings, and pendingPublish makes onResume retry on return.
                    if (email == null || email.length() == 0) {
                        pendingPublish = true;
                        Toast.makeText(SelfieActivity.this, R.string.please_fill_email_field, Toast.LENGTH_SHORT).show();
                        startActivity(new Intent(SelfieActivity.this, SettingsActivity.class));
                    } else {
                        showProgressDialog();
                        publishSelfie();
                    }
                }
            });

            findViewById(R.id.share_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sharing uses the locally stored mid-size image file. If the image loader has
                    // not written it yet, only a toast is shown.
                    String imagePath = ImageLoader.imagePath(SelfieActivity.this, selfie.image.getMidUrl());
                    if (!new File(imagePath).exists()) {
                        Toast.makeText(SelfieActivity.this, "Data hasn't been loaded yet", Toast.LENGTH_SHORT).show();
                    } else {
                        final Intent share = new Intent(Intent.ACTION_SEND);
                        share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + imagePath));
                        share.putExtra(Intent.EXTRA_TEXT, "Create your selfie! http://download-site.example/home/download/");
                        share.setType("image/jpeg");
                        startActivity(share);
                    }
                }
            });

            findViewById(R.id.message_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startNewCommentActivity();
                }
            });

            findViewById(R.id.wiki_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showProgressDialog();
                    // The attraction is looked up by the selfie's location. A successful reply
                    // without a wiki_url shows an error instead of opening WikiActivity.
                    dataManager.getAttracton(selfie.location, new DataManagerCallback(SelfieActivity.this) {
                        @Override
                        public void didLoadAttraction(DataManager dataManager, Attraction attraction, Result result) {
                            hideProgressDialog();
                            switch (result.type) {
                                case Ok: {
                                    if (attraction.wiki_url == null)
                                        MessageBox.showMessage(SelfieActivity.this, "Error", "Sorry, no wiki page for this place.");
                                    else
                                        WikiActivity.startActivityForResult(SelfieActivity.this, attraction.wiki_url, 0);
                                    break;
                                }
                                default:
                                    MessageBox.showMessageForResult(SelfieActivity.this, "Failed to get attraction data.", result);
                                    break;
                            }
                        }
                    });
                }
            });

            findViewById(R.id.trash_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deletion runs only after the Yes button; No just closes the dialog.
                    new AlertDialog.Builder(SelfieActivity.this)
                            .setTitle("Selfie deletion")
                            .setMessage("Delete this selfie?")
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    showProgressDialog();
                                    dataManager.deleteSelfie(selfie.id, new DataManagerCallback(SelfieActivity.this) {
                                        @Override
                                        public void didDeleteSelfie(DataManager dataManager, String selfieId, Result result) {
                                            hideProgressDialog();
                                            switch (result.type) {
                                                case Ok: {
                                                    // After the server confirms, the one-argument
                                                    // deleteSelfie is also called with the same id
                                                    // before the screen closes.
                                                    dataManager.deleteSelfie(selfie.id);
                                                    finish();
                                                    break;
                                                }
                                                default:
                                                    MessageBox.showMessageForResult(SelfieActivity.this, "Failed to delete selfie.", result);
                                                    break;
                                            }
                                        }
                                    });
                                }
                            })
                            .setNegativeButton("No", null)
                            .show();
                }
            });
        } else {
            findViewById(R.id.action_buttons).setVisibility(View.GONE);
        }

		final ListView listView = (ListView)findViewById(R.id.listview);
        // The adapter is created last in onCreate; onStart runs after this and calls
        // notifyDataSetChanged on it.
        listView.setAdapter(selfieListAdapter = new SelfieListAdapter(this));
	}

    /**
     * Used by both the message button and the comments area of the selfie row; a logged-out user
     * is sent to login instead of the comment screen.
     */
    final void startNewCommentActivity() {
        if (dataManager.getCurrentUser() == null) {
            MainActivity.requestLogin(SelfieActivity.this);
        } else {
            Intent intent = new Intent(SelfieActivity.this, CommentActivity.class);
            intent.putExtra("selfie", selfie.id);
            startActivity(intent);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (selfie != null) {
            Selfie cachedSelfie = dataManager.getCachedSelfie(selfie.id);
            if (cachedSelfie != null) {
                // The cached copy takes over the user field from the current selfie, so the header
                // keeps the same owner data.
                cachedSelfie.user = selfie.user;
                selfie = cachedSelfie;
                selfieListAdapter.notifyDataSetChanged();
            }
        }
        dataManager.getComments(selfie.id, new DataManagerCallback(SelfieActivity.this) {
            @Override
            public void didLoadComments(DataManager dataManager, ArrayList<Comment> newComments, String selfieId, Result result) {
                // Only a successful load replaces the list; on failure the cached comments stay on
                // screen.
                switch (result.type) {
                    case Ok:
                        comments = newComments;
                        selfieListAdapter.notifyDataSetChanged();
                        break;
                }
            }
        });
        // The fresh selfie is fetched only for a logged-in user. Its user field is set to the User
        // resolved in onCreate before it replaces the shown selfie.
        if (dataManager.getCurrentUser() != null)
            dataManager.getSelfie(selfie.id, new DataManagerCallback(SelfieActivity.this) {
                @Override
                public void didLoadSelfie(DataManager dataManager, Selfie selfie, Result result) {
                    switch (result.type) {
                        case Ok: {
                            selfie.user = SelfieActivity.this.user;
                            SelfieActivity.this.selfie = selfie;
                            selfieListAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
            });
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (pendingPublish) {
            // Cleared before the request, so a later resume does not start a second publish
            // attempt.
            pendingPublish = false;
            showProgressDialog();
            // The user is fetched again from the server rather than read from the local current
            // user, to see whether settings actually saved an email.
            dataManager.getUser(dataManager.getCurrentUser().id, new DataManagerCallback(this) {
                @Override
                public void didGetUser(DataManager dataManager, User user, String userId, Result result) {
                    if (user != null && user.email != null && user.email.length() > 0) {
                        // The progress dialog stays up here; publishSelfie's callback hides it.
                        publishSelfie();
                    } else {
                        hideProgressDialog();
                        // The failure message is posted 500 ms later instead of shown at once.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                MessageBox.showMessage(SelfieActivity.this, null, getResources().getString(R.string.failed_to_publish_selfie_to_game));
                            }
                        }, 500);
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // Open dialogs are dismissed before the window goes away. Requests tied to this activity
        // are cleared only now, so a publish, delete or wiki reply that comes while the screen is
        // stopped still hides the progress dialog and finishes its action.
        MessageBox.dismiss(this);
        hideProgressDialog();
        DataManager.sharedInstance(this).clearContextRequests(this);
        super.onDestroy();
    }

    /**
     * Row 0 is the selfie itself, and rows 1 to n are comments. With 3 comments, getCount returns
     * 4 and position 2 shows comments.get(1).
     */
    static class SelfieListAdapter extends BaseAdapter implements SelfieView.SelfieViewListener {
        final SelfieActivity activity;

        SelfieListAdapter(SelfieActivity activity) {
            this.activity = activity;
        }

        @Override
        public int getCount() {
            return activity.comments == null ? 1 : (activity.comments.size() + 1);
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // Two view types, matching getViewTypeCount, mean the list only hands a SelfieView
            // back to row 0 and a CommentView back to comment rows, which the casts in getView
            // rely on.
            return position == 0 ? 0 : 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View retval;
            if (position == 0) {
                SelfieView view = (SelfieView) convertView;
                if (view == null) {
                    view = (SelfieView) activity.getLayoutInflater().inflate(R.layout.selfie_list_item, parent, false);
                    // The white background and zero padding are set only when the row is first
                    // inflated; a recycled header keeps them.
                    View container = view.findViewById(R.id.container);
                    container.setBackgroundColor(0xffffffff);
                    container.setPadding(0, 0, 0, 0);
                }
                retval = view;
                ViewGroup.LayoutParams lp = view.getLayoutParams();
                // The header is made as tall as the list's measured height, so the selfie fills
                // the visible area and comments start below it.
                lp.height = parent.getMeasuredHeight();
                view.setLayoutParams(lp);
                // The own-selfies section uses the ProfileHidden mode, and every other section
                // uses Game.
                view.setMode(activity.section == MainActivity.Section.MySelfies ? SelfieView.Mode.ProfileHidden : SelfieView.Mode.Game);
                view.setListener(this);
                view.setSelfie(activity.selfie);
                view.findViewById(R.id.comments_layout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.startNewCommentActivity();
                    }
                });
            } else {
                CommentView view = (CommentView)convertView;
                if (view == null) {
                    view = (CommentView)activity.getLayoutInflater().inflate(R.layout.comment_list_item, parent, false);
                }
                retval = view;
                view.setComment(activity.comments.get(position - 1));
            }
            return retval;
        }

        @Override
        public void didAddToBlackList(Selfie selfie) {
            // The event is forwarded only if a listener was set and has not been collected. The
            // activity finishes either way, since a blacklisted selfie is no longer shown.
            if (activity.listener != null) {
                SelfieViewListener listener = activity.listener.get();
                if (listener != null)
                    listener.didAddToBlackList(selfie);
            }
            activity.finish();
        }
    }
}
