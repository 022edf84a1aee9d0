/*
 * Robolectric tests drive the main activity, the rating prompt and the game through their views,
 * menus and dialog buttons. They check the results in the app's private files, started intents,
 * toasts and the shadowed speech engine. Helpers read and write those files directly, press dialog
 * buttons and then idle the main looper. Another helper rebuilds the expected word from the order
 * file the same way the game indexes it.
 */
package com.telvavik.spellingwordssecondgrade;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.*;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.*;
import android.widget.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.stream.IntStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * JUnit makes a new test instance per method, so each test starts from a freshly set-up main
	 * activity and its first-start files.
	 */
	private MainActivity activity = Robolectric.setupActivity(MainActivity.class);
	private TheGame game;

	private String read(String name) throws Exception {
		return new String(Files.readAllBytes(new File(activity.getFilesDir(), name).toPath()));
	}

	private void write(String name, String data) throws Exception {
		Files.write(new File(activity.getFilesDir(), name).toPath(), data.getBytes());
	}

	private AlertDialog clickDialog(int which) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(which).performClick();
		// Idling the main looper lets work posted by the click run before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	private void assertFreshOrder() throws Exception {
		// The test sorts the indices and compares them with 0..199, so every index must appear
		// exactly once in whatever sequence.
		int[] order = Arrays.stream(read("theorder.dat").split("\\|")).mapToInt(Integer::parseInt).sorted().toArray();
		assertArrayEquals(IntStream.range(0, 200).toArray(), order);
	}

	@Test
	public void firstStartWritesLevelOneAndEveryWordOnce() throws Exception {
		assertEquals("1|10", read("thewords.dat"));
		assertFreshOrder();
	}

	@Test
	public void startButtonOpensTheGameOnlyWithNetwork() {
		activity.findViewById(R.id.dialogBtn).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(TheGame.class.getName(), intent.getComponent().getClassName());
		assertEquals(activity.readWords(), intent.getStringExtra("thewords"));

		// With no active network the same click must start nothing and show the toast instead.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		activity.findViewById(R.id.dialogBtn).performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals("Internet connectivity is required to start the game!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void settingsIconOpensTheMenu() {
		activity.findViewById(R.id.settings).performClick();
		// The options panel is reached through the window by reflection to confirm the click
		// really opened it and to read its menu items.
		Object panel = ReflectionHelpers.callInstanceMethod(activity.getWindow(), "getPanelState",
				ClassParameter.from(int.class, Window.FEATURE_OPTIONS_PANEL), ClassParameter.from(boolean.class, true));
		assertTrue((Boolean) ReflectionHelpers.getField(panel, "isOpen"));
		Menu menu = ReflectionHelpers.getField(panel, "menu");
		assertEquals("Reset", menu.findItem(R.id.menu_reset).getTitle().toString());
		assertEquals("More apps", menu.findItem(R.id.menu_more).getTitle().toString());
	}

	@Test
	public void resetAsksAndOnlyYesStartsOver() throws Exception {
		// Non-default values show whether reset touched the files: after No they stay unchanged,
		// and after Yes they return to level 1 and a full order.
		write("thewords.dat", "5|10");
		write("theorder.dat", "7");
		shadowOf(activity).clickMenuItem(R.id.menu_reset);
		assertEquals("Reset game?", shadowOf(clickDialog(DialogInterface.BUTTON_NEGATIVE)).getMessage());
		assertEquals("5|10", read("thewords.dat"));
		assertEquals("7", read("theorder.dat"));

		shadowOf(activity).clickMenuItem(R.id.menu_reset);
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals("1|10", read("thewords.dat"));
		assertFreshOrder();
	}

	@Test
	public void moreAppsOpensTheStore() {
		shadowOf(activity).clickMenuItem(R.id.menu_more);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("market://search?q=pub:Example+Studio", intent.getDataString());
	}

	// AppRater: the start above was launch 1

	private AlertDialog launch(int times) {
		for (int i = 0; i < times; i++) {
			AppRater.app_launched(activity);
		}
		// Returns the newest dialog, or null if none was shown, so callers can tell whether these
		// calls prompted.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private void firstLaunchFourDaysAgo() {
		activity.getSharedPreferences("apprater", 0).edit()
				.putLong("date_firstlaunch", System.currentTimeMillis() - 4 * 24 * 60 * 60 * 1000L).commit();
	}

	@Test
	public void ratingWaitsForSevenLaunchesAndRateOpensTheStore() {
		firstLaunchFourDaysAgo();
		// Five more calls give six launches, below seven, so no dialog appears; the next call is
		// the seventh.
		assertNull(launch(5));
		AlertDialog first = launch(1);
		assertNotNull(first);
		// "Remind me later" sets no flag, so the next call builds a new dialog.
		clickDialog(DialogInterface.BUTTON_NEUTRAL);
		AlertDialog later = launch(1);
		assertNotSame(first, later);
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals("market://details?id=com.telvavik.spellingwordssecondgrade",
				shadowOf(activity).getNextStartedActivity().getDataString());
		// After Rate the flag is set, so a further call shows nothing and the latest dialog is
		// still the old one.
		assertSame(later, launch(1));
	}

	@Test
	public void ratingWaitsForThreeDaysAndNoThanksEndsIt() {
		// Nine launches pass the count, but the first launch is recent, so no dialog appears until
		// it is backdated.
		assertNull(launch(9));
		firstLaunchFourDaysAgo();
		launch(1);
		// The call after "No, thanks" finds the flag set, so the latest dialog is still the one
		// just dismissed.
		assertSame(clickDialog(DialogInterface.BUTTON_NEGATIVE), launch(1));
	}

	// TheGame, started as the Start button starts it

	private void startGame() {
		activity.findViewById(R.id.dialogBtn).performClick();
		// The game is built from the intent the Start button fired, so it gets the same word list
		// as the main activity.
		game = Robolectric.buildActivity(TheGame.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		// Calling the init listener with SUCCESS marks the game ready and speaks the first word.
		shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
	}

	private String word(int position) throws Exception {
		// Mirrors the game's lookup: level 1 uses order positions 0 to 9, and level 2 starts at
		// 10.
		return activity.readWords().split(",")[Integer.parseInt(read("theorder.dat").split("\\|")[position])];
	}

	private String spoken() {
		return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText();
	}

	private String answer(String typed) {
		((EditText) game.findViewById(R.id.answer)).setText(typed);
		game.findViewById(R.id.check).performClick();
		return ((TextView) game.findViewById(R.id.info)).getText().toString();
	}

	@Test
	public void gameLevelAsksTenWordsScoresAndMovesOn() throws Exception {
		startGame();
		assertEquals(word(0), spoken());
		// Spaces trim to empty, so the word does not advance and a reminder toast shows.
		assertEquals("Level 1: word 1 of 10", answer("  "));
		assertEquals("Please type the word!", ShadowToast.getTextOfLatestToast());
		// Upper case with padding still counts as correct because of the trim and the
		// case-insensitive compare.
		assertEquals("Level 1: word 2 of 10", answer(" " + word(0).toUpperCase() + " "));
		assertEquals("Correct!", ShadowToast.getTextOfLatestToast());
		assertEquals(word(1), spoken());
		// A wrong answer also advances, and its toast ends with the right spelling.
		answer("qq");
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith(": " + word(1)));
		for (int i = 2; i < 10; i++) {
			answer(word(i));
		}
		// Nine of ten were right. Level 2 is saved before the dialog is answered, and OK starts
		// level 2, which speaks order position 10.
		assertEquals("2|10", read("thewords.dat"));
		assertEquals("You spelled 9 of 10 words right", shadowOf(clickDialog(DialogInterface.BUTTON_POSITIVE)).getMessage());
		assertEquals(word(10), spoken());
	}

	@Test
	public void gameAfterTheLastLevelSaysAllDone() throws Exception {
		// Level 21 at 10 per level starts at index 200, past the 200-entry order, so check()
		// returns before any toast.
		write("thewords.dat", "21|10");
		startGame();
		assertTrue(answer(word(0)).startsWith("All words are done!"));
		assertNull(ShadowToast.getTextOfLatestToast());
	}
}
