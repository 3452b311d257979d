/*
 * Holds the GrabCut mask and model matrices that OpenCV keeps between calls.
 */
package com.solnonix.selfie.tools;

import org.opencv.core.Mat;

class GrabCutContext {
	public Mat bgModel;
	public Mat fgModel;
	public Mat mask;
}
