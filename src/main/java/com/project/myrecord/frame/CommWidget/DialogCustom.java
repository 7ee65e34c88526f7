/*
 * Shows a two-button confirm dialog from the inflated R.layout.dialog layout, filling its title,
 * content and button labels from the arguments passed to dialog. The registered
 * OnItemClickListener receives the cancel or confirm tap, and then the dialog closes. The dialog
 * is not cancelable, so these two buttons are the only way the code closes it.
 * setOnItemClickListener has to be called before either button is tapped.
 */
package com.project.myrecord.frame.CommWidget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.project.myrecord.R;

public class DialogCustom {

    private Activity mActivity;
    private Context mContext;
    private OnItemClickListener mOnItemClickListener;

        public interface OnItemClickListener {
            void onItemCancelClick();
            void onItemConfirmClick();
        }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

        /**
         * The context is cast to Activity, so callers must pass an Activity. Its inflater and
         * window manager are used in dialog.
         */
        public DialogCustom(Context context) {
            mActivity = (Activity) context;
            mContext = context;
        }

        public void dialog(String title,String content,String cancel,String confirm) {
                LayoutInflater mInflater = mActivity.getLayoutInflater();
                View aaa = mInflater.inflate(R.layout.dialog, null);

                TextView button1= (TextView) aaa.findViewById(R.id.vi_title);
                TextView button2 = (TextView) aaa.findViewById(R.id.vi_content);
                TextView button3 = (TextView) aaa.findViewById(R.id.vi_cancel_button);
                TextView button4 = (TextView) aaa.findViewById(R.id.vi_confirm_button);

                button1.setText(title);
                button2.setText(content);
                button3.setText(cancel);
                button4.setText(confirm);

            // Each call builds and shows a new dialog, so calling dialog twice stacks two of them.
            final Dialog dialog = new AlertDialog.Builder(mContext).create();
                dialog.setCancelable(false);
                // The dialog is shown before its window is changed, so the AlertDialog's own setup
                // has already run and the custom content set below replaces it.
                dialog.show();
                WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
                int screenWidth = mActivity.getWindowManager().getDefaultDisplay().getWidth();
                // The width is 80 percent of the display width, truncated: a 1080-pixel screen
                // gives 864.
                layoutParams.width = (int) (screenWidth * 0.8);
                dialog.getWindow().setAttributes(layoutParams);
                dialog.getWindow().setContentView(aaa);
                // A transparent window background lets the inflated layout's own background show.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                button3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener runs before dismiss, so it sees the dialog still open.
                    mOnItemClickListener.onItemCancelClick();
                    dialog.dismiss();
                }
            });
          button4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mOnItemClickListener.onItemConfirmClick();
                    dialog.dismiss();
                }
            });
        }

}
