/*
 * Shows the current user's selfies in a paged list of two-cell rows and reports a tapped selfie to
 * a listener. loadSelfies fetches one page into a shared cached table, then the adapter reads that
 * table's cursor by absolute position. A footer row stays at the end while more pages are
 * expected, and binding it asks for the next page. The fields selfiesCursor, loadingPage and the
 * two paging flags are shared between the load callback and the adapter. A new adapter is set on
 * every attach, and the cursor is closed on every detach.
 */
package com.solnonix.selfie.view;

import android.content.Context;
import android.database.Cursor;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.solnonix.selfie.data.volley.DataManager;
import com.solnonix.selfie.data.volley.DataManager.MySelfiesFilterType;
import com.solnonix.selfie.data.volley.DataManagerCallback;
import com.solnonix.selfie.data.volley.DataManagerCallback.Result;
import com.solnonix.selfie.data.volley.model.Selfie;
import com.solnonix.selfie.tools.MessageBox;
import com.solnonix.selfie.ui.SettingsActivity;

import java.util.ArrayList;

import mobileinfo.selfie.R;

public class MySelfiesAvatarPickerView extends ListView
{
	/**
	 * The same key is given to getUserSelfies and getCachedSelfies, so the cursor read after a
	 * load holds the rows that the load stored.
	 */
	private static final String TABLE_NAME = "my_avatar_selfies_picker";
	/**
	 * This is the number of selfie cells in each list row, and it also sets each cell to that
	 * fraction of the list width.
	 */
	private static final int COLS_COUNT = 2;
	
	public interface MySelfiesAvatarPickerViewListener
	{
		/**
		 * This is called with the selfie of the tapped cell. It is not called when no listener is
		 * set.
		 */
		void didPickSelfie(Selfie selfie);
	}
	
	MySelfiesAvatarPickerViewListener listener;
	
	public void setListener(MySelfiesAvatarPickerViewListener listener)
	{
		this.listener = listener;
	}
	
	private DataManager dataManager;
	SettingsActivity activity;
	
	private void initView()
	{
		if (!isInEditMode())
		{
			dataManager = DataManager.sharedInstance(getContext());
			// The view must live in a SettingsActivity, or this cast fails. That activity's
			// progress dialog is used while the first page loads.
			activity = (SettingsActivity) getContext();
		}
	}
	
	public MySelfiesAvatarPickerView(Context context)
	{
		super(context);
		initView();
	}

