/*
 * Shows two tabs of text, "overview" and "get around", whose contents come from raw resources.
 * onCreate reads both resources into fields once and starts on the overview tab. After that,
 * onClick only swaps which TextView/ScrollView pair is visible and which button carries the
 * selected drawable. onDestroy walks the layout tree, detaching drawable callbacks and removing
 * child views before the activity is torn down.
 */
package velrera.dubai;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The view fields and the two text fields are filled in onCreate and reused by onClick on every
 * tab switch, so the raw resources are read only once per activity instance.
 */
public class GeneralInfo extends Activity implements View.OnClickListener{
	Button overview,getaround;
	TextView over,get;
	String overviewtext,getaroundtext;
	ScrollView scroll1,scroll2;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.generalinfo);
		overview=(Button)findViewById(R.id.overview);
		getaround=(Button)findViewById(R.id.getaround);
		Button geninfo_back=(Button)findViewById(R.id.generalinfo_back);
		over=(TextView)findViewById(R.id.overview_text);
		get=(TextView)findViewById(R.id.getaround_text);
		scroll1=(ScrollView)findViewById(R.id.scrollView1);
		scroll2=(ScrollView)findViewById(R.id.scrollView2);
		// Both texts are read here on the main thread. After this, switching tabs only changes
		// visibility and never rereads a resource.
		overviewtext=readoverview();
		getaroundtext=readgetaround();
		// This starting state mirrors the overview branch of onClick: overview text and
		// scrollView1 visible, the get-around pair hidden, and the overview button using its
		// selected btn2 drawable while getaround uses btn1.
		overview.setFocusable(true);
		over.setText(overviewtext);
		get.setVisibility(View.INVISIBLE);
		over.setVisibility(View.VISIBLE);
		scroll1.setVisibility(View.VISIBLE);
		scroll2.setVisibility(View.INVISIBLE);
		overview.setBackgroundResource(R.drawable.overview_btn2);
		getaround.setBackgroundResource(R.drawable.getaround_btn1);
		
		overview.setOnClickListener(this);
		getaround.setOnClickListener(this);
		geninfo_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The back button closes the screen and only hints the runtime to collect garbage;
				// System.gc gives no guarantee that anything is reclaimed.
				finish();
				System.gc();
			}
		});
	}
	
	/**
	 * Copies the getaround raw resource into memory one byte at a time until read returns -1, then
	 * decodes it with the platform default charset via toString. On IOException the bytes
	 * collected so far are still returned, so a failed read yields partial or empty text instead
	 * of an exception.
	 */
	private String readgetaround() {
		InputStream inputStream = getResources().openRawResource(R.raw.getaround);
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		int i;
		try {
			i = inputStream.read();
			while (i != -1)
			{
				byteArrayOutputStream.write(i);

				i = inputStream.read();
			}
			inputStream.close();
		}catch (IOException e) 
		{
			e.printStackTrace();
		}

		return byteArrayOutputStream.toString();
	}

	/**
	 * Same byte-by-byte copy as readgetaround, but from the raw resource named history, which
	 * supplies the overview tab.
	 */
	private String readoverview() {
		InputStream inputStream = getResources().openRawResource(R.raw.history);
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		int i;
		try {
			i = inputStream.read();
			while (i != -1)
			{
				byteArrayOutputStream.write(i);

				i = inputStream.read();
			}
			inputStream.close();
		}catch (IOException e) 
		{
			e.printStackTrace();
		}

		return byteArrayOutputStream.toString();
	}

	@Override
	public void onClick(View v) {
		// Only the two tab buttons use this listener, and any other id changes nothing. Each case
		// shows one TextView with its ScrollView and hides the other pair, and gives the active
		// tab's button its btn2 drawable while the other gets btn1.
		switch(v.getId()){
		case R.id.overview:
			overview.setBackgroundResource(R.drawable.overview_btn2);
			getaround.setBackgroundResource(R.drawable.getaround_btn1);
			
			over.setText(overviewtext);
			get.setVisibility(View.INVISIBLE);
			over.setVisibility(View.VISIBLE);
			scroll1.setVisibility(View.VISIBLE);
			scroll2.setVisibility(View.INVISIBLE);
			
			break;
		case R.id.getaround:
			overview.setBackgroundResource(R.drawable.overview_btn1);
			getaround.setBackgroundResource(R.drawable.getaround_btn2);
			
			get.setText(getaroundtext);
			over.setVisibility(View.INVISIBLE);
			get.setVisibility(View.VISIBLE);
			scroll2.setVisibility(View.VISIBLE);
			scroll1.setVisibility(View.INVISIBLE);
			break;
		}
	}
	@Override
	protected void onResume() {
		System.gc();
		super.onResume();
	}
	@Override
	protected void onPause() {
		System.gc();
		super.onPause();
	}
	@Override
	protected void onDestroy() {
		// The layout tree is released before super.onDestroy runs, while the views can still be
		// found by id.
		unbindbackground(findViewById(R.id.geninfo_mainlayout));
		System.gc();
		super.onDestroy();
	}
	
	/**
	 * Recursively clears each background drawable's callback so it no longer points at its view.
	 * It visits children before calling removeAllViews on the parent, so the child count stays
	 * fixed during the loop. Exceptions are swallowed, for example from a ViewGroup that rejects
	 * removeAllViews, so teardown of the rest continues.
	 */
	private void unbindbackground(View view) {
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		try {
			if (view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					unbindbackground(((ViewGroup) view).getChildAt(i));
				}
				((ViewGroup) view).removeAllViews();
			}
		} catch (Exception e) {
		}
	}
}
