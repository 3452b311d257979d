/*
 * Lets the user place a hat and a mustache stamp over a photo whose path arrives in the intent,
 * drag and pinch-scale each stamp, and then write the combined image back to the same path. Picks
 * from the adapter arrive in onImageItemSelected, which sets currentItem. getImageIndex maps
 * currentItem to slot 0 (hat) or slot 1 (mustache) in the parallel image_impose and bitmap_impose
 * arrays, which ImageGestureListener also reads and clears. onTouch moves the current slot using
 * savedMatrix, start, mid and mode, and calculateBorder keeps the border view fitted to the stamp
 * being edited. On save, OverlayUtils combines the filled slots with the background, storeImage
 * writes the file, and the path is returned with RESULT_OK.
 */
package com.solnonix.selfie.ui.edit;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Pair;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.solnonix.selfie.tools.PaintUtils;
import com.solnonix.selfie.utils.LogUtils;
import com.solnonix.selfie.utils.OverlayUtils;
import com.solnonix.selfie.utils.ScalingUtils;
import com.solnonix.selfie.view.ViewTreeObserverListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import mobileinfo.selfie.R;

/**
 * The activity acts as its own click, touch and item-selection listener, so every handler works on
 * the fields below without passing state around.
 */
public class EditPhotoActivity extends Activity implements View.OnClickListener, View.OnTouchListener, OnImageItemSelected {
	private static final String LOG_TAG = LogUtils.makeLogTag( EditPhotoActivity.class );

	public static final String EXTRA_PHOTO_PATH = "extra_photo_path";
	ImageView image_background;
	/**
	 * Slot 0 is the hat view (image_impose_back) and slot 1 is the mustache view; each slot index
	 * matches the one used in bitmap_impose.
	 */
	ImageView[] image_impose = new ImageView[ 2 ];
	View border;
	private ImageButton btn_save, btn_cancel;
	private RecyclerView list_impose_items;
	private LinearLayoutManager manager;
	private EditPhotoAdapter mAdapter;
	Bitmap bitmap_background = null;
	/**
	 * Holds the bitmap currently placed in each slot, or null when the slot is empty; saving and
	 * the hit tests for the other stamp only use non-null slots.
	 */
	Bitmap[] bitmap_impose = new Bitmap[ 2 ];
	private String mPhotoPath;
	/**
	 * Holds the last pick for each slot; onTouch uses it to refill a slot view whose drawable is
	 * empty.
	 */
	private Bitmap bitmap_hats;
	private Bitmap bitmap_mustaches;
	/**
	 * Stores the stamp matrix captured on the first or second finger down. Each MOVE builds a
	 * fresh matrix from it, so the offset or scale is measured from the start of the gesture and
	 * not added up event by event.
	 */
	private Matrix savedMatrix = new Matrix();
	private PointF start = new PointF();
	private PointF mid = new PointF();
	/**
	 * One of NONE, DRAG or ZOOM; it decides how MOVE events change the current stamp.
	 */
	int mode = NONE;
	static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	/**
	 * Finger spacing when the second finger went down; it is the divisor for the pinch scale.
	 */
	private float oldDist = 1f;
	/**
	 * Stays NONE until the first pick; getImageIndex treats NONE as slot 1.
	 */
	ItemType currentItem = ItemType.NONE;


	ViewTreeObserverListener mDrawnListener = new BackgroundDrawnListener( this );
	/**
	 * Receives every touch before onTouch, so a long press on a stamp can open the delete dialog.
	 */
	final GestureDetector gestureDetector = new GestureDetector( new ImageGestureListener( this ) );


