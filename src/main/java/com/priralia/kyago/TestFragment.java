/*
 * Drives a round speed gauge and its readouts: callers set a target degree and a target display
 * value, and ObjectAnimator steps the currentDegree and currentDisplayValue properties toward them
 * through the public setters. Each degree step redraws the dial by compositing a green wedge, an
 * optional orange wedge with a rotated pointer, and a grey base into one reused bitmap. The two
 * makeScale variants share the canvas, rectangle and size fields, and each one clears the other's
 * buffer when it rebuilds. setCurrentView must be called with the inflated layout before any
 * method that looks up a child view.
 */
package com.priralia.kyago;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.internal.nineoldandroids.animation.Animator;
import com.actionbarsherlock.internal.nineoldandroids.animation.ObjectAnimator;
import com.actionbarsherlock.internal.nineoldandroids.animation.ValueAnimator;

import java.text.DecimalFormat;

public class TestFragment extends SherlockFragment implements Animator.AnimatorListener {
	/**
	 * Readouts under 10 use two decimals and others use one; e.g. 7.5 shows "7.50" and 12.34 shows
	 * "12.3".
	 */
	static final DecimalFormat df = new DecimalFormat("0.00");
	static final DecimalFormat dfBig = new DecimalFormat("0.0");
	
	private static final DecelerateInterpolator decInterpolator = new DecelerateInterpolator();
	
	/**
	 * Degree last applied to the dial; the degree animator writes it through setCurrentDegree.
	 */
	private int _currentDegree = 0;
	private int _targetDegree = 0;
	/**
	 * Sweep of the orange wedge and angle of the pointer; 0 selects the plain green dial with no
	 * pointer.
	 */
	private int _pointerDegree;
	
	private View _currentView;
	private ImageView imageViewScale;
	
	/**
	 * Starts as an unstarted animator, so setTargetDegree can test and cancel it before the first
	 * real animation exists.
	 */
	private Animator anim = new ObjectAnimator();
	private Animator animFl;
	private ValueAnimator progressAnim;
	private ProgressBar progressBar;
	private TextView textViewDisplay;
	
	private float _targetDisplayValue = 0;
	private float _currentDisplayValue = 0;
	
	/**
	 * With this false the per-degree cache array is never allocated and every frame is drawn anew.
	 */
	private static final Boolean useBitmapCache = false;
	
	private Bitmap[] bitmapCache;
	/**
	 * The buffered bitmaps are drawn into again on every frame and handed to the ImageView, so the
	 * same object is returned each time.
	 */
	private Bitmap mBufferedBitmap, greenOriginal, greyOriginal; 
	private Bitmap mBufferedTargetBitmap, pointerOriginal, orangeOriginal, greenOriginalHalf, mBufferedStaticTargetBitmap, orangeOriginalBitamp;
	private Canvas mBufferedCanvas, orangeOriginalCanvas;
	private RectF mBufferedRect;
	private int scaleWidth, scaleHeight;
	
	private static final PorterDuffXfermode portDuffMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
	private static final PorterDuffXfermode portDuffModeOver = new PorterDuffXfermode(PorterDuff.Mode.DST_OVER);
	/**
	 * One Paint shared by all instances; its xfermode is set per draw and put back to null so the
	 * next arc draws normally.
	 */
	private static final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	
	public int getPointerDegree() {
		return _pointerDegree;
	}


	public void setPointerDegree(int _pointerDegree) {
		if (this._pointerDegree != _pointerDegree) {
			this._pointerDegree = _pointerDegree;
			// The orange layer holds the pointer, so makeScale builds it again for the new degree.
			this.mBufferedTargetBitmap = null;
		}
		
	}


	/**
	 * Maps val linearly onto 0..352 degrees after clamping it to 0..max; e.g. val 50 and max 200
	 * give ratio 0.5, percentage 0.25 and degree 88 after truncation.
	 */
	public void setPointerDegreeByValue (double val, double max) {
		if (val > max) {
			val = max;
		} else if (val < 0) {
			val = 0;
		}
		double ratio = 100 / max;
		double percentage = (ratio * val) / 100; 
		double degreeRange = 352;		
		double percentageDegree = degreeRange * percentage;
		setPointerDegree((int)percentageDegree);
	}
	
	/**
	 * Log mapping onto 352 degrees; e.g. val 9 and max 100 give log10(10) / log10(100) = 0.5, so
	 * 176.
	 */
	public void setPointerDegreeByLogValue (double val, double max) {
		if (val > max) {
			val = max;
		} else if (val < 0) {
			val = 0;
		}
		double percentageDegree = 352 * (Math.log10(1 + val) / Math.log10(max));
		setPointerDegree((int)percentageDegree);
	}
	
