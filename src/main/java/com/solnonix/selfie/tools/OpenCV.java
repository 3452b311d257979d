/*
 * Cuts a person out of a bitmap with OpenCV GrabCut and softens the cut edge. A call with no kept
 * context seeds the GrabCut mask from three user contours. Its mask and colour models are then
 * stored in a static GrabCutContext, so a later call with a background or overlay mask only stamps
 * those marks onto the previous mask and refines it. releaseContext frees the kept matrices, and a
 * call with neither mask releases them first. A separate helper resizes an image file to the size
 * of another file.
 */
package com.solnonix.selfie.tools;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Path;
import android.util.Log;

import com.solnonix.selfie.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.core.CvType;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

public class OpenCV {
	
	/**
	 * Non-null from a seeding call until the next release. Later grabCut runs reuse its mats and
	 * change them in place.
	 */
	private static GrabCutContext grabCutContext;
	
	/**
	 * Does nothing when no context is held.
	 */
	public static void releaseContext() {
		if (grabCutContext != null) {
			grabCutContext.fgModel.release();
			grabCutContext.bgModel.release();
			grabCutContext.mask.release();
			grabCutContext = null;
		}
	}

	/**
	 * path holds the main contour with its border, the sure-foreground contour and the outer
	 * background limit, all drawn at width lastTransformedWidth. The method returns a new ARGB
	 * bitmap.
	 */
	public static Bitmap extractPersonFromBitmap(Bitmap bmp, Path[] path, int lastTransformedWidth, Bitmap backgroundMask, Bitmap overlayMask) {
		
		if (backgroundMask == null && overlayMask == null) {
			releaseContext();	
		}
		
		Bitmap resultImage = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);

		Bitmap foregroundImage = null;
		Bitmap backgroundImage = null;
		
		Canvas resultCanvas = new Canvas(resultImage);
		Canvas foregroundCanvas = null;
		Canvas backgroundCanvas = null;
		
		final boolean userSavedContour = lastTransformedWidth > 0 && path != null;
		
		if (userSavedContour) {
			int k = 0;
			Path scaledPaths[] = new Path[] {new Path(), new Path(), new Path()};
			Matrix m = new Matrix();
			// Example: contours saved at width 500 on a bitmap 1000 wide give scaleFactor 2, which
			// doubles every path coordinate. scaledPaths has only three slots.
			float scaleFactor = (float)bmp.getWidth() / lastTransformedWidth;  
			
			m.preScale(scaleFactor, scaleFactor);
			
			for (Path p : path) {
				scaledPaths[k++].addPath(p, m);
			}
			
			path = scaledPaths; 
			
			Path mainContourWithBorder = path[0];
			
			foregroundImage = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
			backgroundImage = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
			
			foregroundCanvas= new Canvas(foregroundImage); 
			backgroundCanvas = new Canvas(backgroundImage);

			resultCanvas.clipPath(mainContourWithBorder);
			foregroundCanvas.clipPath(path[1]);
			backgroundCanvas.clipPath(path[2]);			

			foregroundCanvas.drawBitmap(bmp, 0, 0, null);			
			backgroundCanvas.drawBitmap(bmp, 0, 0, null);						
		}
		
		// With no contour there is no clip, so the whole bitmap is drawn.
		resultCanvas.drawBitmap(bmp, 0, 0, null);
		
		Long startTime = System.currentTimeMillis();
		
		Mat img = new Mat();
		Utils.bitmapToMat(bmp, img);
		
		Log.d("GrabCut", "img: " + img);
		
		int imgHeight = img.rows();
		int imgWidth = img.cols();

		int x0 = 0;
		int y0 = 0;

	
		Point p = new Point(x0, y0);
		// The rectangle covers the whole image. With GC_INIT_WITH_MASK, grabCut starts from the
		// mask rather than from the rectangle.
		Point p2 = new Point(imgWidth+10, imgHeight+10);
		Rect rect = new Rect(p,p2);
		
		
		int overlayOffsetY = 0;
		float targetToBitmapRatio = 0;
		
