/*
 * Shows a popup whose image tracks a 0–100 level and whose text shows elapsed time. The
 * constructor inflates layout_recoder_dialog and finds both views, so setLevel and setTime rely on
 * it having run.
 */
package com.project.myrecord.unitls;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.project.myrecord.R;

/**
 * desc:   音频弹窗
 */
public class AudioRecoderDialog extends BasePopupWindow {


    private ImageView imageView;
    private TextView textView;

    public AudioRecoderDialog(Context context) {
        super(context);

        View view = LayoutInflater.from(context).inflate(R.layout.layout_recoder_dialog, null);
        imageView = view.findViewById(android.R.id.progress);
        textView = view.findViewById(android.R.id.text1);
        setContentView(view);
    }

    public void setLevel(int level) {
        // Maps 0–100 onto drawable levels 3000–9000 with integer math; level 33 gives 3000 +
        // 198000/100 = 4980.
        imageView.getDrawable().setLevel(3000 + (6000 * level / 100));
    }

    public void setTime(long time) {
        // Milliseconds become mm:ss, so 125000 shows "02:05".
        textView.setText(ProgressTextUtils.getProgressText(time));
    }
}