	public float getTargetDisplayValue() {
		return _targetDisplayValue;
	}
	

	public void setTechnology(String val) {
		String tech = "--";
		if (val != null && val.length() > 0) {
			tech = val;
		}
		TextView txtView = (TextView)this.getCurrentView().findViewById(R.id.textView5);
		txtView.setText(getResources().getString(R.string.test_technology, tech));
	}
	
	
	public void setProduct(double val) {
		String prod = "--";
		if (val > 0) {
			// Divides by one million and keeps one decimal; e.g. 25,000,000 shows "25.0", while
			// zero or a negative value shows "--".
			prod = dfBig.format(val / 1000000);
		}
		TextView txtView = (TextView)this.getCurrentView().findViewById(R.id.textViewProduct);
		txtView.setText(getResources().getString(R.string.test_product, prod));
	}
	
	
	
	/**
	 * Animates the readout from its current value to the new target, cancelling any running value
	 * animation first so two animators never write currentDisplayValue at once. Duration grows
	 * with the gap: a gap of 15 takes 15 / 1.5 * 40 = 400 ms.
	 */
	public void setTargetDisplayValue(float _displayValue) {
		
		if(_targetDisplayValue != _displayValue) {
			_targetDisplayValue = _displayValue;
			
			if(animFl != null) {
				if(animFl.isRunning() || animFl.isStarted()) {
					animFl.cancel();
				}
				animFl = null;
			}
			
			float diffValue = 0;
			if (getTargetDisplayValue() > getCurrentDisplayValue()) {
				diffValue = getTargetDisplayValue() - getCurrentDisplayValue();
			}
			else {
				diffValue = getCurrentDisplayValue() - getTargetDisplayValue();
			}
			
			if(diffValue > 0) {
				// The property name is resolved to setCurrentDisplayValue, so renaming that setter
				// breaks the animation.
				animFl = ObjectAnimator.ofFloat(this, "currentDisplayValue", new float[] { getCurrentDisplayValue(), getTargetDisplayValue() });
				animFl.setDuration((int)((diffValue / 1.5) * 40));
				animFl.start();
			}
		}
	}
	
	
	
	/**
	 * Stores the target and, when it differs from the current degree, replaces any running degree
	 * animation with a decelerating one; a sweep of 180 degrees lasts 180 / 3.6 * 20 = 1000 ms. If
	 * the target equals the current degree, no new animation starts and the old animator is left
	 * as it is.
	 */
	public void setTargetDegree(int _targetDegree) {
		
		this._targetDegree = _targetDegree;
		
		int diffDegree = 0;
		
		if(getCurrentDegree() != getTargetDegree()) {
			
			if(anim != null) {
				if(anim.isRunning() || anim.isStarted()) {
					anim.cancel();
				}
				anim = null;
			}
			
			
			if (getTargetDegree() > getCurrentDegree()) {
				diffDegree = getTargetDegree() - getCurrentDegree();
			}
			else {
				diffDegree = getCurrentDegree() - getTargetDegree();
			}
			
			// Each frame calls setCurrentDegree through the "currentDegree" property, and that
			// call redraws the dial.
			anim = ObjectAnimator.ofInt(this, "currentDegree", new int[] { getCurrentDegree(), getTargetDegree() });
			anim.setInterpolator(decInterpolator);
			anim.addListener(this);
			anim.setDuration((int)((diffDegree / 3.6) * 20));
			anim.start();
		}
	}
	
	
	
	public float getCurrentDisplayValue() {
		return _currentDisplayValue;
	}
	
	
	public int getCurrentDegree() {
		return _currentDegree;
	}
	
	
	/**
	 * Redraws only when the integer degree actually changes, which skips frames that repeat the
	 * same value.
	 */
	public void setCurrentDegree(int _currentDegree) {
		
		if(this._currentDegree != _currentDegree) {
			this._currentDegree = _currentDegree;
			setScaleByDegrees(getCurrentDegree());
		}
	}
	
	public int getTargetDegree() {
		return _targetDegree;
	}
	
	/*
	 * val: current value
	 * max: current max value (not the scale value)
	 */
	public final void setTargetDegreeByLogValue (double val, double max) {
		if (val > max) {
			val = max;
		} else if (val < 0) {
			val = 0;
		}
		// Uses the full circle here rather than 352; e.g. val 9 and max 100 give 0.5 of 360, so
		// 180.
		double percentageDegree = 360 * (Math.log10(1 + val) / Math.log10(max));
		setTargetDegree((int)percentageDegree);
	}
	
