/*
 * Plays the fade animations of the post-configuration screen as soon as its layout is inflated,
 * and closes the screen when its completion button or the back key is pressed. The light and
 * pudding images share one loaded animation, while each of the four stars gets its own, so each
 * star's fade is set by its own animation resource.
 */
package com.minonix.pudding.activity;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.minonix.pudding.DBaseActivity;
import com.minonix.pudding.xiaocan.R;

/**
 * 配置完成后的动画界面
 */
public class ConfigAfterActivity extends DBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_config_after);

        // Must run after setContentView, because it looks up views that exist only in the inflated
        // layout.
        playAnimations();
    }

    private void playAnimations() {
        ImageView light = (ImageView) this.findViewById(R.id.light);
        ImageView pudding = (ImageView) this.findViewById(R.id.pudding);
        ImageView star1 = (ImageView) this.findViewById(R.id.star1);
        ImageView star2 = (ImageView) this.findViewById(R.id.star2);
        ImageView star3 = (ImageView) this.findViewById(R.id.star3);
        ImageView star4 = (ImageView) this.findViewById(R.id.star4);

        Animation alpha = AnimationUtils.loadAnimation(this, R.anim.common_alpha);
        Animation alpha1 = AnimationUtils.loadAnimation(this, R.anim.star_alpha_1);
        Animation alpha2 = AnimationUtils.loadAnimation(this, R.anim.star_alpha_2);
        Animation alpha3 = AnimationUtils.loadAnimation(this, R.anim.star_alpha_3);
        Animation alpha4 = AnimationUtils.loadAnimation(this, R.anim.star_alpha_4);

        // One Animation instance drives both light and pudding, so they fade in step.
        light.startAnimation(alpha);
        pudding.startAnimation(alpha);
        star1.startAnimation(alpha1);
        star2.startAnimation(alpha2);
        star3.startAnimation(alpha3);
        star4.startAnimation(alpha4);

        // The completion button goes through onBackPressed, so both ways out end in the same
        // finish call.
        findViewById(R.id.btn_config_comp).setOnClickListener(backClickListener);
    }

    @Override
    public void onBackPressed() {
        // Calls finish directly rather than super.onBackPressed, so the back key and the button
        // always behave the same.
        finish();
    }

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };

}
