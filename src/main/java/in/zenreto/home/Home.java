package in.zenreto.home;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class Home extends Activity {

	/**
	 * Shows the message that Splash hands on, the pushed title or nothing.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		TextView messageView = new TextView(this);
		messageView.setText(getIntent().getStringExtra("message"));
		setContentView(messageView);
	}
}
