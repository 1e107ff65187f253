/*
 * Fills the ten fact views of the cityfacts layout from raw/facts, one line per view, and closes
 * the screen when its back button is tapped.
 */
package velrera.dubai;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.Scanner;

public class Facts extends Activity {
	static final int[] FACT_IDS = { R.id.fact_text1, R.id.fact_text2, R.id.fact_text3, R.id.fact_text4, R.id.fact_text5,
			R.id.fact_text6, R.id.fact_text7, R.id.fact_text8, R.id.fact_text9, R.id.fact_text10 };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cityfacts);
		// raw/facts holds one fact a line
		Scanner facts = new Scanner(getResources().openRawResource(R.raw.facts), "UTF-8");
		// The loop stops at whichever runs out first: lines past the tenth are ignored, and with
		// fewer than ten lines the remaining views keep the text the layout gives them.
		for (int i = 0; i < FACT_IDS.length && facts.hasNextLine(); i++) {
			((TextView) findViewById(FACT_IDS[i])).setText(facts.nextLine());
		}
		Button back = (Button) findViewById(R.id.facts_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
