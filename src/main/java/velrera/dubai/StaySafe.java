/*
 * Shows the whole of raw/staysafe in one text view and closes the screen when its back button is
 * tapped.
 */
package velrera.dubai;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.Scanner;

public class StaySafe extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.staysafe);
		TextView text = (TextView) findViewById(R.id.staysafe_text);
		// The "\A" delimiter matches only at the start of the input, so next() returns the entire
		// resource as a single token.
		text.setText(new Scanner(getResources().openRawResource(R.raw.staysafe), "UTF-8").useDelimiter("\\A").next());
		Button back = (Button) findViewById(R.id.staysafe_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