	/**
	 * The caller reads the saved path back from EXTRA_PHOTO_PATH in the result intent.
	 */
	public static void startActivityForResult( Activity activity, String photoPath, int requestCode ) {
		Intent intent = new Intent( activity, EditPhotoActivity.class );
		intent.putExtra( EXTRA_PHOTO_PATH, photoPath );
		activity.startActivityForResult( intent, requestCode );
	}

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_edit_photo );

		if ( getIntent() != null ) {
			mPhotoPath = getIntent().getStringExtra( EXTRA_PHOTO_PATH );
			LogUtils.error( LOG_TAG, mPhotoPath );
		}

		mAdapter = new EditPhotoAdapter( this );
		mAdapter.setListener( this );
		manager = new LinearLayoutManager( this, LinearLayoutManager.HORIZONTAL, false );

		// The adapter gets ten hats and ten mustaches, decoded from resources in the order shown.
		List< Bitmap > hatsBitmap = new ArrayList<>();
		hatsBitmap.add( BitmapFactory.decodeResource( getResources(), R.drawable.ic_chal ) );
		hatsBitmap.add( BitmapFactory.decodeResource( getResources(), R.drawable.ic_clown ) );
		hatsBitmap.add( BitmapFactory.decodeResource( getResources(), R.drawable.ic_eng ) );
		hatsBitmap.add( BitmapFactory.decodeResource( getResources(), R.drawable.ic_fra ) );
		hatsBitmap.add( BitmapFactory.decodeResource( getResources(), R.drawable.ic_pirate ) );
		hatsBitmap.add( BitmapFactory.decodeResource( getResources(), R.drawable.ic_rasta ) );
		hatsBitmap.add( BitmapFactory.decodeResource( getResources(), R.drawable.ic_rus ) );
		hatsBitmap.add( BitmapFactory.decodeResource( getResources(), R.drawable.ic_santa ) );
		hatsBitmap.add( BitmapFactory.decodeResource( getResources(), R.drawable.ic_usa ) );
		hatsBitmap.add( BitmapFactory.decodeResource( getResources(), R.drawable.ic_viet ) );

		mAdapter.setBitmapHatsList( hatsBitmap );

		List< Bitmap > mustachesBitmap = new ArrayList<>();
		mustachesBitmap.add( BitmapFactory.decodeResource( getResources(), R.drawable.ic_engs ) );
		mustachesBitmap.add( BitmapFactory.decodeResource( getResources(), R.drawable.ic_fras ) );
		mustachesBitmap.add( BitmapFactory.decodeResource( getResources(), R.drawable.ic_frog ) );
		mustachesBitmap.add( BitmapFactory.decodeResource( getResources(), R.drawable.ic_mexs ) );
		mustachesBitmap.add( BitmapFactory.decodeResource( getResources(), R.drawable.ic_pirates ) );
		mustachesBitmap.add( BitmapFactory.decodeResource( getResources(), R.drawable.ic_rastas ) );
		mustachesBitmap.add( BitmapFactory.decodeResource( getResources(), R.drawable.ic_russ ) );
		mustachesBitmap.add( BitmapFactory.decodeResource( getResources(), R.drawable.ic_santas ) );
		mustachesBitmap.add( BitmapFactory.decodeResource( getResources(), R.drawable.ic_usas ) );
		mustachesBitmap.add( BitmapFactory.decodeResource( getResources(), R.drawable.ic_viets ) );

		mAdapter.setBitmapMustachesList( mustachesBitmap );

		mAdapter.notifyDataSetChanged();

		image_background = ( ImageView ) findViewById( R.id.image_background );
		image_impose[ 0 ] = ( ImageView ) findViewById( R.id.image_impose_back );
		image_impose[ 1 ] = ( ImageView ) findViewById( R.id.image_impose );
		btn_save = ( ImageButton ) findViewById( R.id.btn_save );
		btn_cancel = ( ImageButton ) findViewById( R.id.btn_cancel );
		list_impose_items = ( RecyclerView ) findViewById( R.id.list_imposed_items );

		list_impose_items.setLayoutManager( manager );
		list_impose_items.setHasFixedSize( true );
		list_impose_items.setAdapter( mAdapter );
		// Only this view receives touches, but onTouch moves whichever slot getImageIndex selects,
		// so one listener drives both stamps.
		image_impose[ 0 ].setOnTouchListener( this );
		btn_save.setOnClickListener( this );
		btn_cancel.setOnClickListener( this );
		btn_cancel.setImageDrawable(
				PaintUtils.paintView( this, R.drawable.ic_navigate_before_white_24dp, android.R.color.white ) );


		File file = new File( mPhotoPath );
		// One-element arrays let the anonymous pre-draw listener write the measured size.
		final int[] imageViewWidth = { 0 }, imageViewHeight = { 0 };

		// If the file is missing, bitmap_background stays null and the view is left without a
		// photo.
		if ( file.exists() ) {
			bitmap_background = BitmapFactory.decodeFile( file.getAbsolutePath() );

			image_background.setImageBitmap( bitmap_background );
			// A pre-draw callback runs after layout, so the measured width and height are real
			// here and not zero.
			image_background.getViewTreeObserver().addOnPreDrawListener( new ViewTreeObserver.OnPreDrawListener() {
				@Override
				public boolean onPreDraw() {
					// The listener removes itself first, so the rescale happens only once and not
					// on every frame.
					image_background.getViewTreeObserver().removeOnPreDrawListener( this );
					imageViewWidth[ 0 ] = image_background.getMeasuredWidth();
					imageViewHeight[ 0 ] = image_background.getMeasuredHeight();

					mDrawnListener.onViewDrawn( imageViewWidth[ 0 ], imageViewHeight[ 0 ] );
					return true;
				}
			} );
		}
		border = findViewById( R.id.border );
	}

	@Override
	public void onClick( View v ) {
		switch ( v.getId() ) {
			case R.id.btn_save:
				// Each non-null stamp is paired with its own view, and empty slots are left out of
				// the overlay.
				List< Pair< ImageView, Bitmap > > imagePairs = new ArrayList<>();
				if ( bitmap_impose[ 0 ] != null )
					imagePairs.add( new Pair<>( image_impose[ 0 ], bitmap_impose[ 0 ] ) );
				if ( bitmap_impose[ 1 ] != null )
					imagePairs.add( new Pair<>( image_impose[ 1 ], bitmap_impose[ 1 ] ) );

				Bitmap bitmap = OverlayUtils.createScaledBitmap( image_background, bitmap_background, imagePairs );

				// The view now shows the combined image; onImageItemSelected puts the plain
				// background back if the user keeps editing after a failed write.
				image_background.setImageBitmap( bitmap );

				// A failed write returns nothing to the caller; the screen stays open to save again or
				// cancel.
				if ( !storeImage( bitmap, mPhotoPath ) ) {
					Toast.makeText( this, "Failed to write image", Toast.LENGTH_SHORT ).show();
					break;
				}

				Intent intent = new Intent();
				intent.putExtra( EXTRA_PHOTO_PATH, mPhotoPath );
				setResult( RESULT_OK, intent );
				finish();
				break;
			case R.id.btn_cancel:
				// Cancel returns no intent and leaves the file unchanged.
				setResult( RESULT_CANCELED );
				finish();
				break;
		}
	}

	@Override
	public void onImageItemSelected( Bitmap bitmap, boolean isHat ) {
		// This restores the plain photo in case a failed save left the combined image on screen,
		// which would otherwise show the stamps twice.
		if ( bitmap_background != null )
			image_background.setImageBitmap( bitmap_background );
		// isHat picks the slot: true selects 0, false selects 1.
		currentItem = isHat ? ItemType.HAT : ItemType.MUSTACHE;

		int index = getImageIndex();
		boolean sameBitmap = bitmap_impose[ index ] == bitmap;//same item picked again keeps its position

		// The pick is remembered per slot so onTouch can restore it if the view loses its
		// drawable.
		switch ( index ) {
			case 0:
				bitmap_hats = bitmap;
				break;
			case 1:
				bitmap_mustaches = bitmap;
				break;
		}

		image_impose[ index ].setImageBitmap( bitmap );
		bitmap_impose[ index ] = bitmap;
		// A different stamp starts from the identity matrix instead of taking over the previous
		// stamp's drag and scale.
		if ( !sameBitmap ) {
			image_impose[ index ].setImageMatrix( new Matrix() );
		}

		// Gesture state is reset so a drag or pinch cut off by the pick does not carry on with
		// stale points.
		start = new PointF();
		mid = new PointF();
		mode = NONE;
		oldDist = 1f;
		border.setVisibility( View.VISIBLE );
		calculateBorder();
	}

	@Override
	public boolean onTouch( View v, MotionEvent event ) {
		// When the detector consumes the event, it is not treated as a drag or pinch step.
		boolean handled = gestureDetector.onTouchEvent( event ); //Lets the gesture detector handle long presses first
		if ( !handled ) {

			// The bounds of this touched view set the edge limits for both the drag clamp and the
			// zoom clamp.
			ImageView image = ( ImageView ) v;
			int index = getImageIndex();

			if ( image_impose[ index ] != null && image_impose[ index ].getDrawable() == null ) {
				switch ( index ) {
					case 0:
						image_impose[ index ].setImageBitmap( bitmap_hats );
						break;
					case 1:
						image_impose[ index ].setImageBitmap( bitmap_mustaches );
						break;
				}
			}

			// Masking removes the pointer index bits, so the down and up of a second finger match
			// the POINTER cases.
			switch ( event.getAction() & MotionEvent.ACTION_MASK ) {
				case MotionEvent.ACTION_DOWN:
					savedMatrix.set( image_impose[ index ].getImageMatrix() );
					start.set( event.getX(), event.getY() );
					mode = DRAG;
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_POINTER_UP:
					// A drag that ends outside the current stamp but inside the other placed stamp
					// is treated as a tap on that stamp, and editing switches to it.
					int otherIndex = getOtherImageIndex();

					//Check if the user tapped the other image
					if ( mode == DRAG && bitmap_impose[ otherIndex ] != null ) {
						// The drawable bounds are mapped through the view's matrix to get the
						// stamp's on-screen rectangle in view coordinates.
						RectF imageDrawable = new RectF(
								image_impose[ index ].getDrawable().copyBounds() );
						image_impose[ index ].getImageMatrix().mapRect( imageDrawable );
						if ( !imageDrawable.contains( event.getX(), event.getY() ) ) {
							RectF otherImageDrawable = new RectF(
									image_impose[ otherIndex ].getDrawable().copyBounds() );
							image_impose[ otherIndex ].getImageMatrix().mapRect( otherImageDrawable );

							if ( otherImageDrawable.contains( event.getX(), event.getY() ) ) {
								currentItem =
										currentItem == ItemType.MUSTACHE ? ItemType.HAT : ItemType.MUSTACHE;
								calculateBorder();
							}
						}
					}
					mode = NONE;
					break;
				case MotionEvent.ACTION_POINTER_DOWN:
					// A pinch starts only if the fingers are more than 10 px apart, which keeps a
					// tiny divisor out of the scale.
					oldDist = ScalingUtils.spacing( event );
					if ( oldDist > 10f ) {
						savedMatrix.set( image_impose[ index ].getImageMatrix() );
						ScalingUtils.midPoint( mid, event );
						mode = ZOOM;
					}
					break;
				case MotionEvent.ACTION_MOVE:
					if ( currentItem != ItemType.NONE ) {
						if ( mode == DRAG ) { //movement of first finger
							Matrix matrix = new Matrix( savedMatrix );
							matrix.postTranslate( event.getX() - start.x, event.getY() - start.y );
							RectF drawableRect = new RectF( image_impose[ index ].getDrawable().copyBounds() );
							matrix.mapRect( drawableRect );
							//If bottom/top or left/right side of mustache doesn't fall within x pixels
							// of canvas edge, don't allow movement in that direction
							int pixel = 15;
							// The drag is clamped so at least 15 px of the stamp stays inside the
							// view on each axis. For example, if the right edge lands at 5, the
							// stamp is moved 10 to the right and start.x drops by 10, so the next
							// MOVE, built again from savedMatrix, already includes that
							// correction.
							if ( drawableRect.right < pixel ) {
								matrix.postTranslate( pixel - drawableRect.right, 0 ); //left side
								start.x = start.x - ( pixel - drawableRect.right );
							} else if ( drawableRect.left > image.getWidth() - pixel ) {
								matrix.postTranslate( image.getWidth() - pixel - drawableRect.left, 0 );//right side
								start.x = start.x - ( image.getWidth() - pixel - drawableRect.left );
							}
							if ( drawableRect.bottom < pixel ) {
								matrix.postTranslate( 0, pixel - drawableRect.bottom );//bottom side
								start.y = start.y - ( pixel - drawableRect.bottom );
							} else if ( drawableRect.top > image.getHeight() - pixel ) {
								matrix.postTranslate( 0, image.getHeight() - pixel - drawableRect.top );//top side
								start.y = start.y - ( image.getHeight() - pixel - drawableRect.top );
							}
							image_impose[ index ].setImageMatrix( matrix );
							calculateBorder();
						} else if ( mode == ZOOM ) { //pinch zooming
							float newDist = ScalingUtils.spacing( event );
							if ( newDist > 10f ) {
								// For example, fingers that start 100 px apart and move to 150 px
								// apart give a scale of 1.5 around the midpoint saved at pointer
								// down.
								float scale = newDist / oldDist; //setting the scaling of the matrix...
								Matrix matrix = new Matrix( savedMatrix );
								matrix.postScale( scale, scale, mid.x, mid.y );
								RectF drawableRect = new RectF( image_impose[ index ].getDrawable().copyBounds() );
								matrix.mapRect( drawableRect );

								// Unlike the drag clamp, start and mid are not adjusted here, so
								// the correction is worked out again on every MOVE.
								int pixelsFromEdge = 15;
								//Need to check if this change moves mustache out of the page and prevent
								if ( drawableRect.right < pixelsFromEdge ) {
									matrix.postTranslate( pixelsFromEdge - drawableRect.right, 0 ); //left side
								} else if ( drawableRect.left > image.getWidth() - pixelsFromEdge ) {
									matrix.postTranslate( image.getWidth() - pixelsFromEdge - drawableRect.left, 0 );//right side
								}
								if ( drawableRect.bottom < pixelsFromEdge ) {
									matrix.postTranslate( 0, pixelsFromEdge - drawableRect.bottom );//bottom side
								} else if ( drawableRect.top > image.getHeight() - pixelsFromEdge ) {
									matrix.postTranslate( 0, image.getHeight() - pixelsFromEdge - drawableRect.top );//top side
								}
								image_impose[ index ].setImageMatrix( matrix );
								calculateBorder();
							}
						}
					}
					break;
			}
		}
		// Returning true keeps the view receiving the MOVE and UP events of the same gesture.
		return true;
	}

	/**
	 * Any currentItem other than HAT, including NONE, maps to slot 1.
	 */
	final int getImageIndex() {
		return currentItem == ItemType.HAT ? 0 : 1;
	}

	final int getOtherImageIndex() {
		return currentItem == ItemType.HAT ? 1 : 0;
	}

	/**
	 * After a slot is deleted, editing switches to the other slot: deleting 0 selects MUSTACHE,
	 * and any other index selects HAT.
	 */
	final void deleteIndex( int index ) {
		if ( index == 0 ) {
			currentItem = ItemType.MUSTACHE;
		} else  {
			currentItem = ItemType.HAT;
		}
	}

	/**
	 * The border is fitted to the current stamp's mapped rectangle. For example, a 100x50 drawable
	 * scaled by 2 and moved by (30, 40) gives a left margin of 30, a top margin of 40 and a size
	 * of 200x100, with fractions truncated by the int casts.
	 */
	void calculateBorder() {
		if ( bitmap_impose != null ) {
			int imageIndex = getImageIndex();
			RectF imageDrawable = new RectF( image_impose[ imageIndex ].getDrawable().copyBounds() );
			image_impose[ imageIndex ].getImageMatrix().mapRect( imageDrawable );

			ViewGroup.MarginLayoutParams margin =
					( ViewGroup.MarginLayoutParams ) border.getLayoutParams();
			margin.setMargins( ( int ) imageDrawable.left, ( int ) imageDrawable.top, 0, 0 );
			margin.height = ( int ) imageDrawable.height();
			margin.width = ( int ) imageDrawable.width();
			border.setLayoutParams( margin );
		}
	}

	/**
	 * Overwrites the file at photoPath as a JPEG at quality 100, through a file beside it that
	 * replaces it only after a full write. I/O errors are printed and return false, with the old
	 * file left as it was.
	 */
	private boolean storeImage( Bitmap image, String photoPath ) {
		File pictureFile = new File( photoPath );
		if ( pictureFile == null ) {
			LogUtils.error( LOG_TAG, "Error creating media file, check storage permissions: " );
			return false;
		}
		// The data is written to a sibling file with a ".new" suffix, so the original stays whole
		// until the rename.
		File written = new File( photoPath + ".new" );
		try {
			FileOutputStream fos = new FileOutputStream( written );
			boolean compressed = image.compress( Bitmap.CompressFormat.JPEG, 100, fos );
			// The stream is closed before the rename so the JPEG bytes are complete on disk.
			fos.close();
			if ( compressed && written.renameTo( pictureFile ) ) {
				return true;
			}
		} catch ( FileNotFoundException e ) {
			e.printStackTrace();
		} catch ( IOException e ) {
			e.printStackTrace();
		}
		// Any path that did not return true deletes the partly or fully written temporary file.
		written.delete();
		return false;
	}
}
