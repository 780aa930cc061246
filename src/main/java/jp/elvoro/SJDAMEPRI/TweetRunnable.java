/*
 * Holds the text and contents given at construction and, when run, sends them as one plain-text
 * share intent aimed at a single package.
 */
package jp.elvoro.SJDAMEPRI;

import android.content.Intent;

/**
 * Runs on the UI thread and opens the Twitter app's post with the text followed by the file's
 * contents. The outcome returns to onActivityResult as 7001.
 */
final class TweetRunnable implements Runnable {

  private final String text;
  private final String contents;

  TweetRunnable(String text, String contents) {
    this.text = text;
    this.contents = contents;
  }

  @Override
  public final void run() {
	  Intent intent = new Intent(Intent.ACTION_SEND);
	  intent.setType("text/plain");
	  intent.setPackage("com.twitter.android");
	  // A newline joins the two parts, so "hi" and "score 10" become "hi\nscore 10".
	  intent.putExtra(Intent.EXTRA_TEXT, text + "\n" + contents);
	  AppActivity.instance.startActivityForResult(intent, 7001);
  }
}
