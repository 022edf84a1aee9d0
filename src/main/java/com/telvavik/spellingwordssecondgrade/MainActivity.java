/*
 * Main screen for a spelling game. On creation it relaxes the thread policy and seeds two private
 * files if they are absent: a progress record "1|10" in thewords.dat and a word-index order in
 * theorder.dat. The start button needs an active network, then launches TheGame with the
 * comma-joined list from readWords as the "thewords" extra. writeOrders counts the commas in that
 * same list to size the index order, so the list and the order file must stay in step. The Reset
 * menu item rewrites both files, and each write to either file also broadcasts a home-screen
 * shortcut request.
 */
package com.telvavik.spellingwordssecondgrade;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Random;

@SuppressLint("NewApi")
@TargetApi(android.os.Build.VERSION_CODES.GINGERBREAD)
public class MainActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The policy permits all operations on the main thread, including disk and network access;
		// any exception while setting it is swallowed so startup still continues.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
            try {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                        .permitAll().build();
                StrictMode.setThreadPolicy(policy);
            } catch (Exception e) {

            }
        }
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		//rating system
		AppRater.app_launched(this);
		
		
		//make sure the data file exists
		if (!dataFileExists()) {
			// Seeds a fresh progress file with "1|10", the same string that Reset writes, so the
			// two must agree.
			writeData ("1|10");
		}
		// The order file is checked on its own, so a missing order file is rebuilt even when
		// progress data already exists.
		if (!orderFileExists()) {
			writeOrders ();
		}
		
		
		
		Button startBtn = (Button) findViewById(R.id.dialogBtn);
		startBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Checks only that some network is active, not that it reaches anything; without
				// one a long toast is shown and no game starts.
				if(isNetworkConnected()){
			
							Intent intent = new Intent(MainActivity.this,
									TheGame.class);
												
							// The whole word string is passed, including its trailing "x" entry.
							intent.putExtra("thewords", readWords());//put words in intent object
							
							startActivity(intent);
				}
				else {
					Toast.makeText(
									getApplicationContext(),
									"Internet connectivity is required to start the game!",
									Toast.LENGTH_LONG).show();
				     
				}

			}
		});
		
		
		// The settings icon opens the same options menu that onCreateOptionsMenu inflates.
		final ImageView settings = (ImageView) findViewById(R.id.settings);
		settings.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openOptionsMenu ();
			}
		});
	}
	
	
	/**
	 * Builds a fixed comma-separated list ending in a lone "x" entry; some words occur twice, such
	 * as pleasure, brass, total and valley. Every word is already lowercase, so toLowerCase leaves
	 * the text unchanged.
	 */
	public String readWords(){
		String thewords = "battle" + "," + "list" + "," + "affair" + "," + "wild" + "," + "elevator" + "," + "earn" + "," + "aid" + "," + "method" + "," + "maize" + "," + "apply" + "," + "change" + "," + "thirsty" + "," + "captain" + "," + "harbor" + "," + "imagine" + "," + "load" + "," + "ink" + "," + "haste" + "," + "chirp" + "," + "hive" + "," + "control" + "," + "tear" + "," + "iron" + "," + "jungle" + "," + "continue" + "," + "jingle" + "," + "mask" + "," + "village" + "," + "refuse" + "," + "crime" + "," + "dare" + "," + "settle" + "," + "shade" + "," + "useful" + "," + "clear" + "," + "pleasure" + "," + "record" + "," + "drift" + "," + "withdraw" + "," + "alphabet" + "," + "equal" + "," + "trash" + "," + "bind" + "," + "enemy" + "," + "famous" + "," + "chubby" + "," + "flight" + "," + "grant" + "," + "forgive" + "," + "grand" + "," + "effort" + "," + "total" + "," + "chest" + "," + "flaw" + "," + "firm" + "," + "middle" + "," + "steep" + "," + "special" + "," + "youth" + "," + "figure" + "," + "gale" + "," + "value" + "," + "further" + "," + "watchful" + "," + "unless" + "," + "umbrella" + "," + "vegetable" + "," + "toilet" + "," + "spool" + "," + "field" + "," + "yourself" + "," + "stairs" + "," + "hammer" + "," + "island" + "," + "general" + "," + "squash" + "," + "fresh" + "," + "chop" + "," + "amount" + "," + "through" + "," + "spend" + "," + "artist" + "," + "broom" + "," + "hunger" + "," + "bread" + "," + "ashore" + "," + "spread" + "," + "butter" + "," + "handle" + "," + "mount" + "," + "hate" + "," + "suggest" + "," + "period" + "," + "soil" + "," + "pitch" + "," + "knight" + "," + "system" + "," + "ale" + "," + "neighbor" + "," + "phone" + "," + "lonely" + "," + "respect" + "," + "hoe" + "," + "modern" + "," + "bother" + "," + "monument" + "," + "railroad" + "," + "plentiful" + "," + "spank" + "," + "beef" + "," + "length" + "," + "rust" + "," + "pint" + "," + "maple" + "," + "center" + "," + "comb" + "," + "lord" + "," + "sour" + "," + "clap" + "," + "multiply" + "," + "beginner" + "," + "speech" + "," + "aquarium" + "," + "elevate" + "," + "natural" + "," + "stomach" + "," + "flood" + "," + "harden" + "," + "nail" + "," + "attention" + "," + "offer" + "," + "dump" + "," + "talent" + "," + "brass" + "," + "ounce" + "," + "capital" + "," + "season" + "," + "company" + "," + "objective" + "," + "telephone" + "," + "pleasure" + "," + "consider" + "," + "doorway" + "," + "actor" + "," + "language" + "," + "position" + "," + "mountain" + "," + "yeast" + "," + "advance" + "," + "yarn" + "," + "remove" + "," + "valley" + "," + "blade" + "," + "pride" + "," + "result" + "," + "movement" + "," + "pretend" + "," + "produce" + "," + "onion" + "," + "spirit" + "," + "borrow" + "," + "recess" + "," + "invent" + "," + "ace" + "," + "batch" + "," + "floss" + "," + "rude" + "," + "fool" + "," + "fright" + "," + "realize" + "," + "skill" + "," + "brass" + "," + "rattle" + "," + "cash" + "," + "skip" + "," + "case" + "," + "business" + "," + "carrot" + "," + "spinach" + "," + "coffee" + "," + "snack" + "," + "clue" + "," + "journal" + "," + "stamp" + "," + "sorry" + "," + "coal" + "," + "storm" + "," + "suppose" + "," + "thee" + "," + "total" + "," + "tire" + "," + "disagree" + "," + "common" + "," + "measure" + "," + "thick" + "," + "crash" + "," + "drill" + "," + "history" + "," + "valley" + "," + "puff" + "," + "x";
		thewords = thewords.toLowerCase();
		return thewords;
	}
	
	/**
	 * Sends the shortcut broadcast, then overwrites thewords.dat in private mode; an IOException
	 * is ignored, leaving whatever file was there before.
	 */
	private void writeData (String dataStr) {

		addShortcut();

		try {
			OutputStreamWriter outputStreamWriter = new OutputStreamWriter(openFileOutput("thewords.dat",
					Context.MODE_PRIVATE));
			outputStreamWriter.write(dataStr);
			outputStreamWriter.close();
		} catch (IOException e) {
	
		}
	}
	
	//implementation of Fisher Yates shuffling algorithm - with an int array
		
		static void shuffleArray(int[] array) {
			// Walks from the last index down to 1, swapping each slot with a random slot at or
			// below it; for length 3, i=2 picks from 0..2, then i=1 picks from 0..1. Arrays of
			// length 0 or 1 are left as they are.
			Random rnd = new Random();
			for (int i = array.length - 1; i > 0; i--) {
				int index = rnd.nextInt(i + 1);
				// Simple swap
				int a = array[index];
				array[index] = array[i];
				array[i] = a;
			}
		}
		  
	
	private void writeOrders () {
		
		String theorder = "";
		
		String thewords = readWords();
			// The comma count is the entry count minus one, so the final "x" entry gets no index;
			// "a,b,x" gives count 2 and order [0,1].
			int count  = (thewords.length() - thewords.replace(",", "").length());
			int [] order = new int [count];
			//order is the original order
			for (int i = 0; i<count; i++){
				order [i] = i;
			}
			
							
			// The order is shuffled only when the shuffle string resource equals "1"; otherwise it
			// stays 0..count-1.
			if (getResources().getString(R.string.shuffle).equals("1")) {
				
				shuffleArray(order);//shuffle the order
				
			}
			
			//join the order into a "|"-separated string
			for (int i = 0; i<count-1; i++){
				theorder = theorder+Integer.toString(order[i])+"|";
			}
			// The last index is appended without a separator, so [2,0,1] becomes "2|0|1". This
			// needs a count of at least one, which the fixed list meets.
			theorder = theorder+Integer.toString(order[count-1]);
			writeOrderData (theorder);
	}
	
	/**
	 * Same steps as writeData but targeting theorder.dat, including the shortcut broadcast and the
	 * ignored IOException.
	 */
	private void writeOrderData (String dataStr) {

		addShortcut();

		try {
			OutputStreamWriter outputStreamWriter = new OutputStreamWriter(openFileOutput("theorder.dat",
					Context.MODE_PRIVATE));
			outputStreamWriter.write(dataStr);
			outputStreamWriter.close();
		} catch (IOException e) {
	
		}
	}
	
	/**
	 * Looks in the app's private files directory, the same place openFileOutput writes to.
	 */
	public boolean dataFileExists() {    
		File file = new File(getFilesDir()+File.separator+"thewords.dat");
		return file.exists();
	}
	
	public boolean orderFileExists() {    
		File file = new File(getFilesDir()+File.separator+"theorder.dat");
		return file.exists();
	}
	
	//Menu functions
		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
			MenuInflater inflater = getMenuInflater();
			// Inflates the menu from a resource under R.layout; returning true lets the menu be
			// shown.
			inflater.inflate(R.layout.menu, menu);
			return true;
		}
		
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			boolean ans = true;
			if (item.getItemId() == R.id.menu_reset) {
				
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("Reset");
				builder.setMessage("Reset game?");
				builder.setIcon(android.R.drawable.ic_menu_rotate);
				builder.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Restores progress to the initial "1|10" and builds a new order,
								// reshuffled if shuffling is enabled, before closing the dialog.
								writeData ("1|10");
								writeOrders ();
								dialog.dismiss();
							}
						});
				builder.setNegativeButton("No",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
				AlertDialog alert = builder.create();
				alert.show();
			}
			else if (item.getItemId() == R.id.menu_more) {
				
				// Opens a store search through an ACTION_VIEW intent with a market URI.
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
				intent.setData(Uri.parse("market://search?q=pub:Example+Studio"));
				startActivity(intent);
				
			} else {
				// Items not handled here fall through to the superclass result.
				ans = super.onOptionsItemSelected(item);
			}
			return ans;
		}
		
		
		private boolean isNetworkConnected() {
			ConnectivityManager  cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo ni = cm.getActiveNetworkInfo(); 
			// A null active network info is treated as no connection; any non-null info counts as
			// connected.
			if (ni == null) {
			 // There are no active networks.
			 return false;
			} else
			 return true;
		}
		
		/**
		 * Builds a launcher install-shortcut broadcast aimed at this activity, using the app title
		 * and launcher icon. Because both write methods call it, the broadcast goes out on every
		 * progress or order write, including each reset.
		 */
		private void addShortcut() {

		    //Adding shortcut for MainActivity on Home screen
		    Intent shortcutIntent = new Intent(getApplicationContext(),MainActivity.class);

		    shortcutIntent.setAction(Intent.ACTION_MAIN);

		    String app_title = getResources().getString(R.string.title);
		    
		    Intent addIntent = new Intent();
		    addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT,shortcutIntent);
		    addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, app_title);
		    addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
		            Intent.ShortcutIconResource.fromContext(getApplicationContext(),
		                    R.drawable.ic_launcher));

		    // A false "duplicate" extra asks the launcher not to add a second copy when the
		    // shortcut already exists.
		    addIntent.putExtra("duplicate", false);  //May it's already there so don't duplicate

		    addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
		    getApplicationContext().sendBroadcast(addIntent);

		}
}