	public final void setTargetDegreeByValue (double val, double max) {
		if (val > max) {
			val = max;
		} else if (val < 0) {
			val = 0;
		}
		// Linear form: val 50 and max 200 give 0.25 of 360, so 90.
		double ratio = 100 / max;
		double percentage = (ratio * val) / 100; 
		double degreeRange = 360;		
		double percentageDegree = degreeRange * percentage;
		setTargetDegree((int)percentageDegree);
	}
	
	
	public final void setProgress (int val) {
		// Looks the bar up on every call, whereas animateProgressFromTo looks it up once and
		// caches it.
		ProgressBar progressBar = (ProgressBar)this.getCurrentView().findViewById(R.id.progressBar);
		progressBar.setProgress(val);
	}
	
	
	/**
	 * The optional first extra argument is the duration in ms, with 2000 as the default; any
	 * further values are not read.
	 */
	public final void animateProgressFromTo (int from, int to, int...params) {
		assert params.length <= 1;
		int animationDuration;
		if (params.length > 0) {
			animationDuration = params[0];
		} else {
			animationDuration = 2000;
		}
		
		if (this.progressBar == null) {
			this.progressBar = (ProgressBar)this.getCurrentView().findViewById(R.id.progressBar);
		}
		this.progressBar.setProgress(from);
		
		// Only the first call creates the animator and sets its start value and duration; later
		// calls pass just the new end value, and from is applied only to the bar directly.
		if (this.progressAnim == null) {
			// Init
			this.progressAnim = ValueAnimator.ofInt(from, to);
			this.progressAnim.setDuration(animationDuration);
			this.progressAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
	
				@Override
			    public void onAnimationUpdate(ValueAnimator animation) {
			        Integer value = (Integer) animation.getAnimatedValue();
			        TestFragment.this.progressBar.setProgress(value.intValue());
			    }
			});
		} else {
			// Animator exists, just modify int values
			this.progressAnim.setIntValues(to);
		}
		
		// An animation that has already started is left running rather than restarted.
		if (!this.progressAnim.isStarted()) {
			this.progressAnim.start();
		}
	}
	
	
	public final void setCurrentDisplayValue (float _currentDisplayValue) {
		
		if(_currentDisplayValue != this._currentDisplayValue) {
			// Negative values are stored and shown as 0.
			this._currentDisplayValue = (_currentDisplayValue < 0) ? 0 : _currentDisplayValue ;
			
			// The readout view is looked up once and kept for later frames.
			if (textViewDisplay == null) {
				textViewDisplay = (TextView)this.getCurrentView().findViewById(R.id.textViewDisplayValue);
			}
			float displayValue = getCurrentDisplayValue();
			textViewDisplay.setText((displayValue < 10) 
					? df.format(displayValue) 
					: dfBig.format(displayValue));
		}
	}
	

	public final View getCurrentView() {
		return _currentView;
	}


	public final void setCurrentView(View _currentView) {
		this._currentView = _currentView;
		
	}

	

	/**
	 * Picks the pointer variant whenever a pointer degree above 0 is set, then shows the returned
	 * bitmap.
	 */
	public final void setScaleByDegrees(int degree) {
		
		if(this.imageViewScale == null) {
			this.imageViewScale = (ImageView)getCurrentView().findViewById(R.id.imageViewScale);
		}
		
		if (useBitmapCache && bitmapCache == null) {
			bitmapCache = new Bitmap[360];
		}
		Bitmap bitmap = null;
		// Short-circuit evaluation keeps bitmapCache from being indexed while caching is off; with
		// caching on, degree must lie in 0..359.
		if (useBitmapCache && bitmapCache[degree] != null) {
			bitmap = bitmapCache[degree];
		} else {
			int pointerDegree = getPointerDegree();
			bitmap = (pointerDegree > 0) ? makeScale(degree, pointerDegree) : makeScale(degree);
			if (useBitmapCache) {
				bitmapCache[degree] = bitmap;
			}
		}
		
		imageViewScale.setImageBitmap(bitmap);
	}
	
	/**
	 * Composites the dial for degree with a pointer at targetDegree; the orange-and-pointer layer
	 * and the decoded sources are built only while the buffer is null, then reused on every frame.
	 */
	public final Bitmap makeScale(int degree, int targetDegree) {
		if (this.mBufferedTargetBitmap == null) {
			this.mBufferedBitmap = null;
			this.greyOriginal = BitmapFactory.decodeResource(getResources(), R.drawable.scale_grey);
			this.pointerOriginal = BitmapFactory.decodeResource(getResources(), R.drawable.pointer);
			this.orangeOriginal = BitmapFactory.decodeResource(getResources(), R.drawable.scale_orange);
			this.greenOriginalHalf = BitmapFactory.decodeResource(getResources(), R.drawable.scale_green_half);
			this.scaleWidth = this.greenOriginalHalf.getWidth();
			this.scaleHeight = this.greenOriginalHalf.getHeight();
			// The mutable copy of the grey scale becomes the drawing target, and its pixels are
			// cleared before each frame.
			this.mBufferedTargetBitmap = this.greyOriginal.copy(Bitmap.Config.ARGB_8888 , true);
			this.mBufferedCanvas = new Canvas(this.mBufferedTargetBitmap);
			this.mBufferedRect = new RectF(0, 0, this.scaleWidth, this.scaleHeight);
			
			// Create orange scale with pointer
			this.orangeOriginalBitamp = Bitmap.createBitmap(this.scaleWidth, this.scaleHeight, Bitmap.Config.ARGB_8888);
			this.orangeOriginalCanvas = new Canvas(this.orangeOriginalBitamp);
			
			// The orange layer is built here with targetDegree; setPointerDegree clears the buffer
			// when the pointer moves, so this setup runs again. Angles run clockwise from 3
			// o'clock, so 93 starts just past straight down.
			this.orangeOriginalCanvas.drawArc(this.mBufferedRect, 93, targetDegree, true, paint);
			// SRC_IN keeps the orange scale only where the wedge was drawn.
			paint.setXfermode(TestFragment.portDuffMode);
			this.orangeOriginalCanvas.drawBitmap(this.orangeOriginal, 0, 0, paint);
			paint.setXfermode(null);

			// Rotate the pointer by targetDegree
			// We center the rotation by taking 1/2 of the Viewport size
			this.orangeOriginalCanvas.save();
			this.orangeOriginalCanvas.rotate(targetDegree, this.scaleWidth / 2, this.scaleHeight / 2);		
			this.orangeOriginalCanvas.drawBitmap(this.pointerOriginal, 0, 0, paint);
			this.orangeOriginalCanvas.restore();
			
			// The sources are freed once they are drawn into the orange layer; the next rebuild
			// decodes them again.
			this.orangeOriginal.recycle();
			this.pointerOriginal.recycle();
			
		}

		paint.setXfermode(null);
		// Each frame clears the buffer, draws a wedge of degree and keeps green inside it with
		// SRC_IN. DST_OVER then slides the orange layer and the grey scale underneath, so green
		// covers orange and orange covers grey.
		this.mBufferedCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		this.mBufferedCanvas.drawArc(this.mBufferedRect, 93, degree, true, paint);
		
		
		paint.setXfermode(TestFragment.portDuffMode);
		this.mBufferedCanvas.drawBitmap(this.greenOriginalHalf, 0, 0, paint);
		paint.setXfermode(TestFragment.portDuffModeOver);
		this.mBufferedCanvas.drawBitmap(this.orangeOriginalBitamp, 0, 0, paint);
		paint.setXfermode(TestFragment.portDuffModeOver);
		this.mBufferedCanvas.drawBitmap(this.greyOriginal, 0, 0, paint);
		paint.setXfermode(null);
		
		return this.mBufferedTargetBitmap;
	}
	
	/**
	 * The plain variant without a pointer runs the same clear, wedge and SRC_IN steps over the
	 * full green scale and puts grey beneath it.
	 */
	public final Bitmap makeScale(int degree) {
		if (this.mBufferedBitmap == null) {
			this.mBufferedTargetBitmap = null;
			this.greenOriginal = BitmapFactory.decodeResource(getResources(), R.drawable.scale_green);
			this.greyOriginal = BitmapFactory.decodeResource(getResources(), R.drawable.scale_grey);
			this.scaleWidth = this.greenOriginal.getWidth();
			this.scaleHeight = this.greenOriginal.getHeight();
			this.mBufferedBitmap = this.greenOriginal.copy(Bitmap.Config.ARGB_8888 , true);
			this.mBufferedCanvas = new Canvas(this.mBufferedBitmap);
			this.mBufferedRect = new RectF(0, 0, this.scaleWidth, this.scaleHeight);
		}

		this.mBufferedCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		this.mBufferedCanvas.drawArc(this.mBufferedRect, 93, degree, true, paint);
		
		paint.setXfermode(TestFragment.portDuffMode);
		this.mBufferedCanvas.drawBitmap(this.greenOriginal, 0, 0, paint);
		paint.setXfermode(TestFragment.portDuffModeOver);
		this.mBufferedCanvas.drawBitmap(this.greyOriginal, 0, 0, paint);
		paint.setXfermode(null);
		
		return this.mBufferedBitmap;
	}
	
	/**
	 * setTargetDegree registers this fragment on each degree animator, but these callbacks change
	 * no state; each redraw runs through setCurrentDegree instead.
	 */
	@Override
	public void onAnimationCancel(Animator animation) {
		
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		
	}

	@Override
	public void onAnimationRepeat(Animator animation) {
		
	}

	@Override
	public void onAnimationStart(Animator animation) {
		
	}
	
}
