/*
 * Shows the start screen with a version line, the registration state and a Start button, and plays
 * a beep when Start is tapped. For unregistered installs it stores the first start time in seconds
 * since the epoch. On later starts it shows the current day of use, or after 365 days a dialog
 * that cannot be cancelled and whose OK closes the screen. Start plays the beep, opens
 * ListenActivity and finishes this screen.
 */
package de.almedex.forstas.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class StartActivity extends AppCompatActivity {

	private MediaPlayer tap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
		// With false, the XML defaults are applied only if they were never applied before, so
		// values the user changed are kept.
		PreferenceManager.setDefaultValues(this, R.xml.preferences, false);

		tap = MediaPlayer.create(this, R.raw.beep_07);
		// Released when the start beep ends, or at destroy when it did not play.
		tap.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				mp.release();
				tap = null;
			}
		});

		String versionName = "0.0.999";
		SharedPreferences sPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		String sReg, sText;
		TextView tvVersion;
		Button   btnStart;
        int iTage = 365;
		
		tvVersion = findViewById(R.id.tvVersion);
		btnStart  = findViewById(R.id.btnStart);
		
		sReg = "\nLight Version";
		if (sPrefs.getBoolean("pref_Registriert", false)) {
			sReg = "\nRegistrierung vorhanden" ;
		} else {
			long lToday, lFirst;
			lToday = System.currentTimeMillis() / 1000L;
			// A stored 0 means no first start was recorded yet, so the branch below writes today's
			// seconds.
			lFirst = sPrefs.getLong("pref_FirstStart", 0L);
			int iDS = sPrefs.getInt("pref_Datensaetze", 0);
			sReg += "\n" +iDS+ " Datensätze je Liste";
			if (lFirst == 0) {
				SharedPreferences.Editor editor = sPrefs.edit();
				editor.putLong("pref_FirstStart", lToday);
				editor.apply();
			} else {
				// 365*24*60*60 is 31,536,000 seconds; this is the same span as iTage, but the
				// number is written out here.
				if (lToday - 365*24*60*60 > lFirst) {
					// Dialog anzeigen
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle("Nutzungszeit abgelaufen");
					builder.setMessage("Ihre Nutzungszeit von "+iTage+" Tagen ist abgelaufen!\n" +
							           "Bitte die Software ForstAS deinstallieren");
					builder.setCancelable(false);
					builder.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									finish();
								}
							});
					final AlertDialog alert = builder.create();
					alert.show();
				} else {
					// Elapsed whole days plus one; for example, 2 days and 5 seconds after the
					// first start gives 172,805 / 86,400 = 2, shown as "Tag 3 von 365".
					lToday = (lToday - lFirst) / (24*60*60) + 1;
					sReg += "\nTag "+lToday +" von "+iTage;
				}
			}
		}
		sText = "Version " +versionName +sReg;
        tvVersion.setText(sText);
		
		btnStart.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				tap.start();
				Intent intListe = new Intent(getBaseContext(), ListenActivity.class);
				startActivity(intListe);
				// Finishing removes the start screen, so Back from the list does not return to it.
				finish();
			}
		});


    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (tap != null && !tap.isPlaying()) tap.release();
	}

}