		// the background mask takes precedence over the overlay mask
		if (backgroundMask != null) {
			overlayMask = backgroundMask;
		}
		
		if (overlayMask != null) {
			// Example: a bitmap of 1000x1200 and an overlay of 500x800 give a ratio of 2 and a
			// scaled height of 1600. The offset is (1200-1600)/2 = -200, and the ratio is inverted
			// to 0.5, so bitmap pixel (10,0) reads overlay pixel (5,100).
			targetToBitmapRatio = (float)bmp.getWidth() / (float)overlayMask.getWidth();
			int scaledOverlayHeight = (int) (targetToBitmapRatio * overlayMask.getHeight());
			overlayOffsetY = bmp.getHeight() - scaledOverlayHeight; 
			overlayOffsetY /= 2;
			targetToBitmapRatio = 1/targetToBitmapRatio;
		}
		
		// Reusing the kept mask keeps the previous labels. Below, only pixels under an opaque
		// overlay pixel are overwritten.
		Mat mask = grabCutContext != null ? grabCutContext.mask : new Mat(bmp.getHeight(), bmp.getWidth(), CvType.CV_8UC1) ; 
		
		for (int x = 0; x < resultImage.getWidth(); x++) {
			for (int y = 0; y < resultImage.getHeight(); y++) {
				// The seeding pass reads backgroundImage and foregroundImage, which exist only
				// when a contour was given. So a call made with no kept context needs path and
				// lastTransformedWidth > 0.
				if (grabCutContext == null) {
						
					boolean isTransparent = backgroundImage.getPixel(x, y) == Color.TRANSPARENT;
					
					int c;
					
					
					// Outside the background limit the label is sure background. Outside the main
					// contour it is probable background. Outside the foreground contour it is
					// probable foreground. Inside all three it is sure foreground.
					if (isTransparent) 
						c = Imgproc.GC_BGD;
					else
						c = resultImage.getPixel(x, y) == Color.TRANSPARENT ? Imgproc.GC_PR_BGD : foregroundImage.getPixel(x, y) == Color.TRANSPARENT ? Imgproc.GC_PR_FGD : Imgproc.GC_FGD;
	
					
					byte []b = new byte[1];
					b[0] = (byte) c;
					mask.put(y, x, b);					
					
				} else {	

					if (overlayMask != null) {
						// Maps the bitmap pixel into overlay space. Rows above or below the
						// centred overlay are skipped and keep their label.
						int ty = (int) (targetToBitmapRatio * (y - overlayOffsetY));
						int tx = (int) (targetToBitmapRatio * x);
						
						if (ty < 0 || ty >= overlayMask.getHeight()) {
							continue;
						}
						
						if (overlayMask.getPixel(tx, ty) != Color.TRANSPARENT) {
							byte []b = new byte[1];
							// An opaque overlay pixel becomes sure background for a background
							// mask and sure foreground for an overlay mask.
							b[0] = (byte) (backgroundMask != null ? Imgproc.GC_BGD : Imgproc.GC_FGD);
							mask.put(y, x, b);
						}
					}
					
				}
			}
		}
		
		Mat fgModel = grabCutContext != null ? grabCutContext.fgModel : new Mat();
		Mat bgModel = grabCutContext != null ? grabCutContext.bgModel : new Mat();
		
		Mat c = new Mat();
		// drop the alpha channel
		Imgproc.cvtColor(img, c, Imgproc.COLOR_RGBA2RGB);
		
		// grab cut, 3 iterations, initialized with the mask
		Imgproc.grabCut(c, mask, rect, bgModel, fgModel, 3, Imgproc.GC_INIT_WITH_MASK);
		
		// Redrawn through the contour clip, which is still active, so pixels blanked earlier are
		// restored before the cut is applied.
		resultCanvas.drawBitmap(bmp, 0, 0, null);
		
		byte[]ds = new byte[1];
		
		for (int x = 0; x < resultImage.getWidth(); x++) {
			for (int y = 0; y < resultImage.getHeight(); y++) {
				mask.get(y,x,ds);
			
				// Both sure and probable background become fully transparent, while foreground
				// labels keep the redrawn pixel.
				if (ds[0] == Imgproc.GC_BGD || ds[0] == Imgproc.GC_PR_BGD)  
					resultImage.setPixel(x, y, Color.TRANSPARENT);
			}
		}
		
