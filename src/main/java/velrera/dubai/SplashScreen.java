/*
 * Shows the app name, a tag line and a progress bar that a background thread animates, then after
 * three seconds opens Home and finishes.
 */
package velrera.dubai;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

public class SplashScreen extends Activity {
	ProgressBar bar;
	TextView nyc, nyc_tag;
	boolean isRunning = false;
	String app_name;

	int count;
	/**
	 * Created on the main thread, so handleMessage runs there and may touch the views; each
	 * message adds 3 to the bar, and the 51st reveals the tag about 1.5 seconds in.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			count++;
			if (count > 50)
				nyc_tag.setVisibility(View.VISIBLE);
			bar.incrementProgressBy(3);
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splashscreen);
		app_name = getResources().getString(R.string.app_name);
		WindowManager w = getWindowManager();
		Display d = w.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		d.getMetrics(metrics);
		nyc = (TextView) findViewById(R.id.nyc);
		nyc_tag = (TextView) findViewById(R.id.nyc_tag);

		nyc.setText(app_name);
		Rect bounds = new Rect();
		Paint textPaint = nyc.getPaint();
		textPaint.getTextBounds(app_name, 0, nyc.length(), bounds);
		int width = bounds.width();
		int width1 = d.getWidth();
		// Line the tag up with the right edge of the centred title
		nyc_tag.setPadding(0, 0, ((width1 - width) / 2), 0);
		nyc_tag.setVisibility(View.INVISIBLE);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent i = new Intent(SplashScreen.this, Home.class);
				startActivity(i);
				finish();
			}
		}, 3000L);
		bar = (ProgressBar) findViewById(R.id.progress);
	}

	public void onStart() {
		super.onStart();
		bar.setProgress(0);
		Thread background = new Thread(new Runnable() {
			public void run() {
				try {
					// Sends at most 100 ticks 30 ms apart, about the three-second splash; onStop
					// clears isRunning so the loop can end early.
					for (int i = 0; i < 100 && isRunning; i++) {
						Thread.sleep(30);
						handler.sendMessage(handler.obtainMessage());
					}
				} catch (Throwable t) {
				}
			}
		});
		// Set before start so that the thread's first check of the loop condition passes.
		isRunning = true;
		background.start();
	}

	public void onStop() {
		super.onStop();
		isRunning = false;
	}
}
