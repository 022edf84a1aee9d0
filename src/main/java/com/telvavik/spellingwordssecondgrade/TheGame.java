/*
 * Runs a spelling quiz: it speaks a word through text-to-speech, the user types it, and the
 * trimmed text is compared ignoring case. The word list comes from the launching intent as a
 * comma-separated string. The index order and the "level|perLevel" pair are read from the private
 * files "theorder.dat" and "thewords.dat". Each level covers perLevel consecutive entries of the
 * order, starting at (level - 1) * perLevel. After a level's last word the next level number is
 * saved and a dialog leads into it. Speech waits for the engine's successful init.
 */
package com.telvavik.spellingwordssecondgrade;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Locale;
import java.util.Scanner;

public class TheGame extends Activity {
	private String[] words;
	private String[] order;
	/**
	 * level is 1-based, pos is the 0-based slot within the level, and score counts correct answers
	 * in the current level only.
	 */
	private int level, perLevel, pos, score;
	/**
	 * Stays false until the speech engine reports success, so speak() does nothing before init or
	 * after a failed one.
	 */
	private boolean ready = false;
	private TextToSpeech tts;
	private TextView info;
	private EditText answer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game);

		words = getIntent().getStringExtra("thewords").split(",");
		order = readData("theorder.dat").split("\\|");
		String[] data = readData("thewords.dat").split("\\|");
		level = Integer.parseInt(data[0]);
		perLevel = Integer.parseInt(data[1]);

		info = (TextView) findViewById(R.id.info);
		answer = (EditText) findViewById(R.id.answer);

		tts = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
			@Override
			public void onInit(int status) {
				if (status == TextToSpeech.SUCCESS) {
					tts.setLanguage(Locale.US);
					ready = true;
					speak();
				}
			}
		});

		Button repeatBtn = (Button) findViewById(R.id.repeat);
		repeatBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				speak();
			}
		});

		Button checkBtn = (Button) findViewById(R.id.check);
		checkBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				check();
			}
		});

		startLevel();
	}

	private boolean allDone() {
		// The level's first index must still fall inside the order. With 200 entries and 10 per
		// level, level 21 starts at 200 and counts as done.
		return (level - 1) * perLevel >= order.length;
	}

	private String word() {
		// Two lookups: the slot picks an entry of the order, and that entry picks the word. For
		// example, level 2, pos 3 with 10 per level reads order[13].
		return words[Integer.parseInt(order[(level - 1) * perLevel + pos])];
	}

	private void startLevel() {
		pos = 0;
		score = 0;
		showWord();
	}

	private void showWord() {
		if (allDone()) {
			info.setText("All words are done! Choose Reset in the menu to start again.");
			return;
		}
		info.setText("Level " + level + ": word " + (pos + 1) + " of " + perLevel);
		speak();
	}

	private void speak() {
		if (ready && !allDone()) {
			tts.speak(word(), TextToSpeech.QUEUE_FLUSH, null, "word");
		}
	}

	private void check() {
		if (allDone()) {
			return;
		}
		String typed = answer.getText().toString().trim();
		if (typed.length() == 0) {
			Toast.makeText(getApplicationContext(), "Please type the word!", Toast.LENGTH_SHORT).show();
			return;
		}
		// Because the input is trimmed and compared ignoring case, " CAT " matches "cat".
		if (typed.equalsIgnoreCase(word())) {
			score++;
			Toast.makeText(getApplicationContext(), "Correct!", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(getApplicationContext(), "Wrong! The right spelling is: " + word(), Toast.LENGTH_LONG).show();
		}
		answer.setText("");
		// Right and wrong answers both advance pos; reaching perLevel ends the level.
		pos++;
		if (pos < perLevel) {
			showWord();
			return;
		}

		level++;
		// The new level is written before the dialog shows, so it is stored even if OK is never
		// pressed.
		writeData("thewords.dat", level + "|" + perLevel);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Level done");
		builder.setMessage("You spelled " + score + " of " + perLevel + " words right");
		// Not cancelable, so the next level starts only through the OK button.
		builder.setCancelable(false);
		builder.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startLevel();
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	private String readData(String fileName) {
		try {
			// Only the first line of the file is returned; any IOException, such as a missing
			// file, gives an empty string.
			Scanner scanner = new Scanner(openFileInput(fileName));
			String dataStr = scanner.nextLine();
			scanner.close();
			return dataStr;
		} catch (IOException e) {
			return "";
		}
	}

	private void writeData(String fileName, String dataStr) {
		try {
			OutputStreamWriter outputStreamWriter = new OutputStreamWriter(openFileOutput(fileName,
					Context.MODE_PRIVATE));
			outputStreamWriter.write(dataStr);
			outputStreamWriter.close();
		} catch (IOException e) {

		}
	}

	@Override
	protected void onDestroy() {
		// Releases the speech engine created in onCreate.
		tts.shutdown();
		super.onDestroy();
	}
}