		// Contour pixels lie at least one pixel inside the border, so every neighbour read below
		// is in range.
		List<int[]> contour = getTransparentContour(resultImage);
		
		int h;
		
		 x0 = resultImage.getWidth(); 
		 y0 = resultImage.getHeight(); 
		 
		// Offsets for the 8 neighbours: x is dx[h] and y is dx[(h+6)%8], giving (-1,-1), (0,-1),
		// (1,-1), (1,0) and so on clockwise.
		int []dx = new int []{-1,0,1,1,1,0,-1,-1};
		
		int xx = 0;
		int yy = 0;
		
		for (int []xy : contour) {
			for (xx = xy[0], yy = xy[1], h = 0; h < dx.length; h++) {
				x0 = dx[h] + xx;
				y0 = dx[(dx.length + h-2) % dx.length] + yy;
				
				int p1 = resultImage.getPixel(x0,y0);
				
				int alpha =  p1 >>> 24;
				
				// Each opaque neighbour of a transparent edge pixel gets alpha 200, and the edge
				// pixel takes that neighbour's colour at alpha 20, which softens the cut line.
				if (alpha > 0) {												
					resultImage.setPixel(x0, y0, Color.argb(200, Color.red(p1), Color.green(p1), Color.blue(p1)));
					resultImage.setPixel(xx, yy, Color.argb(20, Color.red(p1), Color.green(p1), Color.blue(p1)));
				}
			}
		}
		
		if (backgroundImage != null) {
			backgroundImage.recycle();
			foregroundImage.recycle();
		}
				
		Long dt = System.currentTimeMillis() - startTime;
		
		System.out.println("Time Is: " + dt);
		
		img.release();
		c.release();

		// Only a seeding call stores its mats. Later calls have already changed the kept ones in
		// place, so img and c are the only mats released per call.
		if (grabCutContext == null) {
			grabCutContext = new GrabCutContext();
			grabCutContext.bgModel = bgModel;
			grabCutContext.fgModel = fgModel;
			grabCutContext.mask = mask;		
		}
		
		return resultImage;
	}

	/**
	 * Lists transparent pixels that have at least one opaque 4-neighbour, skipping the outermost
	 * rows and columns.
	 */
	private static List<int[]> getTransparentContour(Bitmap bmp) {
		ArrayList<int[]> list = new ArrayList<int[]>();
		
		int i, j;
		int width = bmp.getWidth();
		int height = bmp.getHeight();
		
		int []dx = new int[] {-1, 0, 1, 0};
		
		for (i = 1; i < width - 1; i++) {
			for (j = 1; j < height - 1; j++) {
				
				int p = bmp.getPixel(i, j);
				int a = p >>> 24;
				
				if (a != 0)
					continue; 
				
				for (int l = 0; l < dx.length; l++) {
					int ia = dx[l] + i;
					// The y offset is dx[(l+3)%4], so l walks left, up, right, down.
					int ja = dx[(dx.length + l-1) % dx.length] + j;  
					int pn = bmp.getPixel(ia, ja);
					int an =  pn >>> 24;
					
					if (an > 0) {
						list.add(new int[] {i, j});
						break;
					}
				}
			}
		}
		
		return list;
	}



	/**
	 * Reads newPath only for its size and scales the image at oldPath to that size. It writes the
	 * result to the external media file and returns that file's path; newPath itself is never
	 * written.
	 */
	public static String resizeImage(String oldPath, String newPath) {
		String tmpImagePath  = FileUtils.getExternalMediaFile().getAbsolutePath();
		Mat sourceImage  = Imgcodecs.imread(oldPath);
		Mat destinationImage  = Imgcodecs.imread(newPath);
		Mat imgMat = new Mat();
		Imgproc.resize(sourceImage, imgMat, destinationImage.size());
		Imgcodecs.imwrite(tmpImagePath, imgMat);
		return tmpImagePath;
	}
}
