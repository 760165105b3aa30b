/*
 * Shows a startup screen that runs a fixed sequence of WrapperKlasse calls on a worker thread,
 * both on every resume and when onRepeatStartup is called. A progress bar moves in steps between
 * the calls. All steps share one ValueAnimator, and the last step attaches an end listener that
 * calls goHome. goHome starts HomeActivity when a network is connected or connecting. Otherwise it
 * posts message 999, so that showRepeatStartup shows the repeat button and a no-connection text.
 */
package com.priralia.kyago;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.internal.nineoldandroids.animation.Animator;
import com.actionbarsherlock.internal.nineoldandroids.animation.ValueAnimator;
import com.priralia.speedtest.WrapperKlasse;

import java.util.ArrayList;

public class StartupActivity extends SherlockFragmentActivity implements
		Runnable {

	public ProgressBar progressBar;
	ValueAnimator progressAnim;

	/**
	 * The handler is created while the activity is constructed, so it uses that thread's Looper.
	 * Its Runnable is empty, so only message 999 has an effect.
	 */
	public RunnableHandler handler = new RunnableHandler(new Runnable() {
		public void run() {
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_startup);
	}

	@Override
	protected void onResume() {
		super.onResume();

		ImageButton repeatBtn = (ImageButton) findViewById(R.id.repeatBtn);
		repeatBtn.setVisibility(View.INVISIBLE);

		TextView tv = (TextView) findViewById(R.id.textView);
		tv.setText(getString(R.string.startup_loading));

		// A new worker thread starts on every resume, including each return to this activity.
		Thread thread = new Thread(this);
		thread.start();
	}

	@Override
	public void run() { 

		// The worker needs its own Looper for the animator calls below. Looper.loop at the end
		// keeps this thread alive until the last animation ends and quits it.
		Looper.prepare();

		WrapperKlasse.setCtx(getApplicationContext());

		// Across these steps the bar goes to 10, 20, and on up to 100. Each call sets the bar to
		// its start value and retargets the shared animator.
		animateProgressFromTo(0, 10, 100);
		WrapperKlasse.uid = android.os.Process.myUid();
		WrapperKlasse.setErrorList(new ArrayList<>());
		animateProgressFromTo(10, 20, 100);
		WrapperKlasse.getService();
		animateProgressFromTo(20, 30, 100);
		WrapperKlasse.firstStart();
		animateProgressFromTo(30, 40, 100);
		WrapperKlasse.prepTest();
		animateProgressFromTo(40, 50, 100);
		WrapperKlasse.getDeviceData();
		animateProgressFromTo(50, 60, 100);
		WrapperKlasse.networkChange();
		animateProgressFromTo(60, 80, 100);
		WrapperKlasse.getSimData();
		animateProgressFromTo(80, 90, 100);
		WrapperKlasse.getInfo();
		// The trailing 1 arrives in params[1] as goHome, so only this final step attaches the
		// listener that ends the run.
		animateProgressFromTo(90, 100, 100, 1);
		WrapperKlasse.startup = true;
		handler.sendEmptyMessage(0);
		Message m = handler.obtainMessage(0, "hello"); 
        handler.sendMessage(m);         
		
		Looper.loop();

	}

	public void setProgressbar(int val) {
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		progressBar.setProgress(val);
	}

	public void animateProgressFromTo(int from, int to, int... params) {

		assert (params.length <= 1);

		// The duration defaults to 2000 ms and goHome defaults to 0 when they are not given. For
		// example, (0, 10, 100) animates over 100 ms.
		int animationDuration = 2000;

		if (params.length > 0)
			animationDuration = params[0];

		int goHome = 0;

		if (params.length > 1)
			goHome = params[1];

		if (progressBar == null) {
			progressBar = (ProgressBar) findViewById(R.id.progressBar);

		}

		progressBar.setProgress(from);

		// The animator is built only once, from the first call's from value. Later calls only
		// replace its values with the single end value to.
		if (progressAnim == null) {
			progressAnim = ValueAnimator.ofInt(from, to);
			progressAnim.setDuration(animationDuration);

			progressAnim
					.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
						@Override
						public void onAnimationUpdate(ValueAnimator animation) {
							Integer value = (Integer) animation
									.getAnimatedValue();
							progressBar.setProgress(value);
						}
					});
		} else {
			progressAnim.setIntValues(to);
		}

		if (goHome == 1) {
			// The animator is shared by every run, so an earlier run's listener goes first and
			// goHome runs once.
			progressAnim.removeAllListeners();
			progressAnim.addListener(new Animator.AnimatorListener() {

				@Override
				public void onAnimationStart(Animator animation) {
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					goHome();
					// The run is over: its worker thread's Looper ends, and so does the thread.
					Looper.myLooper().quit();
				}

				@Override
				public void onAnimationCancel(Animator animation) {
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
				}

			});
		}

		// An animator that is already running is not restarted; it carries on with its new values.
		if (!progressAnim.isStarted()) {
			progressAnim.start();
		}

	}

	public void onRepeatStartup(View view) {

		ImageButton repeatBtn = (ImageButton) findViewById(R.id.repeatBtn);
		repeatBtn.setVisibility(View.INVISIBLE);

		Thread thread = new Thread(this);
		thread.start();
	}

	public void showRepeatStartup() {

		ImageButton repeatBtn = (ImageButton) findViewById(R.id.repeatBtn);
		repeatBtn.setVisibility(View.VISIBLE);

		TextView tv = (TextView) findViewById(R.id.textView);
		tv.setText(getString(R.string.startup_noconnection));

	}

	public void goHome() {

		if (!isOnline()) {

			// Message 999 is handled on the handler's Looper, where showRepeatStartup changes the
			// views.
			Message msg = handler.obtainMessage();
			msg.what = 999;
			handler.sendMessage(msg);

		} else {

			Intent myIntent = new Intent(this, HomeActivity.class);


			startActivity(myIntent);
		}

	}

	public class RunnableHandler extends Handler {
		private Runnable mRunnable;

		public RunnableHandler(Runnable runnable) {
			mRunnable = runnable;
		}

		@Override
		public void handleMessage(Message msg) {
			// Every message, including the two sent at the end of run, also calls mRunnable, which
			// does nothing.
			if (msg.what == 999) {
				showRepeatStartup();
			}
			mRunnable.run();
		}
	}

	public final boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(
				Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// A connecting network counts as online, so a network that is still coming up sends the
		// user on to HomeActivity.
		return (netInfo != null && netInfo.isConnectedOrConnecting());
	}
}
