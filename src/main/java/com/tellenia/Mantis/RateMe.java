/*
 * Shows a rate-the-app dialog unless a stored preference says not to. promptUser reads the
 * "dontshowagain" flag from the "apprater" preferences. If the flag is clear, it posts
 * showRateDialog to the UI thread with an editor on those preferences. The dialog has three
 * buttons: rate opens the store page built from a URL prefix and the package-name string, later
 * only closes the dialog, and never closes it after setting the flag. Rate also sets the flag, so
 * after either of those a later promptUser returns at once.
 */
package com.tellenia.Mantis;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tellenia.PureChess.R;

/**
 * Manages user prompts for application ratings.
 */
public class RateMe {
  private static final String GOOGLE_URL = "market://details?id=";
  private static final String AMAZON_URL = "http://www.amazon.com/gp/mas/dl/android?p=";
  private static final String TAG = "RateMe";

  /**
   * Ask the user if they want to review the app.
   * 
   * @param activity - the Activity raising the Dialog.
   * @param googleInstalled - whether to link to the Google store instead of Amazon
   */
  public static void promptUser(final Activity activity, final boolean googleInstalled) {
    // The "dontshowagain" key is written only by the rate and never buttons in showRateDialog.
    SharedPreferences prefs = activity.getSharedPreferences("apprater", Context.MODE_PRIVATE);
    if (prefs.getBoolean("dontshowagain", false)) { 
      Log.d(TAG, "exiting as dontshowagain is set");
      return ; 
    }
    final SharedPreferences.Editor editor = prefs.edit();
    // Wrapped in a Runnable so promptUser may be called off the UI thread while the dialog is
    // still built on it.
    activity.runOnUiThread(new Runnable() {
      
      public void run() {
        showRateDialog(activity, editor, googleInstalled);        
      }
    });
    editor.commit();
  }

  public static void showRateDialog(final Activity activity, final SharedPreferences.Editor editor, final boolean googleInstalled) {
      final String APP_TITLE = activity.getString(R.string.Chess_Activity);
      final String APP_PNAME = activity.getString(R.string.Package_Name);
      final String strRateQuestion = activity.getString(R.string.RateQuestion);
      final String strRateLater = activity.getString(R.string.RateLater);
      final String strRateNever = activity.getString(R.string.RateNever);
      // Used both as the dialog title and as the rate button label: the rate text, a space, then
      // the app title.
      final String strRate = activity.getString(R.string.Rate) + " " + APP_TITLE;
      final String storeUrl = (googleInstalled ? GOOGLE_URL : AMAZON_URL);
      Log.d(TAG, "showRateDialog..");
      
      DisplayMetrics metrics = new DisplayMetrics();
      activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
      final Dialog dialog = new Dialog(activity);
      dialog.setTitle(strRate);

      LinearLayout ll = new LinearLayout(activity);
      ll.setOrientation(LinearLayout.VERTICAL);

      TextView tv = new TextView(activity);
      tv.setText(strRateQuestion);
      // Half the screen width in pixels, e.g. 540 on a display 1080 pixels wide.
      tv.setWidth(metrics.widthPixels / 2);
      tv.setPadding(10, 0, 10, 10);
      ll.addView(tv);

      Button b1 = new Button(activity);
      b1.setText(strRate);//rate
      b1.setOnClickListener(new View.OnClickListener() {
          public void onClick(View v) {
              activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(storeUrl + APP_PNAME)));
              // A null editor is allowed: the dialog still works but records no choice, so it can
              // appear again.
              if (editor != null) {
                  editor.putBoolean("dontshowagain", true);
                  editor.commit();
              }
              dialog.dismiss();
          }
      });
      ll.addView(b1);

      Button b2 = new Button(activity);
      b2.setText(strRateLater);//later
      b2.setOnClickListener(new View.OnClickListener() {
          public void onClick(View v) {
              dialog.dismiss();
          }
      });
      ll.addView(b2);

      // Never does the same flag write as rate, without opening the store.
      Button b3 = new Button(activity);
      b3.setText(strRateNever);//never
      b3.setOnClickListener(new View.OnClickListener() {
          public void onClick(View v) {
              if (editor != null) {
                  editor.putBoolean("dontshowagain", true);
                  editor.commit();
              }
              dialog.dismiss();
          }
      });
      ll.addView(b3);

      dialog.setContentView(ll);        
      dialog.show();        
  }
}