	public MySelfiesAvatarPickerView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initView();
	}
	
	public MySelfiesAvatarPickerView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		initView();
	}
	
	public MySelfiesAvatarPickerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
	{
		super(context, attrs, defStyleAttr, defStyleRes);
		initView();
	}
	 
	/**
	 * The load callback checks this flag, so a result that arrives after detach is ignored.
	 */
	boolean attached;
	
	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		attached = true;
		
		if (!isInEditMode())
			setAdapter(new MySelfiesAdapter());
	}
	
	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		attached = false;
		if (selfiesCursor != null)
		{
			selfiesCursor.close();
			selfiesCursor = null;
		}
	}
	
	Cursor selfiesCursor;
	
	/**
	 * When true, the adapter appends a footer row, and binding that row requests the next page.
	 */
	boolean pendingNextSelfies;
	/**
	 * This blocks duplicate next-page requests while one is in flight.
	 */
	boolean loadingNextSelfies;
	
	int loadingPage;
	
	public void loadSelfies()
	{
		loadSelfies(0);
	}
	
	Object requestContext;
	
	/**
	 * Page 0 always starts a fresh load. A higher page is dropped while any load is running.
	 */
	final void loadSelfies(final int loadingPage)
	{
		if (loadingPage > 0 && loadingNextSelfies)
			return;
		
		if (loadingPage == 0)
			pendingNextSelfies = true;
		
		loadingNextSelfies = true;
		this.loadingPage = loadingPage;
		
		if (loadingPage == 0)
			activity.showProgressDialog();
		
		// Each call replaces the token, so only the callback of the latest request applies its
		// result. Earlier ones are ignored.
		final Object rContext = requestContext = new Object();
		
		dataManager.getUserSelfies(dataManager.getCurrentUser().id, TABLE_NAME, MySelfiesFilterType.All, loadingPage, new DataManagerCallback(getContext())
		{
			@Override
			public void didLoadSelfies(DataManager dm, ArrayList<Selfie> selfies, String associatedData, int page, Result result)
			{
				if (attached && rContext == requestContext)
				{
					if (MySelfiesAvatarPickerView.this.loadingPage == 0)
						activity.hideProgressDialog();
					
					switch (result.type)
					{
						case Ok:
							// A null or empty page means no more pages, so the footer row goes
							// away.
							pendingNextSelfies = selfies != null && selfies.size() != 0;
							loadingNextSelfies = false;
						
							// The rows shown read the old cursor until the new one takes its place.
							if (selfiesCursor != null)
							{
								selfiesCursor.close();
							}
							selfiesCursor = dm.getCachedSelfies(TABLE_NAME);
							((MySelfiesAdapter) getAdapter()).notifyDataSetChanged();
							break;
							
						default:
							// On failure, paging stops until loadSelfies() is called again.
							loadingNextSelfies = false;
							pendingNextSelfies = false;
							
							MessageBox.showMessageForResult(getContext(), "Failed to get your selfies list", result);
							break;
					}
				}
			}
		});
	}
	
	class MySelfiesAdapter extends BaseAdapter
	{
		private int getSelfiesRowsCount()
		{
			// This is ceiling division. For example, 5 selfies in 2 columns gives (5 + 1) / 2 = 3
			// rows.
			return selfiesCursor == null ? 0 : (selfiesCursor.getCount() + COLS_COUNT - 1) / COLS_COUNT;
		}
		
		@Override
		public int getCount()
		{
			// The footer adds one row. For example, 5 selfies with more pending give 4 rows.
			return selfiesCursor == null ? 0 : getSelfiesRowsCount() + (pendingNextSelfies ? 1 : 0);
		}
	
		@Override
		public Object getItem(int position)
		{
			return null;
		}
	
		@Override
		public long getItemId(int position)
		{
			return position;
		}
		
		@Override
		public int getItemViewType(int position)
		{
			// Type 0 is a selfie row and type 1 is the footer, so a recycled view always matches
			// the cast below.
			return position < getSelfiesRowsCount() ? 0 : 1;
		}
		
		@Override
		public int getViewTypeCount()
		{
			return 2;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			if (position >= getSelfiesRowsCount())
			{
				if (convertView == null)
				{
					LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					EmptyView v;
					convertView = v = (EmptyView) inflater.inflate(R.layout.wait_layout, parent, false);
					v.showProgress();
				}
				
				// Begin loading of the next page
				loadSelfies(loadingPage + 1);
				
				return convertView;
			}
			else
			{
				// CREATE THE VIEW AND ITS CHILDREN
				
				LinearLayout layout = (LinearLayout) convertView;
				
				if (layout == null)
				{
					layout = new LinearLayout(getContext());
					
					layout.setOrientation(LinearLayout.HORIZONTAL);
					layout.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
					
					for (int i = 0; i < COLS_COUNT; i++)
					{
						TkImageView iv = new TkImageView(getContext());
						// Cells are square at half the list's measured width, for example 720
						// gives 360x360. The size is fixed when the row is created, and recycled
						// rows keep it.
						int cellSize = parent.getMeasuredWidth() / COLS_COUNT;
						iv.setLayoutParams(new ViewGroup.LayoutParams(cellSize, cellSize));
						layout.addView(iv);
					}
					
					convertView = layout;
				}
				
				// UPDATE THE VIEW
				
				for (int i = 0; i < COLS_COUNT; i++)
				{
					// For example, row 2 at column 1 gives cell 5. With only 5 selfies (0 to 4),
					// that cell is hidden.
					int cellPos = position * COLS_COUNT + i;
					
					final Selfie selfie;
					
					if (cellPos >= selfiesCursor.getCount())
						selfie = null;
					else
						selfie = Selfie.selfieFromCursor(selfiesCursor, cellPos);
					
					TkImageView view = (TkImageView) layout.getChildAt(i);
					view.setVisibility(selfie == null ? View.GONE : View.VISIBLE);
					
					if (selfie != null)
					{
						view.setBitmap(selfie.image.getFullUrl(), null, null);
						// A new listener is bound each time, so a recycled cell reports the selfie
						// it shows now.
						view.setOnClickListener(new OnClickListener()
						{
							@Override
							public void onClick(View v) {
								if (listener != null)
									listener.didPickSelfie(selfie);
							}
						});
					}
				}
				
				return convertView;
			}
		}
	}
}
