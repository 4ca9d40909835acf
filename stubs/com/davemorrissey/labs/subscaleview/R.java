/*
 * Stands in for the R class an Android build generates for the subsampling-scale-image-view
 * library (its AAR ships none): the library's styleable, pointing at the app's ids in R.java.
 */
package com.davemorrissey.labs.subscaleview;

public final class R {

	public static final class styleable {
		public static final int[] SubsamplingScaleImageView = com.torvetor.fxynapp.R.styleable.SubsamplingScaleImageView;
		public static final int SubsamplingScaleImageView_src = com.torvetor.fxynapp.R.styleable.SubsamplingScaleImageView_src;
		public static final int SubsamplingScaleImageView_assetName = com.torvetor.fxynapp.R.styleable.SubsamplingScaleImageView_assetName;
		public static final int SubsamplingScaleImageView_panEnabled = com.torvetor.fxynapp.R.styleable.SubsamplingScaleImageView_panEnabled;
		public static final int SubsamplingScaleImageView_zoomEnabled = com.torvetor.fxynapp.R.styleable.SubsamplingScaleImageView_zoomEnabled;
		public static final int SubsamplingScaleImageView_quickScaleEnabled = com.torvetor.fxynapp.R.styleable.SubsamplingScaleImageView_quickScaleEnabled;
		public static final int SubsamplingScaleImageView_tileBackgroundColor = com.torvetor.fxynapp.R.styleable.SubsamplingScaleImageView_tileBackgroundColor;
	}
}
