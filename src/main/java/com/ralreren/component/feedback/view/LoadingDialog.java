/*
 * A dialog in the feedback loading style whose layout holds an image spun by the round-rotate
 * animation from the moment the dialog is created.
 */
package com.ralreren.component.feedback.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.ralreren.component.feedback.R;

public class LoadingDialog extends Dialog {

    /**
     * Kept from the constructor so that onCreate can load the animation.
     */
    private Context context;

    public LoadingDialog(Context context) {
        super(context, R.style.feedback_LoadingDialogStyle);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_dialog_loading);


        ImageView progressImg = (ImageView) findViewById(R.id.feedback_iv_loading);
        Animation mRoundAnim = AnimationUtils.loadAnimation(context, R.anim.feedback_anim_round_rotate);
        LinearInterpolator lin = new LinearInterpolator();
        // Putting a linear interpolator on the animation keeps the spin at constant speed through
        // each turn.
        mRoundAnim.setInterpolator(lin);
        progressImg.startAnimation(mRoundAnim);
    }
}
