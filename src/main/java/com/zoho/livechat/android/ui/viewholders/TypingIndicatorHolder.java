/*
 * Shows three dots that pulse in turn while the other side is typing. bind builds an AnimatorSet
 * in which each dot scales 1 → 1.6 → 1 over 500 ms, with the second and third dots starting 250
 * and 500 ms late. The end callback restarts the whole set, so it loops. stopAnimation is the only
 * way out of the loop, and it needs bind to have run first, since animatorSet is created there.
 */
package com.zoho.livechat.android.ui.viewholders;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

import com.zoho.livechat.android.R;
import com.zoho.livechat.android.model.ChatBlock;
import com.zoho.livechat.android.model.ChatMessage;
import com.zoho.livechat.android.utils.ColorUtils;

public class TypingIndicatorHolder extends BaseMessageHolder {

    private View firstDot;
    private View secondDot;
    private View thirdDot;
    private AnimatorSet animatorSet;
    private TextView titleText;

    /**
     * All three dots get the same GradientDrawable instance, so a change to it shows on every dot.
     * The title row is filled in only when the theme type is 1.
     */
    public TypingIndicatorHolder(View itemView,boolean isIncoming) {
        super(itemView,isIncoming);
        firstDot = itemView.findViewById(R.id.first_dot);
        secondDot = itemView.findViewById(R.id.second_dot);
        thirdDot = itemView.findViewById(R.id.third_dot);
        GradientDrawable gradientDrawable = ColorUtils.createBackgroundDrawable(GradientDrawable.OVAL,ColorUtils.getColor(firstDot.getContext(), android.R.attr.textColorTertiary) );
        firstDot.setBackground(gradientDrawable);
        secondDot.setBackground(gradientDrawable);
        thirdDot.setBackground(gradientDrawable);
        if(ColorUtils.getThemeType(firstDot.getContext()) == 1){
            titleText = itemView.findViewById(R.id.title_text);
            String title_text = titleText.getContext().getResources().getString(R.string.operator_is_typing);
            // Upper-cases only the first character, so 'abc' becomes 'Abc'; the resource string
            // must be non-empty or substring throws.
            title_text = title_text.substring(0, 1).toUpperCase() + title_text.substring(1);
            titleText.setText(title_text);
        }
    }

    @Override
    public void bind(ChatBlock chatBlock, final ChatMessage message, boolean showDivider) {
        super.bind(chatBlock, message, showDivider);
        // A recycled holder may still be looping from a previous bind, and stopping it first keeps
        // two sets from driving the same dots.
        if(animatorSet != null && animatorSet.isRunning()){
            stopAnimation();
        }
        ObjectAnimator firstDotAnimationX = ObjectAnimator.ofFloat(firstDot, "scaleX", 1.f, 1.6f, 1.f);
        final ObjectAnimator firstDotAnimationY = ObjectAnimator.ofFloat(firstDot, "scaleY", 1.f, 1.6f, 1.f);

        AnimatorSet firstAnimSet = new AnimatorSet();
        firstAnimSet.playTogether(firstDotAnimationX, firstDotAnimationY);

        ObjectAnimator secondDotAnimationX = ObjectAnimator.ofFloat(secondDot, "scaleX", 1.f, 1.6f, 1.f);
        final ObjectAnimator secondDotAnimationY = ObjectAnimator.ofFloat(secondDot, "scaleY", 1.f, 1.6f, 1.f);

        AnimatorSet secondAnimSet = new AnimatorSet();
        secondAnimSet.playTogether(secondDotAnimationX, secondDotAnimationY);
        secondAnimSet.setStartDelay(250);

        ObjectAnimator thirdDotAnimationX = ObjectAnimator.ofFloat(thirdDot, "scaleX", 1.f, 1.6f, 1.f);
        final ObjectAnimator thirdDotAnimationY = ObjectAnimator.ofFloat(thirdDot, "scaleY", 1.f, 1.6f, 1.f);

        AnimatorSet thirdAnimSet = new AnimatorSet();
        thirdAnimSet.playTogether(thirdDotAnimationX, thirdDotAnimationY);
        // With the 500 ms duration set below, the three pulses cover 0-500, 250-750 and 500-1000
        // ms, so one cycle lasts about 1000 ms before it restarts.
        thirdAnimSet.setStartDelay(500);

        animatorSet = new AnimatorSet();
        animatorSet.playTogether(firstAnimSet, secondAnimSet, thirdAnimSet);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        // The duration and interpolator set on the outer set apply to every child animation, while
        // the children's start delays stay in effect.
        animatorSet.setDuration(500);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Restarting from onAnimationEnd makes the pulse loop indefinitely. stopAnimation
                // removes this listener first, because cancel also fires onAnimationEnd.
                animatorSet.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.start();
    }

    public void stopAnimation(){
        animatorSet.removeAllListeners();
        animatorSet.cancel();
        // Cancel leaves the dots at whatever scale they had reached mid-pulse, so each one is set
        // back to normal size.
        firstDot.setScaleX(1.f);firstDot.setScaleY(1.f);
        secondDot.setScaleX(1.f);secondDot.setScaleY(1.f);
        thirdDot.setScaleX(1.f);thirdDot.setScaleY(1.f);
    }
}
