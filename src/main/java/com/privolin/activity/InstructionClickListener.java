/*
 * Dismisses the instruction overlay when it is tapped by running a fast fade-out on the image. The
 * InstructionRunnable reference supplies the activity that is needed to load the animation
 * resource.
 */
package com.privolin.activity;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.privolin.R;

final class InstructionClickListener implements View.OnClickListener {
	final InstructionRunnable instructionRunnable;
	private final ImageView instruction;
	
	InstructionClickListener(final InstructionRunnable instructionRunnable, final ImageView instruction) {
		this.instructionRunnable = instructionRunnable;
		this.instruction = instruction;
	}
	
	@Override
	public final void onClick(View v) {
		// Fades the overlay out. What happens after the fade is up to InstructionHideListener.
		Animation faderOutAni = AnimationUtils.loadAnimation(instructionRunnable.edit, R.anim.fade_out_fast);
		// The listener is attached before the animation starts, so its callbacks fire for this
		// run.
		faderOutAni.setAnimationListener(new InstructionHideListener(instruction));
		
		instruction.startAnimation(faderOutAni);
	}
}
