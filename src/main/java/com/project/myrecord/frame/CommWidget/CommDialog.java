/*
 * Shows a non-cancelable progress dialog built in code, with a spinner on the left and a black
 * title centred in a 240 by 70 dp box. The title must be set with setTxtTitle before the dialog is
 * first shown, because onCreate reads it only once, when it builds the views. The back key is
 * handled separately in dispatchKeyEvent.
 */
package com.project.myrecord.frame.CommWidget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class CommDialog extends Dialog{

  /**
   * Read only in onCreate, so changing it later does not update views that are already built.
   */
  String dialogTitle="";
  ProgressBar progressBar;
  TextView txtTitle;
  Context context;
    public CommDialog(Context context) {
      super(context);
      this.context=context;
    }

    public void setTxtTitle(String txt){
      this. dialogTitle=txt;
    }
    protected void onCreate(Bundle savedInstanceState){
      super.onCreate(savedInstanceState);
      requestWindowFeature(Window.FEATURE_NO_TITLE);

      RelativeLayout linearLayout = new RelativeLayout(context);
      // Density converts dp to pixels, and adding 0.5 rounds the result: at density 2.0 the box is
      // 480.5 to 480 by 140.5 to 140 pixels.
      final float scale = context.getResources().getDisplayMetrics().density;
      RelativeLayout.LayoutParams rel_params = new RelativeLayout.LayoutParams(
           (int) (240 * scale + 0.5f), (int) (70 * scale + 0.5f));
      setContentView(linearLayout, rel_params);

      ProgressBar bar = new ProgressBar(context);
      RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
              RelativeLayout.LayoutParams.WRAP_CONTENT,
              RelativeLayout.LayoutParams.WRAP_CONTENT);
      params.addRule(RelativeLayout.CENTER_VERTICAL);
      params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
      // This is a pixel value, so unlike the box size it does not scale with density.
      params.leftMargin=16;

      linearLayout.addView(bar, params);

      TextView titleView = new TextView(context);
      titleView.setText(dialogTitle);
      titleView.setTextColor(Color.parseColor("#000000"));

      RelativeLayout.LayoutParams text_params = new RelativeLayout.LayoutParams(
              RelativeLayout.LayoutParams.WRAP_CONTENT,
              RelativeLayout.LayoutParams.WRAP_CONTENT);
      text_params.addRule(RelativeLayout.CENTER_VERTICAL);
      text_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
      linearLayout.addView(titleView, text_params);

      // Turns off the default back and outside-touch cancel, but dispatchKeyEvent still dismisses
      // the dialog when back is released.
      setCancelable(false);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
      // Only the release of back dismisses the dialog. The press and all other keys get the
      // default handling, and returning false leaves the release unconsumed.
      if( event.getKeyCode()==KeyEvent.KEYCODE_BACK&&event.getAction() == KeyEvent.ACTION_UP)
      {
          dismiss();
          return false;
      }
      return super.dispatchKeyEvent(event);
  }

}
