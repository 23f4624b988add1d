/*
 * A soft keyboard input method that sends typed characters to the editor and, when space ends a
 * word, replaces that word with a candidate from a web lookup or, when offline, with a meaning
 * stored in a local word database. onCreateInputView builds the layouts and buffers,
 * onStartInputView resets them against the editor's text, and onKey handles each key press:
 * characters go to the editor and to inputBuffer, layout keys swap keyboards, and space calls
 * commitCharacter. Online lookups run in FetchSuggestionsTask, which downloads the response to a
 * private file, parses it, stores new words, then rewrites the text before the cursor from
 * outputBuffer. The key handler, the suggestion tap handlers and the task's edit all lock the
 * service, so the buffers, currentWord and the cursor fields change on one thread at a time.
 */
package com.lantavel.persiankeyboard.ime;

import android.content.Context;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.StrictMode;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.Easy.PersianTypingKeyboard.Inputmethod.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.lantavel.persiankeyboard.RecyclerItemClickListener;
import com.lantavel.persiankeyboard.analytics.AnalyticsHelper;
import com.lantavel.persiankeyboard.adapter.WordAdapter;
import com.lantavel.persiankeyboard.data.Word;
import com.lantavel.persiankeyboard.data.WordDatabase;
import com.lantavel.persiankeyboard.ads.AdSizeHelper;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class PersianIME extends InputMethodService implements
		KeyboardView.OnKeyboardActionListener {

	/**
	 * Inflated once in onCreateInputView; showAd and updateAdVisibility look up the ad views
	 * inside it, so it must exist before either runs.
	 */
	public LinearLayout inputView;
	private Keyboard qwertyKeyboard;
	private Keyboard urduKeyboard;
	private Keyboard shiftUrduKeyboard;
	private Keyboard symbolsKeyboard;
	private Keyboard symbolsShiftKeyboard;
	private Keyboard translationOffShiftKeyboard;
	private Keyboard smallAlphabetsKeyboard;
	private Keyboard translationOffKeyboard;
	/**
	 * Static, so the view set by the latest onCreateInputView is the one every key and start event
	 * reconfigures.
	 */
	public static KeyboardView keyboardView;

	private FrameLayout adContainer;
	private AdView adView;

	StringBuilder inputBuffer; // This is to keep track of the original input
	// Buffer. e.g. if you type 'k' it will be
	// stored as 'k' then
	// if you type 'a' it will be added to the end of 'k' as 'ka' the buffer
	// maximum length is a word So as soon as a space is typed the buffer is
	// cleared for the next word.

	StringBuilder outputBuffer; // Added to handle the cursor position and
	// appropriate insertion of text.
	public String currentWord; // This contains the whole word typed e.g 'kabootar'
	// is a word, then this variable will contin 'kabootar'. It will be emptied
	// as soon as you type space => complete a word.
	public String[] suggestions; // This will store the list of suggestions
	/**
	 * Horizontal row of candidates; its adapter is replaced each time a new candidate list is
	 * built.
	 */
	private RecyclerView suggestionList;
	private WordAdapter suggestionAdapter;
	public ArrayList<Word> translations;
	public Word wordRecord;
	public String pendingWord; // This is to be set, just as we fetch a suggestion, and
	// when rpc completes, it will be inserted/replaced. 

	FrameLayout mainFrame;

	public InputConnection inputConnection;
	private boolean shifted;
	public static boolean wordCommitted; // Keeps the space key from committing the same word
											// twice; other keys reset it

	public PersianIME() {
		super();
		// Shift starts off; onKey toggles it and upper-cases typed letters while it is on.
		shifted = false;
	}

	/**
	 * Replaces whatever is in the ad container with a fresh banner on every call, so repeated
	 * input starts never stack banners. The frame is made visible first because showAd may have
	 * hidden it for an earlier editor.
	 */
	private void updateAdVisibility() {
		mainFrame.setVisibility(View.VISIBLE);
		AdSizeHelper adSizeHelper = new AdSizeHelper(this);
		adContainer = inputView.findViewById(R.id.adContainerView);
		adView = new AdView(this);
		adView.setAdUnitId(getString(R.string.admob_id));
		adContainer.removeAllViews();
		adContainer.addView(adView);
		AdRequest.Builder adBuilder = new AdRequest.Builder();
		adBuilder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
		// Build an ad request.
		AdRequest adRequest = adBuilder.build();

		// The size is set before loadAd, since the ads library needs a size before it can load.
		adView.setAdSize(adSizeHelper.computeAdSize());

		// Start loading the ad in the background.
		adView.loadAd(adRequest);

	}

	/**
	 * Hides the ad frame for editors whose package is on a fixed list and builds a banner for any
	 * other package. An empty package name leaves the frame as it was.
	 */
	private void showAd() {
		EditorInfo currentInputEditorInfo = getCurrentInputEditorInfo();
		String editorPackageName = currentInputEditorInfo.packageName;
		if (!editorPackageName.isEmpty())
		{
			switch (editorPackageName) {
				case "com.google.android.youtube":
				case "com.google.android.googlequicksearchbox":
				case "com.android.vending":
				case "com.google.android.gm":
				case "com.android.chrome":
				case "com.google.android.talk":
					mainFrame.setVisibility(View.GONE);
					break;
				default:
					updateAdVisibility();
					break;
			}
		}
	}


	/**
	 * Loads every layout from its XML resource; onKey swaps between these objects and compares
	 * them by identity, so each must be created once here and reused.
	 */
	private void initKeyboards() {
		qwertyKeyboard = new Keyboard(this, R.xml.qwerty);
		urduKeyboard = new Keyboard(this, R.xml.urdu_layout);
		shiftUrduKeyboard = new Keyboard(this, R.xml.shift_urdu_layout);
		symbolsKeyboard = new Keyboard(this, R.xml.symbols);
		symbolsShiftKeyboard = new Keyboard(this, R.xml.symbols_shift);
		new Keyboard(this, R.xml.urdu_symbols);
		translationOffShiftKeyboard = new Keyboard(this, R.xml.translationoffshift);
		new Keyboard(this, R.xml.speakout);
		smallAlphabetsKeyboard = new Keyboard(this, R.xml.smallalphabets);
		translationOffKeyboard = new Keyboard(this, R.xml.translationoff);

	}

	/**
	 * Sends a down event and then an up event, so the editor sees a whole key press.
	 */
	private void sendKeyPress(int keyEventCode)
	{
		getCurrentInputConnection().sendKeyEvent(
				new KeyEvent(KeyEvent.ACTION_DOWN, keyEventCode));
		getCurrentInputConnection().sendKeyEvent(
				new KeyEvent(KeyEvent.ACTION_UP, keyEventCode));
	}

	/**
	 * Runs when space ends a word. The typed word in inputBuffer is dropped first, since
	 * currentWord already holds a copy of it. Then one of four paths runs: a non-word only gets
	 * the space; offline, a stored meaning replaces the word; online on the Latin layouts, a
	 * background lookup replaces it; otherwise only the character is committed. Any exception is
	 * printed and the word stays as typed.
	 */
	private void commitCharacter(char character) {
		inputBuffer.delete(0, inputBuffer.length());
		try {
			// isNotWord is true for an empty word, so pressing space with nothing typed just
			// commits the space.
			if (isNotWord(currentWord) || currentWord == null || currentWord.length() <= 0) {
				outputBuffer.append(currentWord).append(character);
				inputConnection.commitText(String.valueOf(character), 1);
			} else {
				// Offline, the word is looked up in the local database instead of the network.
				if (!isNetworkAvailable()) {
					WordDatabase wordDatabase = new WordDatabase(this);
					if (wordDatabase.containsWord(currentWord)) {
						String firstMeaning = "";
						String meanings = wordDatabase.findMeaning(currentWord);
						// meanings is a comma-separated list; each pass rebuilds the same list, so
						// suggestionItems ends with one Word per meaning. For "a,b,c" the editor
						// gets "a" and the row shows a, b and c.
						for (int i = 0; i < meanings.length(); i++) {
							String[] array = meanings.split(",");
							firstMeaning = array[0];
							suggestionItems = new ArrayList<Word>();
							for (String x : array) {
								Word word = new Word();
								word.setMeaning(x);
								suggestionItems.add(word);
							}
						}
						// The replacement adds its own trailing space, so the typed space
						// character is not committed on this path.
						replaceTypedWord(firstMeaning);
						suggestionAdapter = new WordAdapter(PersianIME.this,
								suggestionItems);
						suggestionList.setAdapter(suggestionAdapter);
						suggestionAdapter.refresh();
					} else {
						outputBuffer.append(currentWord).append(character);
						inputConnection.commitText(String.valueOf(character), 1);
					}

				} else {
					// Only the two Latin alphabet layouts start a web lookup; any other layout
					// commits the space without a lookup.
					if (keyboardView.getKeyboard() == qwertyKeyboard
							|| keyboardView.getKeyboard() == smallAlphabetsKeyboard) {
						currentWord = currentWord.trim();
						// The system property persiankeyboard.inputtools points the lookup at another server.
						String url = System.getProperty("persiankeyboard.inputtools", "https://www.google.com")
								+ "/inputtools/request?ime=transliteration%5Fen%5Ffa&text="
								+ URLEncoder.encode(currentWord, "UTF-8")
								+ "&num=5&cp=0&cs=0&ie=utf-8&oe=utf-8&nocache=1355671585459";
						// The task fetches and then edits the text off the main thread; the space
						// is added after the replacement word there, not here.
						new FetchSuggestionsTask().execute(url);
					} else {
						if (Character.isLetter(character) && shifted) {
							character = Character.toUpperCase(character);
						}
						outputBuffer.append(currentWord).append(character);
						inputConnection.commitText(String.valueOf(character), 1);
					}
				}
			}
		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	/**
	 * Removes the typed word and rewrites the text before the cursor from outputBuffer plus the
	 * suggestion and a space. The branch depends on where the cursor is: when the tracked text is
	 * longer than the cursor offset, the cursor sits inside it, so the suggestion is inserted into
	 * the buffer and the whole buffer is committed again; otherwise it is appended. Both ways,
	 * outputBuffer and the cursor fields are then read back from the editor so later edits start
	 * from its real text.
	 */
	public synchronized void replaceTypedWord(String suggestion) {
		extractedText = inputConnection.getExtractedText(
				new ExtractedTextRequest(), 0);
		// The absolute cursor offset is the extract's start offset plus the selection start; for a
		// start offset of 0 and a selection start of 10 it is 10.
		cursorPosition = extractedText.startOffset
				+ extractedText.selectionStart;
		builderLength = outputBuffer.length();
		// The length is taken before the typed word is removed, so it counts that word too.
		int textBeforeLength = inputConnection.getTextBeforeCursor(1024, 0).length();
		inputConnection.deleteSurroundingText(currentWord.length(), 0);
		int wordLength = suggestion.length();
		inputConnection = getCurrentInputConnection();
		if (builderLength > cursorPosition) {
			inputConnection.deleteSurroundingText(textBeforeLength, 0);
			Log.i("Committed", "Before insertion " + outputBuffer.toString());
			outputBuffer.insert(cursorPosition - wordLength, suggestion + " ");
			Log.i("Committed",
					"After Committed text " + outputBuffer.toString());
			CharSequence allText = outputBuffer.toString();
			String beforeText = inputConnection
					.getExtractedText(new ExtractedTextRequest(), 0).text
					.toString();
			CharSequence afterText = inputConnection.getTextAfterCursor(
					beforeText.length(), 0);
			inputConnection.deleteSurroundingText(0, afterText.length());
			inputConnection.commitText(allText, 0);
		} else {
			// Trace: editor text "salam dost", outputBuffer "salam ", cursor at 10. builderLength
			// 6 is not above 10, so "dost" and the text before it are deleted and "salam " plus
			// the suggestion and a space is committed with the cursor after it.
			inputConnection.deleteSurroundingText(textBeforeLength, 0);
			outputBuffer.append(suggestion + " ");
			inputConnection.commitText(outputBuffer.toString(), 1);

		}
		// The buffer is rebuilt from the editor's text, not from what this method thinks it wrote.
		outputBuffer.delete(0, outputBuffer.length());
		extractedText = inputConnection.getExtractedText(
				new ExtractedTextRequest(), 0);
		String updated = extractedText.text
				.toString();
		outputBuffer.append(updated);
		cursorPosition = extractedText.startOffset + extractedText.selectionStart;
		builderLength = outputBuffer.length();

	}

	/**
	 * Returns false for strings of only ASCII letters or only digits, and for a single one of the
	 * listed symbols; anything else, mixed strings and the empty string included, counts as a
	 * non-word. So "kab" and "12" are words, "ab1" is not.
	 */
	public boolean isNotWord(String w) {
		if (w.matches("[a-zA-Z]+")) {

			return false;
		} else if (w.matches("[0-9]+")) {

			return false;
		}
		return !w.matches("[!@#$%&*()_+=|<>?{}\\[\\]~-]");
	}

	/**
	 * Streams the whole response into text.txt in the private "filesdir" directory through 5 KB
	 * buffers, replacing any earlier copy. Returns true only after the copy finished; any
	 * exception is printed and gives false, in which case fetchSuggestions parses nothing.
	 */
	public boolean downloadToFile(String url) {

		try {

			URL download = new URL(url);
			URLConnection conn = download.openConnection();

			InputStream is = conn.getInputStream();

			BufferedInputStream bis = new BufferedInputStream(is, 5 * 1024);

			File downloadFile = new File(this.getDir("filesdir", Context.MODE_PRIVATE)
					+ "/text.txt");

			if (downloadFile.exists()) {
				downloadFile.delete();
			}

			downloadFile.createNewFile();

			FileOutputStream fos = new FileOutputStream(downloadFile);

			byte data[] = new byte[5 * 1024];
			int count;
			while ((count = bis.read(data)) != -1) {
				fos.write(data, 0, count);
			}
			fos.flush();
			fos.close();

			bis.close();

			return true;

		} catch (Exception e) {
			e.printStackTrace();
			Log.e("exce", e.toString());
		}
		return false;
	}

	/**
	 * Runs on the task's background thread. Relaxing the thread policy there keeps network and
	 * disk access from being flagged. The response must be a JSON array whose element 1 holds an
	 * array whose first item is a list: item 0 is only logged, item 1 gives the candidates, and
	 * the loop stops at item 2.
	 */
	public void fetchSuggestions(String url) {
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		if (downloadToFile(url)) {
			String data = readResponseFile();
			try {
				JSONArray arr = new JSONArray(data);

				if (arr.length() > 0) {

					JSONArray responseArray = arr.getJSONArray(1)
							.getJSONArray(0);

					for (int i = 0; i < responseArray.length(); i++) {

						if (i == 0) {

							Log.e("ZWord",
									i + "=" + responseArray.getString(i));

						} else if (i == 1) {
							String meanings = responseArray.getString(i);
							// Brackets and quotes are stripped so the JSON list text can be split
							// on commas; a value of ["a","b"] becomes "a,b" and then the
							// candidates a and b.
							meanings = meanings.replaceAll("\\[", "");
							meanings = meanings.replaceAll("\\]", "");
							meanings = meanings.replaceAll("\"", "");
							suggestions = meanings.split(",");
							for (int s = 0; s < suggestions.length; s++) {
								if (s == 0) {
									Log.e("TargetWord",
											i + "=" + suggestions[s]);
									// Only the first candidate becomes pendingWord, which the task
									// writes into the editor.
									pendingWord = suggestions[s];
									WordDatabase database = new WordDatabase(this);
									for (int f = 0; f < meanings.length(); f++) {
										String[] array = meanings
												.split(",");
										suggestionItems = new ArrayList<Word>();
										for (String x : array) {
											Word word = new Word();
											word.setMeaning(x);
											suggestionItems.add(word);
										}
									}
									// A word not yet stored is saved with the full comma list as
									// its meaning, so a later offline space can show the same
									// candidates. currentWord is emptied afterwards, which is the
									// length the task then deletes.
									if (!database.containsWord(currentWord)) {
										wordRecord.setWord(currentWord);
										wordRecord.setMeaning(meanings);
										database.insertWord(wordRecord);
										database.close();
										currentWord = "";
									}
								}
							}
						} else {
							break;
						}

					}
				}

			} catch (JSONException e) {

				e.printStackTrace();

			}
		}
	}

	@Override
	public boolean isFullscreenMode() {
		return super.isFullscreenMode();
	}

	/**
	 * True only when an active network exists and reports both connected and available; it picks
	 * online or offline handling for spaces and taps.
	 */
	public boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected()
				&& activeNetworkInfo.isAvailable();
	}

	/**
	 * Reads the file written by downloadToFile and joins its lines with no separator, which suits
	 * the single JSON value it parses.
	 */
	public String readResponseFile() {
		BufferedReader br = null;
		try {
			br = new BufferedReader(new FileReader(new File(this.getDir(
					"filesdir", Context.MODE_PRIVATE) + "/text.txt")));
		} catch (FileNotFoundException e1) {

			e1.printStackTrace();
		}
		StringBuilder sb = new StringBuilder();
		String s = "";
		try {
			while ((s = br.readLine()) != null) {
				sb.append(s);
			}
			br.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	// ----------------------------------------------OnKeyBoardActionListener
	// Methods ---------------------------------------------------

	@Override
	public void onText(CharSequence text) {

	}

	/**
	 * Starts each input session with an empty typed word and outputBuffer seeded with the editor's
	 * existing text, so the first replacement rewrites the correct text. It always opens on the
	 * qwerty layout and refreshes the ad for the new editor.
	 */
	@Override
	public void onStartInputView(EditorInfo info, boolean restarting) {
		super.onStartInputView(info, restarting);

		inputBuffer.delete(0, inputBuffer.length());
		// The text tracked for the editor starts as the text already in it.
		outputBuffer.delete(0, outputBuffer.length());
		ExtractedText startText = getCurrentInputConnection().getExtractedText(
				new ExtractedTextRequest(), 0);
		if (startText != null) {
			outputBuffer.append(startText.text);
		}
		keyboardView.setBackgroundResource(R.color.gray);
		keyboardView.setPreviewEnabled(false);
		keyboardView.setKeyboard(qwertyKeyboard);
		// Counts session starts for this service instance and sends the count as an analytics
		// event.
		startInputCount++;
		logger.logEvent("onStartInputView", startInputCount+"");
		showAd();

	}

	@Override
	public void swipeDown() {
		
	}

	@Override
	public void swipeLeft() {
		
	}

	@Override
	public void swipeRight() {
		
	}

	@Override
	public void swipeUp() {
		
	}

	@Override
	public void onPress(int primaryCode) {
		
	}

	@Override
	public void onRelease(int primaryCode) {
		
	}

	/**
	 * Same rewrite as replaceTypedWord, but the typed word is not deleted first; it runs when a
	 * suggestion is tapped while online.
	 */
	public synchronized void insertSuggestion(String suggestion) {
		extractedText = inputConnection.getExtractedText(
				new ExtractedTextRequest(), 0);
		cursorPosition = extractedText.startOffset
				+ extractedText.selectionStart;
		builderLength = outputBuffer.length();
		int textBeforeLength = inputConnection.getTextBeforeCursor(1024, 0).length();
		int wordLength = suggestion.length();
		inputConnection = getCurrentInputConnection();
		if (builderLength > cursorPosition) {
			inputConnection.deleteSurroundingText(textBeforeLength, 0);
			Log.i("Committed", "Before insertion " + outputBuffer.toString());
			outputBuffer.insert(cursorPosition - wordLength, suggestion + " ");
			Log.i("Committed",
					"After Committed text " + outputBuffer.toString());
			CharSequence allText = outputBuffer.toString();
			String beforeText = inputConnection
					.getExtractedText(new ExtractedTextRequest(), 0).text
					.toString();
			CharSequence afterText = inputConnection.getTextAfterCursor(
					beforeText.length(), 0);
			inputConnection.deleteSurroundingText(0, afterText.length());
			inputConnection.commitText(allText, 0);
		} else {
			inputConnection.deleteSurroundingText(textBeforeLength, 0);
			outputBuffer.append(suggestion + " ");
			inputConnection.commitText(outputBuffer.toString(), 1);

		}
		outputBuffer.delete(0, outputBuffer.length());
		extractedText = inputConnection.getExtractedText(
				new ExtractedTextRequest(), 0);
		String updated = extractedText.text
				.toString();
		outputBuffer.append(updated);
		cursorPosition = extractedText.startOffset
				+ extractedText.selectionStart;
		builderLength = outputBuffer.length();
		
	}


	/**
	 * Snapshot of the editor text from the last read, refreshed by onKey and after each rewrite.
	 */
	ExtractedText extractedText;
	/**
	 * Absolute cursor offset from the last snapshot; the rewrite code compares it with
	 * builderLength to choose between insert and append.
	 */
	public int cursorPosition;
	/**
	 * Length of outputBuffer at the last snapshot. The task reads this and cursorPosition as they
	 * were last stored and does not read them again before it edits.
	 */
	public int builderLength;

	/**
	 * Candidates shown in the suggestion row; filled by the offline path and by fetchSuggestions,
	 * and cleared after a tap.
	 */
	ArrayList<Word> suggestionItems;

	/**
	 * Creates the buffers and logger before returning the view, since onStartInputView uses them
	 * straight away. mainFrame is found before showAd because showAd changes its visibility.
	 */
	@Override
	public View onCreateInputView() {
		initKeyboards();
		logger = new AnalyticsHelper(this);
		inputBuffer = new StringBuilder();
		outputBuffer = new StringBuilder();
		inputView = (LinearLayout) getLayoutInflater().inflate(
				R.layout.keyboard, null);

		keyboardView = inputView
				.findViewById(R.id.keyboard);

		keyboardView.setKeyboard(urduKeyboard);
		keyboardView.setOnKeyboardActionListener(this);
		suggestionList = inputView.findViewById(R.id.recycler);
		suggestionList.setLayoutManager(new LinearLayoutManager(
				getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));
		mainFrame = inputView.findViewById(R.id.main_fram);
		showAd();
		return inputView;

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Runs one web lookup per word ended by space: fetch and edit in the background, then refresh
	 * the suggestion row on the main thread.
	 */
	public class FetchSuggestionsTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			try {
				// A fresh record is made for each lookup, so a stored word never shares its object
				// with an earlier one.
				wordRecord = new Word();
				fetchSuggestions(params[0]);
				// The edit below runs under the lock that key presses and taps hold, so the
				// buffers and the editor are changed by one thread at a time.
				synchronized (PersianIME.this) {
					// No candidate came back: the typed word stays, followed by the space.
					if (pendingWord == null || pendingWord.isEmpty()) {
						pendingWord = currentWord;
					}
					// This length is measured before the typed word is deleted, so it covers that
					// word and the tracked text.
					int textBeforeLength = inputConnection.getTextBeforeCursor(1024, 0)
							.length();
					// Deletes currentWord as fetchSuggestions left it; after a new word was stored
					// it is empty and nothing is removed here, and the rewrite below replaces the
					// text.
					inputConnection.deleteSurroundingText(currentWord.length(), 0);
					int wordLength = pendingWord.length();

					inputConnection = getCurrentInputConnection();
					if (builderLength > cursorPosition) {
						inputConnection.deleteSurroundingText(textBeforeLength, 0);
						Log.i("Committed", "Before insertion "
								+ outputBuffer.toString());
						outputBuffer.insert(cursorPosition - wordLength, pendingWord
								+ " ");
						Log.i("Committed",
								"After Committed text " + outputBuffer.toString());
						CharSequence allText = outputBuffer.toString();
						String beforeText = inputConnection
								.getExtractedText(new ExtractedTextRequest(), 0).text
								.toString();
						CharSequence afterText = inputConnection
								.getTextAfterCursor(beforeText.length(), 0);
						inputConnection.deleteSurroundingText(0, afterText.length());
						inputConnection.commitText(allText, 0);
					} else {
						inputConnection.deleteSurroundingText(textBeforeLength, 0);
						outputBuffer.append(pendingWord + " ");
						inputConnection.commitText(outputBuffer.toString(), 1);

					}
					outputBuffer.delete(0, outputBuffer.length());
					extractedText = inputConnection.getExtractedText(
							new ExtractedTextRequest(), 0);
					String updated = extractedText.text
							.toString();
					outputBuffer.append(updated);
					cursorPosition = extractedText.startOffset
							+ extractedText.selectionStart;
					builderLength = outputBuffer.length();
					Log.i("updated-Strings",
							"Cursor position " + cursorPosition);
					Log.i("updated-Strings", "Builder Length " + builderLength);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			suggestionAdapter = new WordAdapter(PersianIME.this,
					suggestionItems);

			suggestionList.setAdapter(suggestionAdapter);

			WordDatabase wordDatabase = new WordDatabase(PersianIME.this);
			translations = wordDatabase.findWords(currentWord);
			// Cleared so the next lookup falls back to the typed word unless a new candidate
			// arrives.
			pendingWord = "";
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}

	int startInputCount = 0;
	AnalyticsHelper logger;
	private RecyclerView listenedList; // The suggestion list that has the tap listener.

	/**
	 * Synchronized with the suggestion tap handlers and the task's edit. Each press first
	 * refreshes the connection and cursor, then takes a snapshot of the typed word into
	 * currentWord before the key changes inputBuffer, so the space key sees the complete word.
	 */
	@Override
	public synchronized void onKey(int primaryCode, int[] keyCodes) {

		inputConnection = getCurrentInputConnection();
		Log.i("positionsxx", "Old Cursor position " + cursorPosition);
		Log.i("positionsxx", "New Cursor position " + cursorPosition);
		extractedText = inputConnection.getExtractedText(
				new ExtractedTextRequest(), 0);
		// An editor that gives no extracted text leaves the tracked text and cursor as they are.
		if (extractedText != null) {
			// An empty editor means the tracked text is stale, so it is dropped.
			if (extractedText.text.toString().length() == 0) {
				outputBuffer.delete(0, outputBuffer.length());
			}
			cursorPosition = extractedText.startOffset
					+ extractedText.selectionStart;
		}
		Log.i("postionupdated", String.valueOf(cursorPosition)); // It keeps the
																	// track of
																	// the
																	// updated
																	// position
																	// of the
																	// cursor
		currentWord = inputBuffer.toString();
		/** Handles the clicks on the key **/
		switch (primaryCode) {
		// Delete removes one character before the cursor and the last typed character; other keys
		// reset wordCommitted, so the next space can commit again.
		case Keyboard.KEYCODE_DELETE:
			wordCommitted = false;
			inputConnection.deleteSurroundingText(1, 0);
			if (inputBuffer.length() > 0) {
				String word = inputBuffer.toString().substring(0,
						inputBuffer.length() - 1);

				inputBuffer.delete(0, inputBuffer.length());
				inputBuffer.append(word);
			} else {
				inputBuffer.delete(0, inputBuffer.length());
			}

			if (outputBuffer.length() > 0) {
				String word = outputBuffer.toString().substring(0,
						outputBuffer.length() - 1);

				outputBuffer.delete(0, outputBuffer.length());
				outputBuffer.append(word);

				/* This one should be handled with care! */
				if (outputBuffer.length() != 0) {
					outputBuffer.setLength(outputBuffer.length() - 1);
				}
			} else {
				outputBuffer.delete(0, outputBuffer.length());
			}
			extractedText = inputConnection.getExtractedText(
					new ExtractedTextRequest(), 0);
			// The tracked text is re-read from the editor and the typed word is cut off its end.
			// Trace: editor "salam do", inputBuffer "do", so outputBuffer becomes "salam " with
			// length 6.
			if (extractedText != null) {
				String beforeText = extractedText.text
						.toString();
				outputBuffer.delete(0, outputBuffer.length());
				// The word still being typed is not part of the tracked text.
				outputBuffer.append(beforeText, 0,
						Math.max(0, beforeText.length() - inputBuffer.length()));
				cursorPosition = extractedText.startOffset
						+ extractedText.selectionStart;
				builderLength = outputBuffer.length();
			}

			Log.i("++++", "Input " + inputBuffer.toString());
			Log.i("++++", "Output " + outputBuffer.toString());
			break;

		case Keyboard.KEYCODE_SHIFT:
			
			// Only the qwerty layout's shift state is changed; other layouts are redrawn as they
			// are.
			shifted = !shifted;
			qwertyKeyboard.setShifted(shifted);
			keyboardView.invalidateAllKeys();
			break;

		case Keyboard.KEYCODE_MODE_CHANGE:
			keyboardView.setBackgroundResource(R.color.gray);
			keyboardView.setKeyboard(symbolsKeyboard);
			break;

		case Keyboard.KEYCODE_CANCEL:
			keyboardView.setKeyboard(urduKeyboard);
			break;

		case -98:
			if (!keyboardView.getKeyboard().equals(shiftUrduKeyboard)) {
				keyboardView.setKeyboard(shiftUrduKeyboard);
			} else {
				keyboardView.setKeyboard(urduKeyboard);
			}
			break;

		case Keyboard.KEYCODE_DONE:
			// Done keeps outputBuffer in step with the newline the Enter press adds; key code 10
			// below sends Enter without this.
			outputBuffer.append(System.getProperty("line.separator"));
			sendKeyPress(KeyEvent.KEYCODE_ENTER);
			break;

		// Space commits a word once; repeated spaces do nothing until another key resets
		// wordCommitted.
		case 32:
			if (!wordCommitted) {
				commitCharacter(' ');
				wordCommitted = true;
			}
			break;
		case -919:
		case -99:
			keyboardView.setBackgroundResource(R.color.gray);

			keyboardView.setKeyboard(qwertyKeyboard);
			break;
		case -94:
			if (keyboardView.getKeyboard() != qwertyKeyboard) {
				keyboardView.setKeyboard(qwertyKeyboard);
			} else {
				keyboardView.setKeyboard(smallAlphabetsKeyboard);
			}
			break;

		// These two keys pair a layout with showing or hiding the suggestion row.
		case -81:
			keyboardView.setKeyboard(qwertyKeyboard);
			suggestionList.setVisibility(View.VISIBLE);
			break;

		case -84:
			keyboardView.setKeyboard(translationOffKeyboard);
			suggestionList.setVisibility(View.GONE);
			break;
		case -97:
			if (!keyboardView.getKeyboard().equals(symbolsShiftKeyboard)) {
				keyboardView.setKeyboard(symbolsShiftKeyboard);
			} else {
				keyboardView.setKeyboard(symbolsKeyboard);
			}
			break;

		case -744:
			if (keyboardView.getKeyboard() == translationOffKeyboard) {
				keyboardView.setKeyboard(translationOffShiftKeyboard);
			} else {
				keyboardView.setKeyboard(translationOffKeyboard);
			}

			break;

		case -10:

			keyboardView.setBackgroundResource(R.color.gray);
			keyboardView.setKeyboard(smallAlphabetsKeyboard);

			break;
		
		case 10:
			sendKeyPress(KeyEvent.KEYCODE_ENTER);
			break;
		// Any other code is taken as a character, upper-cased when shift is on, committed straight
		// away and recorded as part of the current word.
		default:
			wordCommitted = false;
			char code = (char) primaryCode;

			if (Character.isLetter(code) && shifted) {
				code = Character.toUpperCase(code);
			}
			inputConnection.commitText(String.valueOf(code), 1);

			inputBuffer.append(code);
		}

		// One tap listener for each suggestion list, added with the first key press.
		if (listenedList != suggestionList) {
			listenedList = suggestionList;
			suggestionList
					.addOnItemTouchListener(new RecyclerItemClickListener(
							this,
							suggestionList,
							new RecyclerItemClickListener.OnItemClickListener() {
								@Override
								public void onItemClick(View view, int position) {
									RecyclerView.ViewHolder holder = suggestionList
											.findViewHolderForAdapterPosition(position);
									View itemView = holder.itemView;
									String suggestion = ((TextView) itemView
											.findViewById(R.id.tv)).getText()
											.toString();
									// Online, the tapped text is inserted after a word that is
									// already gone; offline, it replaces the typed word. Either
									// way the row is cleared afterwards.
									if (isNetworkAvailable()) {
									insertSuggestion(suggestion);
									} else {
										replaceTypedWord(suggestion);
									}
									suggestionItems.clear();
									suggestionAdapter.refresh();
								}

								@Override
								public void onItemLongClick(View view, int position) {

								}
							}));
		}
	}
}
