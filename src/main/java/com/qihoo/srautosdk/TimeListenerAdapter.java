/*
 * Forwards each step-count change unchanged to the owning RecognitionEngine's onStepsChanged.
 */
package com.qihoo.srautosdk;

final class TimeListenerAdapter implements StepCounter.StepsListener {
	private RecognitionEngine owner = null;

	TimeListenerAdapter(RecognitionEngine owner_) {
		this.owner = owner_;
	}

	@Override
	public void onStepsChanged(long steps) {
		owner.onStepsChanged(steps);
	}
}
